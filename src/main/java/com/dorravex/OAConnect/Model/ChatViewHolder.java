/*
 * Holds the views of one chat message row. The class is Serializable, but every field is
 * transient.
 */
package com.dorravex.OAConnect.Model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dorravex.OAConnect.UI.Control.CircleImageView;
import com.dorravex.OAConnect.view.video.view.VideoPlayImage;
import java.io.Serializable;

public class ChatViewHolder implements Serializable {
    /**
     * Java serialization skips transient fields, so a deserialized holder has every view reference
     * null.
     */
    public transient TextView txtTime;
    public transient ImageView avatar;
    public transient CircleImageView CircleAvatar;
    public transient TextView nickname;
    public transient TextView content;
    public transient ImageView img;
    public transient ProgressBar notifBar;
    public transient TextView sendError;
    public transient LinearLayout videoLinear;
    public transient VideoPlayImage videoPlayImg;
    public transient TextView video_timer;
    public transient RelativeLayout chat_video_layout;
    public transient LinearLayout chatting_click_area;
    public transient LinearLayout chatting_location_panel;
    public transient TextView chatting_location_title;
    public transient TextView chatting_location_info;
    public transient LinearLayout cha_img_linear;
    public transient TextView cha_name;
    public transient ImageView noticeImage;
    public transient TextView title;
    public transient TextView lable_title;
    public transient TextView lable_type;
    public transient TextView bottomLine;
    public transient TextView bottomLineTitle;
    public transient ImageView image_Content;
}
