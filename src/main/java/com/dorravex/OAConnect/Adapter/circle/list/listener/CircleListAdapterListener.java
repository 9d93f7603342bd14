/*
 * Callbacks a circle post list uses to ask its host screen to praise a post, open the reply box
 * for a post, or show a post's actions menu. The position and model arguments identify the row.
 */
package com.dorravex.OAConnect.Adapter.circle.list.listener;

import android.view.View;

import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.view.ReviewInputBoxView;

/**
 * 帖子列表行向宿主页面请求：点赞、打开回复框、帖子操作菜单
 */
public interface CircleListAdapterListener {
    void praisePost(int position, String postId);

    /** 回复框打开时要隐藏的“发帖”按钮 */
    View getInputView();

    ReviewInputBoxView getReviewInputBox();

    void setReplyTarget(String type, int position, circle_list_model model);

    void showPostActions(int position, circle_list_model model);
}
