/*
 * Placeholder for a list with three states: loading shows the spinner and hides the image, while
 * empty and error show an image and text and hide the spinner. Each show method also makes the
 * view visible, but setEmptyText only stores the text and switches to the empty state without
 * touching visibility. One internal click handler forwards taps to the registered
 * EmptyViewClickListener only while the spinner is not showing, so taps during loading are
 * ignored.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 列表占位：加载中 / 空数据 / 加载失败（点击重试）
 */
public class CommonEmptyView extends LinearLayout {
    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView textView;
    private String emptyText;
    /**
     * Set through setOnClickListener(EmptyViewClickListener); while null, taps do nothing.
     */
    private EmptyViewClickListener clickListener;

    public interface EmptyViewClickListener {
        void onClickCallback();
    }

    public CommonEmptyView(Context context) {
        super(context);
        init(context);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Attaches the inflated layout as children of this view, so the findViewById calls below
        // resolve within it.
        LayoutInflater.from(context).inflate(R.layout.common_empty_view, this, true);
        progressBar = (ProgressBar) findViewById(R.id.common_empty_progress);
        imageView = (ImageView) findViewById(R.id.common_empty_image);
        textView = (TextView) findViewById(R.id.common_empty_text);
        // Default text for showEmpty(), replaced by setEmptyText.
        emptyText = context.getString(R.string.vx_empty_default);
        // Goes to super because this class's setOnClickListener takes a different listener type;
        // the loading check relies on spinner visibility alone.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && progressBar.getVisibility() != VISIBLE) {
                    clickListener.onClickCallback();
                }
            }
        });
    }

    /**
     * Overloads rather than overrides View.setOnClickListener; passing a View.OnClickListener
     * reaches the inherited method and replaces the internal retry handler.
     */
    public void setOnClickListener(EmptyViewClickListener listener) {
        this.clickListener = listener;
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        // Unlike showState, leaves the image hidden and only swaps the text.
        textView.setText(R.string.dialog_progress_loading);
    }

    public void showEmpty() {
        showEmpty(emptyText);
    }

    public void showEmpty(String text) {
        setVisibility(VISIBLE);
        showState(android.R.drawable.ic_menu_info_details, text);
    }

    public void showError() {
        showError(getContext().getString(R.string.vx_load_failed));
    }

    public void showError(String text) {
        setVisibility(VISIBLE);
        showState(android.R.drawable.ic_dialog_alert, text);
    }

    /** 设置空数据文字并切到空状态；可见性交给 ListView.setEmptyView */
    public void setEmptyText(String text) {
        emptyText = text;
        showState(android.R.drawable.ic_menu_info_details, text);
    }

    /**
     * Shared by the empty and error states; hiding the spinner lets taps reach the listener again.
     */
    private void showState(int imageRes, String text) {
        progressBar.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(imageRes);
        textView.setText(text);
    }
}
