/*
 * Shows a swipeable onboarding sequence of three inflated pages in a ViewPager, with a row of dot
 * indicators that marks the current page. onCreate builds the page list, the indicator views and
 * the adapter before calling setContentView. The adapter and the page-change listener both read
 * the shared pages and indicators fields. When the third page is selected, its button and layout
 * are wired to enterHome. enterHome stores a preference, opens the main screen when a session id
 * is stored and the login screen otherwise, then finishes this activity.
 */
package com.dorravex.OAConnect.UI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.config.ChatConstants;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.PrefUtil;

import java.util.ArrayList;

public class GuidePageActivity extends BaseActivity
{
    private Button         toHomeButton;
    private ImageView      indicator;
    private ViewGroup      rootView;
    /**
     * Pages in display order; the adapter, the indicator count and the listener's last-page check
     * all depend on this list's size and positions.
     */
    private ArrayList<View> pages;
    private ViewGroup      indicatorGroup;
    /**
     * One dot per page at the same index as in pages, so a selected position indexes both arrays.
     */
    private ImageView[]    indicators;
    private ViewPager      viewPager;
    private RelativeLayout loginLayout;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        pages = new ArrayList<View>();

        // Each front page is its own inflated copy, because a View can be attached to only one
        // parent in the pager.
        View v = inflater.inflate(R.layout.guidepage_front, null);
        v.findViewById(R.id.layout).setBackgroundResource(R.drawable.ic_launcher_znt_small);
        pages.add(v);

        v = inflater.inflate(R.layout.guidepage_front, null);
        v.findViewById(R.id.layout).setBackgroundResource(R.drawable.ic_launcher_znt_small);
        pages.add(v);

        // The last page sits at index 2; onPageSelected looks up its button and layout by that
        // index.
        pages.add(inflater.inflate(R.layout.guidepage_last, null));
        // Inflates a separate instance of the last layout, distinct from the one added to pages
        // above; the button on the displayed last page is bound in onPageSelected.
        toHomeButton = (Button) inflater.inflate(R.layout.guidepage_last, null).findViewById(R.id.guide_page_to_Home_button);

        // Sized from the page count, so with three pages there are three dots.
        indicators = new ImageView[pages.size()];

        rootView = (ViewGroup) inflater.inflate(R.layout.guidepage, null);
        indicatorGroup = (ViewGroup) rootView.findViewById(R.id.viewGroup);

        viewPager = (ViewPager) rootView.findViewById(R.id.GuideViewPager);
        // Bottom margin shared by every dot in the row.
        int ibottom = DensityUtil.dip2px(30.0F);
        for (int i = 0; i < pages.size(); i++)
        {
            indicator = new ImageView(this);
            // scaledDensity includes the user's font scale, so the dots grow with the system text
            // size.
            float fontScale = GlobalApplication.globalContext.getResources().getDisplayMetrics().scaledDensity;
            // The cast applies after the multiply, so a scaledDensity of 2.75 gives 27 pixels.
            int width = (int) (fontScale * 10);
            int height = (int) (fontScale * 10);
            LinearLayout.LayoutParams imagelayoutParams = new LinearLayout.LayoutParams(width, height);
            // Margins and padding are raw pixels, unlike the scaled width and height.
            imagelayoutParams.setMargins(20, 0, 20, ibottom);
            indicator.setLayoutParams(imagelayoutParams);
            indicator.setPadding(60, 0, 60, 0);
            indicators[i] = indicator;
            //通过判断i实现默认选中效果
            if (i == 0) {
                indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicators[i].setBackgroundResource(R.drawable.page_indicator);
            }
            indicators[i].setPadding(60, 0, 60, 0);
            indicatorGroup.addView(indicators[i]);
        }
        // The indicator dots are already in rootView, so they appear as soon as it becomes the
        // content view.
        setContentView(rootView);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());
        toHomeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                enterHome();
            }
        });


    }

    /**
     * Only onPageSelected acts; the scroll callbacks are left empty.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        public void onPageScrollStateChanged(int arg0)
        {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        public void onPageSelected(int arg0)
        {
            AppLog.error("onPageSelected-------->arg:" + arg0);
            // The last page hides the whole dot row. On any other page the selected dot is focused
            // and the rest are reset; with three pages, selecting index 1 focuses dot 1 and resets
            // dots 0 and 2.
            if (arg0 == pages.size() -1 ) {
                indicatorGroup.setVisibility(View.GONE);
            } else {
                indicatorGroup.setVisibility(View.VISIBLE);

                for (int i = 0; i < indicators.length; i++) {
                    indicators[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
                    if (arg0 != i) indicators[i].setBackgroundResource(R.drawable.page_indicator);
                    // indicators has pages.size() entries, so in this branch arg0 is always below
                    // the last index and each dot is made visible.
                    if (arg0 == indicators.length - 1) {
                        indicators[i].setVisibility(View.GONE);
                    } else {
                        indicators[i].setVisibility(View.VISIBLE);
                    }
                }
            }

            // Index 2 is the guidepage_last page. A new listener is attached each time it is
            // selected, replacing the earlier one.
            if (arg0 == 2)
            {
                toHomeButton = (Button) pages.get(arg0).findViewById(R.id.guide_page_to_Home_button);
                loginLayout = (RelativeLayout) pages.get(arg0).findViewById(R.id.login_guidpage_relativeLayout);
                toHomeButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        enterHome();
                    }
                });
                loginLayout.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        enterHome();
                    }
                });
            }
        }
    }

    /**
     * Records the IsGuidePage preference before leaving. It routes on the stored session id: a
     * non-empty id opens the main screen with source "home", and an empty id opens the login
     * screen.
     */
    private void enterHome()
    {
        Intent intent = new Intent();
        PrefUtil.save("IsGuidePage", ChatConstants.DEFAULT_LIMIT);
        if (!LoginConfigStore.loadLoginConfig().getSessionId().equals(""))
        {
            intent.setClass(GuidePageActivity.this, MainActivity.class);
            intent.putExtra("source", "home");
        }
        else
        {
            AppLogger.error("LoginActivity", "LoginActivity-" + toString() + "-ToActivity");
            intent.setClass(GuidePageActivity.this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing removes the guide from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Pages are prebuilt views. instantiateItem attaches the stored view and returns that same
     * view as its key, so isViewFromObject can compare by identity.
     */
    class GuidePagerAdapter extends PagerAdapter
    {

        public int getCount()
        {
            return pages.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        /**
         * Removes the view from the pager but keeps it in pages, so it is reattached when the user
         * swipes back.
         */
        public void destroyItem(View arg0, int arg1, Object arg2)
        {
            ((ViewPager) arg0).removeView(pages.get(arg1));
        }

        public void finishUpdate(View arg0)
        {

        }

        public Object instantiateItem(View arg0, int arg1)
        {
            ((ViewPager) arg0).addView(pages.get(arg1));
            return pages.get(arg1);
        }

        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {

        }

        /**
         * Returning null means the pager keeps no adapter state across recreation.
         */
        public Parcelable saveState()
        {
            return null;
        }

        public void startUpdate(View arg0)
        {

        }

    }
}
