/*
 * Shows the name and size of the file passed as "filePath", uploads it when the send button is
 * pressed while a progress bar runs, and turns the server's answer into the result for the chat.
 * send() starts the upload under request code 1. Progress values are posted to the UI thread
 * before the bar is touched. networkCallBack handles only code 1. The send button stays disabled
 * while an upload runs and is enabled again only on failure.
 */
package com.dorravex.OAConnect.UI.IM;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.business.UploadManager;
import com.dorravex.OAConnect.Manager.chatroom.FileManagerDal;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.UploadModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.net.ResponseWrapper;

import java.io.File;

/**
 * Uploads the file picked in FileBrowseActivity and returns result 50105 with the file message JSON
 * ("jsonData") and "localFilePath"; in a group ("chatRoomID") the file also joins the room's file list.
 */
public class FileUpActivity extends BaseNetWorkUploadActivity {
    private File file;
    private String chatRoomID;
    private ProgressBar progressBar;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_file_up);
        initTitleBar(getString(R.string.s2_file_up_title), null);
        // "filePath" is required: new File(null) throws NullPointerException, so starting without
        // it fails here.
        file = new File(getIntent().getStringExtra("filePath"));
        // May be null or empty; in that case the room file-list step in networkCallBack is
        // skipped.
        chatRoomID = getIntent().getStringExtra("chatRoomID");
        ((TextView) findViewById(R.id.s2_file_up_name)).setText(file.getName());
        ((TextView) findViewById(R.id.s2_file_up_size)).setText(Formatter.formatFileSize(this, file.length()));
        progressBar = (ProgressBar) findViewById(R.id.s2_file_up_progress);
        sendButton = (Button) findViewById(R.id.s2_file_up_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // The file may have been deleted, or may not be a regular file. This check runs before the
        // button is disabled, so the user can simply try again.
        if (!file.isFile()) {
            ToastUtil.showToastRes(R.string.chat_file_up_fail);
            return;
        }
        // Disabling prevents a second upload from starting while the first runs. Only the failure
        // branch of networkCallBack turns the button back on.
        sendButton.setEnabled(false);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        // Request code 1 must match the check at the top of networkCallBack, or the answer is
        // ignored.
        uploadWithProgress(1, null, file, "phone", new UploadProgressListener() {
            @Override
            public void onProgress(final long current, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guards against dividing by zero when total is unknown. For example,
                        // 2,500,000 of 10,000,000 bytes gives 25.
                        if (total > 0) {
                            progressBar.setProgress((int) (current * 100 / total));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // Other request codes belong to someone else and are ignored.
        if (message.requestCode != 1) {
            return;
        }
        try {
            // A non-zero server code is turned into an exception, so server errors and parse
            // errors both reach the single catch below.
            if (message.response.code != 0) {
                throw new Exception(message.response.message);
            }
            UploadModel model = UploadManager.parseResponse(message.response);
            // The local file name always wins. The size falls back to the local length in bytes,
            // as a string such as "2048", when the server gave none.
            model.setFileName(file.getName());
            if (TextUtils.isEmpty(model.getFileSize())) {
                model.setFileSize("" + file.length());
            }
            // Only with a room ID is the file added to that room's stored list and a refresh
            // broadcast sent.
            if (!TextUtils.isEmpty(chatRoomID)) {
                FileManagerDal.create(this).addUploadedFile(model, chatRoomID);
                BroadcastManager.sendChatRoomFileListRefBroadcast(this, 1);
            }
            Intent intent = new Intent();
            // The caller gets the file-message JSON built from the model, plus the local path,
            // under result code 50105.
            intent.putExtra("jsonData", MsgDataJsonManager.getInstance().buildFileForwardJson(model));
            intent.putExtra("localFilePath", file.getAbsolutePath());
            setResult(50105, intent);
            ToastUtil.showToastRes(R.string.chat_file_up_success);
            finish();
        } catch (Exception e) {
            AppLog.error(initTag() + " upload: " + e);
            ToastUtil.showToastRes(R.string.chat_file_up_fail);
            sendButton.setEnabled(true);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
