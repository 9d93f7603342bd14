/*
 * Input bar for a chat screen that inflates chat_tool_box into itself. Each user action becomes an
 * integer command plus arguments, sent through fire to one OnCommandListener. voiceMode switches
 * between the edit box and the hold-to-talk button. The face pager and the more grid show one at a
 * time, and opening either leaves voice mode and hides the keyboard. Holding the talk button
 * records AMR audio into AppConfig.MEDIA_DIR. The host should call attach, forward onResume,
 * onPause and permission results, and call release.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.FaceGridAdapter;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.ChatVideoRecorderActivity;
import com.dorravex.OAConnect.Util.ToastUtil;

import java.io.File;

/**
 * 聊天输入工具条：文字/语音输入、表情面板、“+”功能面板。
 * 命令：0 切到公众号菜单，1 发送文字，2 照片，3 语音(路径, 秒)，4 位置，5 文件，6 名片，7 进入语音模式，10 收藏
 */
public class ChatToolBoxView extends LinearLayout {
    /**
     * These values are what the listener's onCommand receives, so changing one changes every host
     * that switches on it.
     */
    private static final int CMD_SWITCH_MENU = 0, CMD_TEXT = 1, CMD_PHOTO = 2, CMD_AUDIO = 3, CMD_LOCATION = 4,
            CMD_FILE = 5, CMD_CARD = 6, CMD_VOICE_MODE = 7, CMD_COLLECT = 10;
    /** “+”面板：名称、图标、命令（-1 为录制视频） */
    private static final String[] MORE_TITLES = {"照片", "视频", "位置", "文件", "名片", "收藏"};
    /**
     * Parallel to MORE_TITLES and MORE_COMMANDS: one grid position picks the entry at the same
     * index in all three arrays, so they must keep the same length and order.
     */
    private static final int[] MORE_ICONS = {android.R.drawable.ic_menu_camera, android.R.drawable.ic_media_play,
            android.R.drawable.ic_menu_mylocation, android.R.drawable.ic_menu_agenda,
            android.R.drawable.ic_menu_myplaces, android.R.drawable.ic_menu_save};
    /**
     * Position 1, the video entry, holds -1 and starts ChatVideoRecorderActivity instead of firing
     * a command.
     */
    private static final int[] MORE_COMMANDS = {CMD_PHOTO, -1, CMD_LOCATION, CMD_FILE, CMD_CARD, CMD_COLLECT};

    private ImageView switchButton;
    private ImageView voiceButton;
    private EditText editText;
    private Button talkButton;
    private Button sendButton;
    private ImageView moreButton;
    private ViewPager facePager;
    private GridView moreGrid;
    private ListView listView;
    /**
     * Only setVoiceMode changes this field, and it updates the button icon and the visible input
     * together.
     */
    private boolean voiceMode;
    private OnCommandListener commandListener;

    /**
     * Non-null only while a recording runs. stopRecord returns early on null, so stopping twice,
     * as in onPause followed by release, is harmless.
     */
    private MediaRecorder recorder;
    private String recordPath;
    /**
     * elapsedRealtime in milliseconds, taken at recorder start and used to measure the clip
     * length.
     */
    private long recordStart;

    public interface OnCommandListener {
        /**
         * CMD_TEXT passes the text, and CMD_AUDIO passes the file path and a Float of seconds.
         * Every other command passes an empty string.
         */
        void onCommand(int command, Object... params);
    }

    public ChatToolBoxView(Context context) {
        super(context);
        init(context);
    }

