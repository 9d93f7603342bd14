/*
 * Pages through the passed image paths one full-screen ImageView at a time, keeping the title as
 * the 1-based index over the count. Each page view is created when the pager asks for it and
 * removed when the pager drops it.
 */
package com.dorravex.OAConnect.UI.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of the images chosen for a post ("imageList"), starting at "position".
 */
public class ShowChooseImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_show_choose_image);
        // A missing extra becomes an empty list, so the pager has no pages and, with the default
        // position, the title reads "1/0".
        final List<String> images = getIntent().getStringArrayListExtra("imageList") != null
                ? getIntent().getStringArrayListExtra("imageList") : new ArrayList<String>();
        int position = getIntent().getIntExtra("position", 0);
        // The title is 1-based, so position 2 of 5 images shows "3/5".
        initTitleBar((position + 1) + "/" + images.size(), null);
        ViewPager pager = (ViewPager) findViewById(R.id.s2_show_image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.display(images.get(position), R.drawable.image_defalut_big, image);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                bar_title.setText((index + 1) + "/" + images.size());
            }
        });
        // This is set after the adapter and listener are in place, so the start page exists and
        // later swipes update the title; the start page's title was already set above.
        pager.setCurrentItem(position);
    }
}
