package com.dorravex.OAConnect.view.pullrefreshview;

import android.view.View;

/**
 * 列表底部“加载更多”：显示或隐藏 footer 内容（footer 行本身留在列表中）
 */
public class LoadMoreFooter {
    private View resultFooter;

    public LoadMoreFooter(View resultFooter) {
        this.resultFooter = resultFooter;
    }

    public void show() {
        resultFooter.setVisibility(View.VISIBLE);
    }

    public void hide() {
        resultFooter.setVisibility(View.GONE);
    }
}
