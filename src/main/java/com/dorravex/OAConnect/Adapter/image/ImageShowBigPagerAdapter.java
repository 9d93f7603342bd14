/*
 * Pages through a list of image locations, one zoomable PhotoView per page, with a progress
 * indicator that is hidden once Glide finishes or fails. instantiateItem builds each page and
 * wires tap and long press to the optional OnImageActionListener. It loads remote URLs directly
 * and anything else as a local file. Each page is keyed by its own root view, and no paging state
 * is saved or restored.
 */
package com.dorravex.OAConnect.Adapter.image;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Control.PercentProgressBar;

import java.io.File;
import java.util.List;

/**
 * 大图浏览分页：可缩放，单击关闭，长按弹菜单
 */
public class ImageShowBigPagerAdapter extends PagerAdapter {
    private List<String> urls;
    private Context context;
    private LayoutInflater inflater;
    private OnImageActionListener listener;

    /**
     * A single tap calls onImageClick and then onClose; a long press calls onLongPress.
     */
    public interface OnImageActionListener {
        void onImageClick();

        void onClose();

        void onLongPress();
    }

    public ImageShowBigPagerAdapter(List<String> urls, Context context) {
        this.urls = urls;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnImageActionListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    /**
     * instantiateItem returns the page's root view as its key, so the key and the view are the
     * same object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = inflater.inflate(R.layout.image_big_show_item, container, false);
        PhotoView photoView = (PhotoView) layout.findViewById(R.id.PhotoView_Img);
        final PercentProgressBar spinner = (PercentProgressBar) layout.findViewById(R.id.loading);
        final TextView txtPercent = (TextView) layout.findViewById(R.id.txtPercent);
        photoView.enable();
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick();
                    listener.onClose();
                }
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongPress();
                }
                // Returning true consumes the long press even without a listener, so it does not
                // also fire the click.
                return true;
            }
        });

        String url = urls.get(position);
        RequestListener<Object, GlideDrawable> loaded = new RequestListener<Object, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                spinner.setVisibility(View.GONE);
                txtPercent.setVisibility(View.GONE);
                // Returning false from either callback lets Glide go on to set the error or loaded
                // drawable on the PhotoView; the callbacks only hide the progress views.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                spinner.setVisibility(View.GONE);
                txtPercent.setVisibility(View.GONE);
                return false;
            }
        };
        DrawableRequestBuilder<?> request;
        if (url != null && url.startsWith("http")) {
            request = Glide.with(context).load(url).listener(loaded);
        } else {
            request = Glide.with(context).load(new File(url == null ? "" : url.replace("file://", ""))).listener(loaded);
        }
        request.placeholder(R.drawable.image_defalut_big).into(photoView);

        // The page is added to the container before it is returned, as PagerAdapter requires of
        // instantiateItem.
        container.addView(layout, 0);
        return layout;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null here and ignoring restoreState means nothing about the pages survives a state
     * save.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
