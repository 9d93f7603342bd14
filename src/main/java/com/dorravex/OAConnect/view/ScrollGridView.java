/*
 * GridView that measures at its full content height so it can sit inside a scrolling parent
 * without scrolling itself. The margins and gap set in dp feed calcColumnWidth, which sizes equal
 * columns across the screen width and applies them to a grid. bindImages uses three columns and
 * hands the resulting width to the image adapter.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.GridView;

import com.dorravex.OAConnect.Adapter.circle.ImageGridAdapter;
import com.dorravex.OAConnect.Util.DensityUtil;

import java.util.List;

/**
 * 在 ScrollView/ListView 中展开全部行的 GridView；可按屏宽计算列宽
 */
public class ScrollGridView extends GridView {
    private int leftMargin;
    private int rightMargin;
    private int colWidth;

    public ScrollGridView(Context context) {
        super(context);
    }

    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 左边距 dp */
    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    /** 右边距 dp */
    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    /** 格子间距 dp */
    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    /** 按屏宽减去边距与间距算出列宽，并设置列数、列宽与间距 */
    public int calcColumnWidth(GridView grid, int columns) {
        int width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(leftMargin) - DensityUtil.dip2px(rightMargin);
        int gap = DensityUtil.dip2px(colWidth);
        int columnWidth = (width - (columns - 1) * gap) / columns;
        grid.setNumColumns(columns);
        grid.setColumnWidth(columnWidth);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        // A transparent selector keeps tapped cells from showing a highlight.
        grid.setSelector(new ColorDrawable(0));
        return columnWidth;
    }

    /** 三列显示帖子图片 */
    public void bindImages(ScrollGridView grid, List<String> postImages, List<String> smallImages) {
        int columnWidth = calcColumnWidth(grid, 3);
        grid.setAdapter(new ImageGridAdapter(getContext(), columnWidth, postImages, smallImages));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets GridView report the height of all rows; the
        // shift keeps the value out of the spec's two mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
