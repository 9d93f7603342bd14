package com.dorravex.System.Update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK with a progress dialog, then hands it to the package installer.
 */
public class UpdateSoftwareManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpdateSoftwareManager(Context context) {
        this.context = context;
    }

    /**
     * Called from a web page's JS bridge thread: the dialog is shown on the main thread. Only a
     * web address on the app's own servers is downloaded and installed.
     */
    public void downFile(final String url) {
        if (!FileUtil.isAppDomainUrl(url)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = null;
                if (context instanceof Activity) {
                    dialog = new ProgressDialog(context);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setMessage("正在下载");
                    dialog.setCancelable(false);
                    dialog.show();
                }
                download(url, dialog);
            }
        });
    }

    private void download(final String url, final ProgressDialog dialog) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(AppConfig.DOWNLOAD_DIR);
                dir.mkdirs();
                final File apk = new File(dir, "update.apk");
                boolean ok = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    final int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0 && dialog != null) {
                                final int percent = (int) (done * 100 / total);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setProgress(percent);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (success) {
                            DensityUtil.installApk(apk);
                        } else {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
