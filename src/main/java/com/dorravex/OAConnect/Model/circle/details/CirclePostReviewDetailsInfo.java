/*
 * Wraps a list of comments under commentList, with a getter only, and null until filled.
 */
package com.dorravex.OAConnect.Model.circle.details;

import java.util.List;

public class CirclePostReviewDetailsInfo {
    private List<CircleDetailsReviewInfo> commentList;

    public List<CircleDetailsReviewInfo> getCommentList() { return commentList; }
}
