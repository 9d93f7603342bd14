/*
 * Runs a press-and-hold video recorder for chat and reports the finished clip over EventBus.
 * Pressing the progress bar arms recording and starts it 200ms later through run(); releasing
 * stops it, and CameraPreview then calls onRecordingStopped with the path, duration and a max-time
 * flag. A clip of at least 1 swaps the controls for cancel and confirm. Confirm posts the path and
 * duration, with the event type chosen by pageTag; leaving without confirming posts an empty
 * result, but only when pageTag is set. Double-tapping the preview toggles zoom.
 */
package com.dorravex.OAConnect.UI.IM;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.OCR.video.CameraPreview;
import com.dorravex.OAConnect.OCR.video.VideoCallback;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.FileUtils;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.callback.touch.DoubleClickListener;
import com.dorravex.OAConnect.view.progressbar.RecorderVideoProgressBar;

import de.greenrobot.event.EventBus;

/**
 *主要是作为录制类的试图层
 *
 */
public class ChatVideoRecorderActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, VideoCallback, Runnable {
    /**
     * Both are set from the last onRecordingStopped call and sent as they are on confirm.
     */
    public String videoPath;
    public String videoTime;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private TextView recordTips;
    private ImageView backButton, cancelButton, confirmButton;
    private RecorderVideoProgressBar progressBar;
    private CameraPreview recorder;
    private boolean maxTimeReached = false;
    private String pageTag;

