/*
 * Gives the pager one blank Fragment per item so that a tab strip can show item titles. The page
 * count and the titles come from items; the fragments carry no content.
 */
package com.dorravex.OAConnect.Adapter.server;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorravex.OAConnect.Model.server.function.ZntServerFunction_Item;

import java.util.List;

/**
 * 地图页子类型标签：每个功能一页（空页面，只驱动 SlidingTabLayout）
 */
public class ZntServerFunctionSubTypePagerAdapter extends FragmentPagerAdapter {
    private List<ZntServerFunction_Item> items;

    public ZntServerFunctionSubTypePagerAdapter(FragmentManager fm, List<ZntServerFunction_Item> items) {
        super(fm);
        this.items = items;
    }

    /**
     * FragmentPagerAdapter calls this only for positions that have no fragment yet.
     */
    @Override
    public Fragment getItem(int position) {
        return new Fragment();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }
}
