/*
 * Puts one post-list fragment in a container. Index 0 selects the same mode as the first tab of
 * the my-posts screen.
 */
package com.dorravex.OAConnect.UI.circle;

import android.os.Bundle;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;

/**
 * A contact's posts ("UserInfo_ArchiveId"), shown by one CircleMyPostListFragment.
 */
public class FirendCircleListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_fragment_container);
        initTitleBar(getString(R.string.lay_user_circle), null);
        // Adds the fragment only on first creation. After a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.s2_fragment_container, CircleMyPostListFragment.newInstance(0)).commit();
        }
    }
}
