/*
 * Shows two pages of praise lists in a ViewPager, under two tab labels that stay in step with it.
 * A tab tap moves the pager, and a page change recolours the tabs. The fragments for positions 0
 * and 1 can call setPraiseCount to append a count to their tab's title.
 */
package com.dorravex.OAConnect.UI.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.UI.fragment.my.MyPraiseListFragment;

/** Praises received (page 0) and given (page 1); each page reports its count for the tab title. */
public class MyPraiseListActivity extends BaseActivity {
    private static final int[] TAB_TITLES = {R.string.my_praise_tab_receive, R.string.my_praise_tab_send};
    private TextView[] tabs;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens1_tab_pager);
        initTitleBar(getString(R.string.my_praise_title), null);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_left), (TextView) findViewById(R.id.tv_tab_right)};
        pager = (ViewPager) findViewById(R.id.vp_tab_pager);
        for (int i = 0; i < tabs.length; i++) {
            // The index is copied into a final local so each click listener keeps its own tab
            // position.
            final int position = i;
            tabs[i].setText(TAB_TITLES[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MyPraiseListFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // The page count follows the tabs array, so pages and tabs match one for one.
                return tabs.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected does not fire for the first page shown, so tab 0 is coloured here.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.theme : R.color.cl_gray1));
        }
    }

    /**
     * The title is rebuilt from TAB_TITLES each time, so repeated calls replace the count rather
     * than add to it; position 1 with count 3 reads the send title followed by (3). Positions
     * outside 0 to 1 are ignored.
     */
    public void setPraiseCount(int position, int count) {
        if (position >= 0 && position < tabs.length) {
            tabs[position].setText(getString(TAB_TITLES[position]) + "(" + count + ")");
        }
    }
}
