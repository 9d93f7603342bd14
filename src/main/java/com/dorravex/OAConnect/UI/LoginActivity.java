/*
 * Hosts two login pages in a ViewPager under two text tabs, and opens registration from the
 * title-bar button. The pager gets no adapter until a location request answers. On success the
 * coordinates and place names go to both page fragments; on failure empty strings are passed
 * instead. Tab taps move the pager and page changes recolour the tabs, which keeps the two in
 * step.
 */
package com.dorravex.OAConnect.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.map.LocationInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Register.RegisterActivity;
import com.dorravex.OAConnect.UI.fragment.login.NormalLoginFragment;
import com.dorravex.OAConnect.UI.fragment.login.QuickLoginFragment;
import com.dorravex.OAConnect.location.LocationManager;
import com.umeng.socialize.UMShareAPI;

/**
 * Login screen: account/password and SMS-code login on two pages. The location is fetched first and
 * handed to both pages; the pages finish this screen on success, so the screen that asked is shown again.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The pager stays empty until initPages sets its adapter.
     */
    private ViewPager pager;
    private TextView normalTab, quickTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens1_tab_pager);
        initTitleBarBtn(getString(R.string.lay_login), getString(R.string.lay_register));
        // The title-bar button is handled in onClick and opens RegisterActivity.
        bar_btn.setOnClickListener(this);
        normalTab = (TextView) findViewById(R.id.tv_tab_left);
        quickTab = (TextView) findViewById(R.id.tv_tab_right);
        normalTab.setText(R.string.login_tab_normal);
        quickTab.setText(R.string.login_tab_quick);
        normalTab.setOnClickListener(this);
        quickTab.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.vp_tab_pager);
        // Swipes recolour the tabs, the same way tab taps do through setCurrentItem.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Colours the first tab now, because the page listener fires only on a change and no pages
        // exist yet.
        selectTab(0);
        // The answer arrives later, possibly after the user has left; initPages checks for that.
        LocationManager.getInstance().requestLocation(new LocationManager.LocationCallback() {
            @Override
            public void onSuccess(LocationInfo data) {
                initPages(data.getLongitude(), data.getLatitude(), data.getDesc(), data.getProvince(), data.getCity(), data.getDistrict());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Empty strings rather than nulls, so both fragments receive strings either way
                // and login is still offered.
                initPages("", "", "", "", "", "");
            }
        });
    }

    private void initPages(String lng, String lat, String desc, String province, String city, String district) {
        // Does nothing if the screen is closing, or if pages were already set. This stops a second
        // location answer from replacing live fragments.
        if (isFinishing() || pager.getAdapter() != null) {
            return;
        }
        Intent intent = getIntent();
        // The fragments are created once and kept in this array; getItem hands out these same
        // instances. Only the first page receives the "i1" and "i3" extras.
        final Fragment[] pages = {
                new NormalLoginFragment(intent.getStringExtra("i1"), intent.getStringExtra("i3"), lng, lat, desc, province, city, district),
                new QuickLoginFragment(lng, lat, desc, province, city, district)};
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
    }

    private void selectTab(int position) {
        // Position 0 highlights the left tab and 1 the right; the other tab is greyed.
        int theme = getResources().getColor(R.color.theme);
        int gray = getResources().getColor(R.color.cl_gray1);
        normalTab.setTextColor(position == 0 ? theme : gray);
        quickTab.setTextColor(position == 1 ? theme : gray);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_tab_left:
                pager.setCurrentItem(0);
                break;
            case R.id.tv_tab_right:
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Umeng social SDK so that authorization screens it started can
        // finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
