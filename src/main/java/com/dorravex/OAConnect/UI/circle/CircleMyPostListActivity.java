/*
 * Hosts two post lists in a ViewPager and uses a RadioGroup as its tab bar, keeping the two in
 * step both ways. Swiping checks the matching radio button, and checking a button moves the pager.
 * The page index is the argument to CircleMyPostListFragment.newInstance, so page 0 and page 1
 * pick the fragment's two modes.
 */
package com.dorravex.OAConnect.UI.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;

/**
 * "My posts": published (tab 0) and collected (tab 1) posts of "UserInfo_ArchiveId", each a
 * CircleMyPostListFragment that reads the archive id from this intent.
 */
public class CircleMyPostListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_circle_my_post_list);
        initTitleBar(getString(R.string.s2_my_post_title), null);
        final ViewPager pager = (ViewPager) findViewById(R.id.s2_my_post_pager);
        final RadioGroup tabs = (RadioGroup) findViewById(R.id.s2_my_post_tabs);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager holds no fragment
                // yet for that position.
                return CircleMyPostListFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The check fires onCheckedChanged, which sets the pager to the page it already
                // shows, so the two listeners do not keep triggering each other.
                tabs.check(position == 0 ? R.id.s2_my_post_tab0 : R.id.s2_my_post_tab1);
            }
        });
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than tab0 maps to page 1, including -1 when the group is cleared.
                pager.setCurrentItem(checkedId == R.id.s2_my_post_tab0 ? 0 : 1);
            }
        });
    }
}
