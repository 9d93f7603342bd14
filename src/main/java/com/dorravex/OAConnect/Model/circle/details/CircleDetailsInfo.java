/*
 * Groups one post detail: the post, its praise list and its comment list. Each has a getter and no
 * setter, and all three read null until filled.
 */
package com.dorravex.OAConnect.Model.circle.details;

import java.util.List;

public class CircleDetailsInfo {
    private CircleDetailsPostInfo post;
    private List<CircleDetailsPraiseInfo> praise;
    private List<CircleDetailsReviewInfo> comment;

    public CircleDetailsPostInfo getPost() { return post; }
    public List<CircleDetailsPraiseInfo> getPraise() { return praise; }
    public List<CircleDetailsReviewInfo> getComment() { return comment; }
}
