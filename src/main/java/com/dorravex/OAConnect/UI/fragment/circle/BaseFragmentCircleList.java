/*
 * Keeps a three-tab bar for circle list fragments: a current tab number, three TextViews found
 * under rootView and one shared click listener. setTabClickListener has to be called before
 * initTabs, which attaches whatever listener is held at that moment to all three tabs and then
 * styles the current tab. updateTabStyle repaints all three tabs for one selected number. Nothing
 * here changes currentTab on a click, so callers set it and restyle themselves.
 */
package com.dorravex.OAConnect.UI.fragment.circle;

import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * @Title: 圈子分类列表页面的Fragment基类
 * @Package com.dorravex.OAConnect.UI.fragment.circle
 */
public abstract class BaseFragmentCircleList extends BaseFragmentMain {

    /**
     * Tab numbers run from 1 to 3 and start at 1; setCurrentTab stores any value unchecked, and
     * updateTabStyle leaves the tabs unchanged for a number outside that range.
     */
    private int currentTab = 1;
    private TextView tab1View,tab2View,tab3View;
    private View.OnClickListener tabClickListener;
    public void setTabClickListener(View.OnClickListener l){
        tabClickListener = l;
    }

    public void setCurrentTab(int n){
        currentTab = n;
    }

    public int getCurrentTab(){
        return currentTab;
    }

    public void initTabs(){
        tab1View = (TextView)rootView.findViewById(R.id.bar_tab1);
        tab2View = (TextView)rootView.findViewById(R.id.bar_tab2);
        tab3View = (TextView)rootView.findViewById(R.id.bar_tab3);
        // All three tabs share one listener, so it has to tell them apart by the clicked view; a
        // null listener is attached if none was set.
        tab1View.setOnClickListener(tabClickListener);
        tab2View.setOnClickListener(tabClickListener);
        tab3View.setOnClickListener(tabClickListener);
        updateTabStyle(currentTab);
    }

    /**
     * The selected tab gets an orange "selected" background with white text and the other two get
     * white selector backgrounds with orange text; tab1 uses the left drawable, tab2 the right and
     * tab3 the center. For example, n = 2 paints tab2 orange and tabs 1 and 3 white. initTabs must
     * have run first, since this uses the views it found.
     */
    public void updateTabStyle(int n){
        if(n == 1){
            tab1View.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_textview_tab_left_orange_backcolor_selected));
            tab1View.setTextColor(context.getResources().getColor(R.color.white));
            tab2View.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_textview_tab_right_white_backcolor_selector));
            tab2View.setTextColor(context.getResources().getColor(R.color.orange));
            tab3View.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_textview_tab_center_white_backcolor_selector));
            tab3View.setTextColor(context.getResources().getColor(R.color.orange));
        }
        else if(n == 2){
            tab1View.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_textview_tab_left_white_backcolor_selector));
            tab1View.setTextColor(context.getResources().getColor(R.color.orange));
            tab2View.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_textview_tab_right_orange_backcolor_selected));
            tab2View.setTextColor(context.getResources().getColor(R.color.white));
            tab3View.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_textview_tab_center_white_backcolor_selector));
            tab3View.setTextColor(context.getResources().getColor(R.color.orange));
        }
        else if(n == 3){
            tab1View.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_textview_tab_left_white_backcolor_selector));
            tab1View.setTextColor(context.getResources().getColor(R.color.orange));
            tab2View.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_textview_tab_right_white_backcolor_selector));
            tab2View.setTextColor(context.getResources().getColor(R.color.orange));
            tab3View.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_textview_tab_center_orange_backcolor_selected));
            tab3View.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

}
