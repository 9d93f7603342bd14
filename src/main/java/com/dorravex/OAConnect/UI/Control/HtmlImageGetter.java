/*
 * Supplies images for HTML text rendering by returning an empty placeholder UrlDrawable at once
 * and filling it in later. getDrawable starts an ImageLoadTask that downloads and decodes the URL
 * on a background thread. On the UI thread, applyDrawable copies the result and its bounds into
 * the placeholder and invalidates the held view so the text is redrawn with the image.
 */
package com.dorravex.OAConnect.UI.Control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * HTML的图片显示
 */
public class HtmlImageGetter implements Html.ImageGetter {

    View view;
    Context context;

    public HtmlImageGetter(View v, Context context) {
        this.context = context;
        this.view = v;
    }

    public Drawable getDrawable(String src) {
        UrlDrawable urlDrawable = new UrlDrawable();

        ImageLoadTask asyncTask = new ImageLoadTask(urlDrawable);
        // The placeholder is returned before the download finishes, so text laid out now has no
        // image until the view is invalidated.
        asyncTask.execute(new String[]{src});

        return urlDrawable;
    }

    public class ImageLoadTask extends AsyncTask {

        UrlDrawable drawable;

        public ImageLoadTask(UrlDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDrawable((String[])params);
        }

        protected Drawable fetchDrawable(String ... urlString) {
            String url = urlString[0];
            Drawable drawable = loadDrawable(url);

            return drawable;
        }

        protected void applyDrawable(Drawable result) {
            // 图片加载失败时不更新
            if (result == null) {
                return;
            }
            // Bounds come from the image's intrinsic size, e.g. a 120x80 image gives (0, 0, 120,
            // 80), so the layout reserves that space on redraw.
            drawable.setBounds(0, 0, 0 + result.getIntrinsicWidth(), 0 + result.getIntrinsicHeight());
            drawable.drawable = result;
            view.invalidate();
        }

        @Override
        protected void onPostExecute(Object result) {
            applyDrawable((Drawable)result);
        }

        public Drawable loadDrawable(String url)
        {
            Drawable d = null;
            InputStream in = null;

            try {
                in = this.openStream(url);
                // Any failure here is caught and printed, including a bad URL, a network error or
                // undecodable data (setBounds on a null result throws too), so d stays null and
                // applyDrawable ignores it.
                d = Drawable.createFromStream(in, "src");
                d.setBounds(0, 0, 0 + d.getIntrinsicWidth(), 0 + d.getIntrinsicHeight());
            } catch (Exception e) { e.printStackTrace(); }
            finally {
                if (in != null) {
                    // The stream is closed in finally whether decoding succeeded or not.
                    try { in.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }

            return d;
        }

        private InputStream openStream(String url) throws IOException
        {
            return new URL(url).openStream();
        }

    }

}
