/*
 * Shared base for the post-detail body views. Each subclass calls inflate() to create a fresh
 * rootView, then fills it with setText, setContent and setImages. These helpers look up views in
 * rootView, so they must run after inflate(). Taps on grid images go to the optional
 * ImageClickListener with the tapped URL and the full list.
 */
package com.dorravex.OAConnect.view.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.view.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情正文视图的公共部分：标题、副标题、正文、图片宫格
 */
abstract class BasePostView {
    protected Context context;
    protected View rootView;
    /**
     * Optional, and read at tap time, so it may be set before or after the view is built.
     */
    private ImageCallbacks.ImageClickListener imageClickListener;

    BasePostView(Context context) {
        this.context = context;
    }

    public void setImageClickListener(ImageCallbacks.ImageClickListener listener) {
        this.imageClickListener = listener;
    }

    protected View inflate() {
        // Each call replaces rootView with a new layout that has no parent.
        rootView = View.inflate(context, R.layout.circle_post_body, null);
        return rootView;
    }

    protected void setText(int id, CharSequence text) {
        TextView view = (TextView) rootView.findViewById(id);
        // Null or empty text hides the view with GONE, so it takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    protected void setContent(String content) {
        // Null content stays null and so hides the content view.
        setText(R.id.circle_post_content, content == null ? null : ContentFormatter.getInstance().format(content));
    }

    protected void setImages(List<String> images) {
        ScrollGridView grid = (ScrollGridView) rootView.findViewById(R.id.circle_post_images);
        if (images == null || images.isEmpty()) {
            grid.setVisibility(View.GONE);
            return;
        }
        // Copied so that tap positions index the same list the grid was bound with.
        final ArrayList<String> urls = new ArrayList<>(images);
        grid.setVisibility(View.VISIBLE);
        grid.setLeftMargin(12);
        grid.setRightMargin(12);
        grid.setColWidth(4);
        grid.bindImages(grid, urls, urls);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick(urls.get(position), urls);
                }
            }
        });
    }
}