    public ChatToolBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        setOrientation(VERTICAL);
        // attachToRoot true makes the layout's views children of this view, which the findViewById
        // calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.chat_tool_box, this, true);
        switchButton = (ImageView) findViewById(R.id.tool_box_switch);
        voiceButton = (ImageView) findViewById(R.id.tool_box_voice);
        editText = (EditText) findViewById(R.id.tool_box_edit);
        talkButton = (Button) findViewById(R.id.tool_box_talk);
        sendButton = (Button) findViewById(R.id.tool_box_send);
        moreButton = (ImageView) findViewById(R.id.tool_box_more);
        facePager = (ViewPager) findViewById(R.id.tool_box_face_pager);
        moreGrid = (GridView) findViewById(R.id.tool_box_more_grid);
        FaceGridAdapter.setupFacePager(facePager, editText, 20);
        moreGrid.setAdapter(new MoreAdapter());

        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard and panels are put away before the host switches to the menu.
                hideKeyboard();
                closePanel();
                fire(CMD_SWITCH_MENU, "");
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVoiceMode(!voiceMode);
            }
        });
        findViewById(R.id.tool_box_face).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(facePager);
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(moreGrid);
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Fired even when the text is empty, leaving the host to ignore it. The field is
                // cleared only when something was there.
                fire(CMD_TEXT, text);
                if (!TextUtils.isEmpty(text)) {
                    editText.setText("");
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the edit box closes any open panel before typing.
                closePanel();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send and more buttons swap on every edit: text shows send and hides more,
                // and an empty box does the reverse.
                boolean hasText = s.length() > 0;
                sendButton.setVisibility(hasText ? VISIBLE : GONE);
                moreButton.setVisibility(hasText ? GONE : VISIBLE);
            }
        });
        talkButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down starts recording, up sends only when released within the button's height,
                // and cancel always discards. Returning true consumes the down event; without
                // that, the button would not receive the up.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only Y is checked and x is ignored. With a height of 120, releasing at y
                        // = -30 after sliding up discards the clip.
                        boolean inside = event.getY() >= 0 && event.getY() <= v.getHeight();
                        stopRecord(inside);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord(false);
                        break;
                }
                return true;
            }
        });
        moreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int command = MORE_COMMANDS[position];
                if (command == -1) {
                    // The video entry bypasses the listener entirely.
                    context.startActivity(new Intent(context, ChatVideoRecorderActivity.class));
                } else {
                    fire(command, "");
                }
            }
        });
    }

    public void setCommandListener(OnCommandListener listener) {
        this.commandListener = listener;
    }

    private void fire(int command, Object... params) {
        // Without a listener, a command is silently dropped.
        if (commandListener != null) {
            commandListener.onCommand(command, params);
        }
    }

    /** 跟随键盘关闭面板，并把列表滚到底部 */
    public void attach(ListView listView, KeyboardListenLayout root) {
        this.listView = listView;
        // Replaces any keyboard listener already set on root.
        root.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // Only the show state acts: the panels close and the list jumps to its last item.
                // Hiding the keyboard does nothing.
                if (state == KeyboardListenLayout.KEYBOARD_STATE_SHOW) {
                    closePanel();
                    scrollToEnd();
                }
            }
        });
    }

    private void scrollToEnd() {
        // Guards against no list, no adapter or an empty list, where count - 1 would be -1.
        if (listView != null && listView.getAdapter() != null && listView.getCount() > 0) {
            listView.setSelection(listView.getCount() - 1);
        }
    }

    /** 草稿 */
    public void setContent(String content) {
        // A null draft becomes an empty box, and the cursor is put after the last character.
        editText.setText(content == null ? "" : content);
        editText.setSelection(editText.getText().length());
    }

    public String getContent() {
        return editText.getText().toString();
    }

    /** 发送视频等之后：收起面板，回到文字输入 */
    public void reset() {
        closePanel();
        setVoiceMode(false);
    }

    public void setSwitchEnable(boolean enable) {
        switchButton.setVisibility(enable ? VISIBLE : GONE);
    }

    /** 收起表情或功能面板；收起了返回 true（消费返回键） */
    public boolean closePanel() {
        // Computed before hiding, since afterwards both panels are always GONE.
        boolean closed = facePager.getVisibility() == VISIBLE || moreGrid.getVisibility() == VISIBLE;
        facePager.setVisibility(GONE);
        moreGrid.setVisibility(GONE);
        return closed;
    }

    public void release() {
        // A recording in progress is stopped with send false, so its file is deleted and nothing
        // is fired.
        stopRecord(false);
    }

    public void onResume() {
        // Restores the idle label in case the view was paused mid-recording.
        talkButton.setText(R.string.vx_hold_to_talk);
    }

    public void onPause() {
        stopRecord(false);
    }

    /** 录音权限被拒时结束录音状态 */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // The loop is bounded by both arrays. It leaves voice mode only when RECORD_AUDIO was
        // denied while voice mode is on.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (android.Manifest.permission.RECORD_AUDIO.equals(permissions[i]) && grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED && voiceMode) {
                setVoiceMode(false);
            }
        }
    }

    private void togglePanel(View panel) {
        // Read before closePanel hides everything. With the face pager open, tapping the face
        // button gives show false and just closes it. Tapping more gives show true, which closes
        // the pager and opens the grid.
        boolean show = panel.getVisibility() != VISIBLE;
        closePanel();
        if (show) {
            setVoiceMode(false);
            hideKeyboard();
            panel.setVisibility(VISIBLE);
            scrollToEnd();
        }
    }

    private void setVoiceMode(boolean voice) {
        // The early return keeps CMD_VOICE_MODE from firing again when already in voice mode.
        if (voice == voiceMode) {
            return;
        }
        voiceMode = voice;
        talkButton.setVisibility(voice ? VISIBLE : GONE);
        editText.setVisibility(voice ? GONE : VISIBLE);
        voiceButton.setImageResource(voice ? android.R.drawable.ic_menu_edit : android.R.drawable.ic_btn_speak_now);
        // Only entering voice mode fires CMD_VOICE_MODE; returning to text fires nothing.
        if (voice) {
            hideKeyboard();
            closePanel();
            fire(CMD_VOICE_MODE, "");
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void startRecord() {
        File dir = new File(AppConfig.MEDIA_DIR);
        // The result of mkdirs is not checked. A missing directory makes prepare fail, and that
        // lands in the catch.
        dir.mkdirs();
        // The file is named from the current time in milliseconds with an .amr suffix.
        recordPath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, start. Any other order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            // Taken after start, so the measured length excludes prepare time.
            recordStart = SystemClock.elapsedRealtime();
            talkButton.setText(R.string.vx_release_to_send);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the recorder is released and nulled, so the stopRecord from the
            // following up event only resets the label.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            ToastUtil.showToastRes(R.string.Permissons_Not_Audio);
        }
    }

    /** send 为 true 且时长足够时发出命令 3 */
    private void stopRecord(boolean send) {
        // The label resets even when no recording runs.
        talkButton.setText(R.string.vx_hold_to_talk);
        if (recorder == null) {
            return;
        }
        // Measured before stop: 2350 ms gives 2.35.
        float seconds = (SystemClock.elapsedRealtime() - recordStart) / 1000f;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        // Released on every path so the microphone is freed.
        recorder.release();
        recorder = null;
        // Released inside after 2.35 s, this fires command 3 with the path and 2.35. After 0.6 s
        // the file is deleted and the too-short toast is shown. A cancel deletes the file without
        // a toast.
        if (send && seconds >= 1) {
            fire(CMD_AUDIO, recordPath, seconds);
        } else {
            new File(recordPath).delete();
            if (send) {
                ToastUtil.showToastRes(R.string.vx_talk_too_short);
            }
        }
    }

    /**
     * Supplies one grid cell per MORE_TITLES entry, with the icon and text taken from the same
     * index.
     */
    private class MoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MORE_TITLES.length;
        }

        @Override
        public Object getItem(int position) {
            return MORE_TITLES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses convertView when given and inflates func_grid_item only for a new cell.
                convertView = View.inflate(getContext(), R.layout.func_grid_item, null);
            }
            ((ImageView) convertView.findViewById(R.id.func_grid_icon)).setImageResource(MORE_ICONS[position]);
            ((TextView) convertView.findViewById(R.id.textview)).setText(MORE_TITLES[position]);
            return convertView;
        }
    }
}
