/*
 * Builds one page per URL in the list for a swipeable pager, loading each URL through Glide into a
 * PhotoView that shows it as an image. instantiateItem inflates the page, hands its PhotoView to
 * the optional ItemActionListener and forwards clicks and long presses to that listener.
 * destroyItem removes the same layout that instantiateItem returned, so the page view itself acts
 * as the pager's key object. setListener must be called before pages are built, because the
 * listener is read when a page is created.
 */
package com.dorravex.OAConnect.Adapter.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Control.PercentProgressBar;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.List;

/**
 * Instantiates the view for each image.
 */
public class VideoShowBigPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    /**
     * Supplies both the page count and the URL each page loads; the list is kept by reference and
     * must not be null, or getCount throws.
     */
    private List<String> videoUrls;
    private List<Bitmap> bitmaps = null;
    Context context;

    ItemActionListener listener;

    public VideoShowBigPagerAdapter(List<String> videoList, Context mContext) {
        this.videoUrls = videoList;
        inflater = LayoutInflater.from(mContext);
        this.context = mContext;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the layout that instantiateItem returned for this position, so it can be
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return videoUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View imageLayout = inflater.inflate(R.layout.video_big_show_item, view, false);
        assert imageLayout != null;
        final PhotoView photoView  = (PhotoView) imageLayout.findViewById(R.id.PhotoView_Img);
        photoView.enable();

        // The listener receives each PhotoView as soon as it is found, before any image has been
        // requested for it.
        if (listener != null) {
            listener.onPhotoShown(photoView);
        }

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoView.setVisibility(View.GONE);
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The listener is checked at click time, so one set after the page was built still
                // receives long presses.
                if (listener != null) {
                    listener.onPhotoLongClick(photoView);
                }
                // Returning false leaves the long press unconsumed, so a click can still follow
                // when the finger lifts.
                return false;
            }
        });


        final PercentProgressBar spinner = (PercentProgressBar) imageLayout.findViewById(R.id.loading);
        final  TextView txtPercent = (TextView)imageLayout.findViewById(R.id.txtPercent);
        String videoURL = videoUrls.get(position);
        // Loading needs both a network connection and a non-empty URL; otherwise the page keeps
        // its layout's loading indicator and percent text as inflated.
        if(NetworkManager.getInstance().isNetworkAvailable()) {
            if (StringUtil.isNotEmpty((Object) videoURL)) {
                if(StringUtil.isNotEmpty((Object) videoURL)) {
                    // The progress bar and percent text are hidden before the request, so Glide's
                    // placeholder is the only feedback while the image loads.
                    spinner.setVisibility(View.GONE);
                    txtPercent.setVisibility(View.GONE);

                    AppLog.info("video--------------videoURL:" + videoURL);
                    Glide.with(context).load(videoURL).placeholder(R.drawable.image_defalut_big).into(photoView);
                }
            }
        }

        view.addView(imageLayout, 0);
        // Returning the layout as the key is what lets isViewFromObject match pages by equality.
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Equality holds only for the layout that instantiateItem created for that page.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // With null here and an empty restoreState, nothing survives a state save; pages are
        // rebuilt from the URL list.
        return null;
    }

    public void setListener(ItemActionListener instantiateItemListener) {
        listener = instantiateItemListener;
    }

    public interface ItemActionListener {

        /**
         * 单击事件
         *
         * @param index 当前的索引
         */
        void onItemClick(int index);
        /**
         * 长按事件
         */
        void onPhotoLongClick(PhotoView view);
        /**
         * 图片视图创建时回调
         */
        void onPhotoShown(PhotoView view);
    }

}
