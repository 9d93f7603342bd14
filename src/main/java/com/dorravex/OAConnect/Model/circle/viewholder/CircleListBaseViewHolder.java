/*
 * Public references to the views of one circle list row, grouped by prefix. The top fields cover
 * the author header with icon, name, level, authentication, date and type. The content fields
 * cover the jing label, an image grid and a single image. The bottom fields cover position,
 * source, support, comment and menu controls and the praise and review area. It has no logic, so
 * every field is null until assigned.
 */
package com.dorravex.OAConnect.Model.circle.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dorravex.OAConnect.view.ClickableSpanTextView;
import com.dorravex.OAConnect.view.DrawableVerticalCenterTextView;
import com.dorravex.OAConnect.view.ScrollGridView;

public class CircleListBaseViewHolder {
    public ImageView top_icon;
    public TextView top_nickName;
    public ImageView top_user_level;
    public TextView top_authentication;
    public LinearLayout ll_circle_list_item_date_and_type;
    public DrawableVerticalCenterTextView top_date;
    public TextView top_type_textView;
    public TextView content_jing;
    public ScrollGridView content_ImageGridView;
    public ImageView content_single_image;
    public TextView bottom_position;
    public TextView bottom_source;
    public LinearLayout support_LinearLayout;
    public ImageView bottom_support_iv;
    public TextView bottom_support;
    public LinearLayout observation_LinearLayout;
    public TextView bottom_observation;
    public LinearLayout menu_LinearLayout;
    public ImageView bottom_menu;
    public LinearLayout bottom_praise_review_ll;
    public ClickableSpanTextView bottom_praise_list_tv;
    public View bottom_praise_reply_divide_line;
    public LinearLayout bottom_review_content_ll;
}
