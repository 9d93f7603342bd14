/*
 * Picks a video source from the intent extras in onCreate, then either plays it at once or starts
 * download request 1 and works out the file it expects in AppConfig.FILE_DIR, passing byte
 * progress to the percent bar. networkCallBack receives that request's result. On success it posts
 * the new path over EventBus and then plays the file. Every route into playback goes through
 * play(), which hides the bar and the preview. onDestroy cancels downloads before it stops the
 * player.
 */
package com.dorravex.OAConnect.UI.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkDownloadActivity;
import com.dorravex.OAConnect.UI.Control.PercentProgressBar;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.net.ResponseWrapper;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * Plays a chat or collected video: the local "path" when the file exists, otherwise "url" after a
 * download with progress, while "perImg" stands as the preview. A download posts BaseChatMsgEvent
 * updateVideoPath with the message ("chatMsg", if any) carrying the new local path.
 */
public class VideoPlayActivity extends BaseNetWorkDownloadActivity {
    private VideoView videoView;
    private ImageView preview;
    private PercentProgressBar progressBar;
    /**
     * Where the downloaded file is expected to be. It is set only on the download branch, and
     * networkCallBack reads it to check for the file and play it.
     */
    private String downloadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_video_play);
        initTitleBar(getString(R.string.s2_video_title), null);
        videoView = (VideoView) findViewById(R.id.s2_video_view);
        preview = (ImageView) findViewById(R.id.s2_video_preview);
        progressBar = (PercentProgressBar) findViewById(R.id.s2_video_progress);
        ImageLoader.display(getIntent().getStringExtra("perImg"), R.drawable.image_defalut_big, preview);
        videoView.setMediaController(new MediaController(this));
        // Returning true marks the error as handled, so VideoView shows only this toast and not
        // its own error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtil.showToastRes(R.string.chat_record_play_tips);
                return true;
            }
        });
        String path = getIntent().getStringExtra("path");
        String url = getIntent().getStringExtra("url");
        // Sources in order of preference: an existing local file first, then a non-empty url that
        // is not a web address, which is played as parsed, and last a web url, which has to be
        // downloaded first.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            play(Uri.fromFile(new File(path)));
        } else if (!TextUtils.isEmpty(url) && !StringUtil.isHttpUrl(url)) {
            play(Uri.parse(url));
        } else if (!TextUtils.isEmpty(url)) {
            // The last segment of the url's path names the local file. When the path gives no
            // name, the url's hash does, so the same url always maps to the same file name.
            String name = StringUtil.getFileName(Uri.parse(url).getPath());
            if (TextUtils.isEmpty(name)) {
                name = Math.abs(url.hashCode()) + ".mp4";
            }
            downloadPath = new File(AppConfig.FILE_DIR, name).getAbsolutePath();
            progressBar.setVisibility(View.VISIBLE);
            download(1, url, name, new DownloadProgressListener() {
                @Override
                public void onProgress(final long current, final long total) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A total of 0 is skipped, which avoids dividing by zero. The product
                            // is computed in long, so 512 of 2048 bytes gives 51200 / 2048 = 25
                            // percent.
                            if (total > 0) {
                                progressBar.setProgress((int) (current * 100 / total));
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showToastRes(R.string.chat_video_click_error);
        }
    }

    private void play(Uri uri) {
        progressBar.setVisibility(View.GONE);
        preview.setVisibility(View.GONE);
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // Only the result of the download started in onCreate, which uses request code 1, is
        // handled here.
        if (message.requestCode != 1) {
            return;
        }
        // Success needs a zero response code and the file present on disk. Otherwise the bar is
        // hidden and the preview stays in place.
        if (message.response.code != 0 || !new File(downloadPath).exists()) {
            progressBar.setVisibility(View.GONE);
            ToastUtil.showToastRes(R.string.download_fail_warning);
            return;
        }
        BaseChatMessage chatMsg = (BaseChatMessage) getIntent().getSerializableExtra("chatMsg");
        // Without a chatMsg extra, the posted event carries a blank message whose only value is
        // the new path.
        if (chatMsg == null) {
            chatMsg = new BaseChatMessage();
        }
        chatMsg.setmsg_path(downloadPath);
        BaseChatMsgEvent event = new BaseChatMsgEvent();
        event.setEventType(BaseChatMsgEvent.updateVideoPath);
        event.setChatMsg(chatMsg);
        EventBus.getDefault().post(event);
        play(Uri.fromFile(new File(downloadPath)));
    }

    @Override
    protected void onDestroy() {
        cancelDownloads();
        videoView.stopPlayback();
        super.onDestroy();
    }
}
