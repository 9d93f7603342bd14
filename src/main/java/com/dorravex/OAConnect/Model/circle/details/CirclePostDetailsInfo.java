/*
 * Wraps one CircleDetailsInfo under postDetail, exposed by a getter only.
 */
package com.dorravex.OAConnect.Model.circle.details;

public class CirclePostDetailsInfo {
    private CircleDetailsInfo postDetail;

    public CircleDetailsInfo getPostDetail() { return postDetail; }
}