    /**
     * Starts at 0, moves to stateArmed on press, stateRecording once run() starts the recorder,
     * and stateStopped on release or when the recorder reports a stop.
     */
    private int recordState = 0;
    private int stateArmed = 1;
    private int stateRecording = 2;
    private int stateStopped = 3;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_video_recorder);

        pageTag = getIntent().getStringExtra("page_tag");
        surfaceView = (SurfaceView) findViewById(R.id.video_surfaceview);
        progressBar = (RecorderVideoProgressBar) findViewById(R.id.video_press);
        recordTips = (TextView) findViewById(R.id.video_record_tips);
        backButton = (ImageView) findViewById(R.id.chat_video_back);
        cancelButton = (ImageView) findViewById(R.id.chat_video_cancel);
        confirmButton = (ImageView) findViewById(R.id.chat_video_true);

        recorder = new CameraPreview(this, surfaceView);
        progressBar.setOnTouchListener(this);
        surfaceView.setOnTouchListener(touchListener);

        recorder.setCallback(this);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds this screen's recorder as the surface callback only while its surface is not ready
        // yet.
        if (!recorder.isSurfaceReady()) {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(recorder);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recorder != null) {
            // Releases the camera whenever the screen leaves the foreground; onResume attaches the
            // surface callback again if needed.
            recorder.release();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                recordState = stateArmed;
                // Posts this activity's run() 200ms later; a release before then sets
                // stateStopped, so run() starts nothing and a short tap never records.
                handler.postDelayed(this, 200);
                break;
            }

            case MotionEvent.ACTION_UP: {
                recordState = stateStopped;
                progressBar.stopProgress();
                // When the recorder has already stopped at the maximum length, releasing only
                // stops the progress bar and does not call stopRecording again.
                if (recorder != null && !maxTimeReached) {
                    backButton.setVisibility(View.VISIBLE);
                    recorder.stopRecording();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                event.getY();
                break;
            }
        }
        // Returning false does not consume the event, leaving it to the view's own touch handling.
        return false;
    }

    @Override
    public void onRecordingStopped(String path, long videoTime, boolean isMaxTime) {
        AppLog.info("-----videoRecordStop---isMoveOut:---videoTime:" + videoTime + "--path:" + path + "---isMaxTime:" + isMaxTime);
        this.videoTime = "" + videoTime;
        videoPath = path;
        maxTimeReached = isMaxTime;
        recordState = stateStopped;

        // The duration is cast to int, so any value below 1, such as 0, does nothing here and the
        // recording controls stay as they are.
        if ((int) videoTime >= 1) {
            // "" + videoTime always has text, so only an empty path leads to the retry branch.
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty("" + videoTime)) {
                if (isMaxTime) {
                    // A clip that hit the maximum length is loaded into the media player straight
                    // away.
                    recorder.initMediaPlayer(path);
                }
                //隐藏进度条及返回按钮，显示取消及确定按钮
                showRecordingControls(false);
            } else {
                //录制失败，清除缓存文件并提示重新录制
                deleteVideoFile(path);
                ToastUtil.showToastRes(R.string.chat_record_again);
            }
        }
    }

    /**
     * true shows the progress bar and back button and hides cancel and confirm; false does the
     * reverse.
     */
    private void showRecordingControls(boolean recording) {
        progressBar.setVisibility(recording ? View.VISIBLE : View.GONE);
        backButton.setVisibility(recording ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(recording ? View.GONE : View.VISIBLE);
        confirmButton.setVisibility(!recording ? View.VISIBLE : View.GONE);
    }

    private void deleteVideoFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (FileUtils.isFileExist(path)) {
                FileUtils.deleteFile(path);
            }
        }
    }

    @Override
    public void onCameraError() {
        finish();
        // Closes first, then sends the empty result so a web page caller is not left waiting.
        postResultEvent();
        ToastUtil.showLongToast(mContext.getString(R.string.chat_record_error_tips));
    }

    @Override
    public void onPlaybackError() {
        finish();
        postResultEvent();
        ToastUtil.showLongToast(mContext.getString(R.string.chat_record_play_tips));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_video_back:
                finish();
                postResultEvent();
                break;
            case R.id.chat_video_cancel:
                // Deletes the discarded clip and restores the recording controls; clearing
                // maxTimeReached lets the next release call stopRecording again.
                deleteVideoFile(videoPath);
                showRecordingControls(true);
                maxTimeReached = false;
                recorder.restartPreview();
                break;
            case R.id.chat_video_true:
                //如果是H5页面过来的webview_js
                BaseChatMsgEvent baseChatMsgEvent = new BaseChatMsgEvent();
                // No pageTag selects passVideoInfo and "webView_js" selects jsVideoInfo; any other
                // tag keeps the event's default type.
                if (TextUtils.isEmpty(pageTag)) {
                    baseChatMsgEvent.setEventType(baseChatMsgEvent.passVideoInfo);
                } else if (pageTag.equals("webView_js")) {
                    baseChatMsgEvent.setEventType(baseChatMsgEvent.jsVideoInfo);
                }
                baseChatMsgEvent.setVideoPath(videoPath);
                baseChatMsgEvent.setVideoTime(videoTime);
                EventBus.getDefault().post(baseChatMsgEvent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        postResultEvent();
    }

    /**
     * Sent only when pageTag is set, with empty path and time, to mark that no video was chosen.
     */
    public void postResultEvent() {
        if (!TextUtils.isEmpty(pageTag)) {
            BaseChatMsgEvent baseChatMsgEvent = new BaseChatMsgEvent();
            baseChatMsgEvent.setEventType(baseChatMsgEvent.jsVideoInfo);
            baseChatMsgEvent.setVideoPath("");
            baseChatMsgEvent.setVideoTime("");
            EventBus.getDefault().post(baseChatMsgEvent);
        }
    }

    @Override
    public void run() {
        if (recorder != null) {
            if (recordState == stateArmed) {
                // Runs only if the press is still held, meaning the state is still stateArmed
                // after the 200ms delay.
                recorder.startRecording();
                progressBar.startProgress();
                recordTips.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                recordState = stateRecording;
            }
        }
    }

    /**
     * Attached to the preview surface, separately from the progress bar's press-to-record
     * listener.
     */
    DoubleClickListener touchListener = new DoubleClickListener(new DoubleClickListener.DoubleClickCallback() {
        @Override
        public void onDoubleClick() {
            if (recorder != null) recorder.toggleZoom();
        }
    });
}
