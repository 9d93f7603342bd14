/*
 * Callback for a tap on a post image, giving the tapped URL and all URLs.
 */
package com.dorravex.OAConnect.view.circle;

import java.util.ArrayList;

/**
 * 帖子详情图片点击回调
 */
public interface ImageCallbacks {

    interface ImageClickListener {
        void onImageClick(String imageUrl, ArrayList<String> imageUrls);
    }
}
