/*
 * Shows the chat settings screen. It has a switch whose state is read from and written back to the
 * stored config entry "me_new_message_receiver_slidButton", a row that opens the blacklist screen,
 * and a row that wipes chat history. Wiping asks for confirmation, shows a progress dialog and
 * runs the deletion on the thread pool. The background task reports back through the handler with
 * one of two message codes, and the handler closes the dialog and shows a failure or success
 * toast. The progress dialog field is shared by the confirm callback, the handler and onDestroy.
 */
package com.dorravex.OAConnect.UI.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.archive.ChatMessageListCache;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.CacheUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.view.SlideSwitch;
import com.dorravex.System.System_ConfigManager;

import java.io.File;

public class Me_IM_SettingActivity extends BaseActivity implements
        View.OnClickListener {
    private SlideSwitch receiverSwitch;
    private RelativeLayout clearLayout;
    private RelativeLayout blackListLayout;
    private MaterialDialog progressDialog;
    String logTag = "Me_IM_Info";
    /**
     * The handler is built with the no-argument constructor, so it is bound to the looper of the
     * thread that creates the activity. Messages sent from the pool thread are therefore handled
     * on that thread, where the dialog is dismissed and the toast is shown.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This code is posted when the background wipe throws: the dialog closes and a
                // deletion-failed toast appears.
                case 1403:
                    progressDialog.dismiss();
                    ToastUtil.showToast("删除失败!");
                    break;
                // This code is posted after the three cache folders and both message stores have
                // been cleared.
                case 1502:
                    progressDialog.dismiss();
                    ToastUtil.showToast("已成功清除所有聊天记录!");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_im_info);
        initViews();
        initListeners();
    }

    private void initViews() {
        initTitleBar(getString(R.string.me_setting_im), null);
        receiverSwitch = (SlideSwitch) findViewById(R.id.slideswitch);
        clearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
        blackListLayout = (RelativeLayout) findViewById(R.id.black_layout);
    }

    private void initListeners() {
        blackListLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);

        // Only the exact stored value "true" turns the switch on; a missing entry or any other
        // value leaves it off.
        System_Config_Model model_receiver = System_ConfigManager.getInstance()
                .getModel("me_new_message_receiver_slidButton");
        if (model_receiver != null
                && model_receiver.getSystem_Value().equals("true")) {
            receiverSwitch.setState(true);
        } else {
            receiverSwitch.setState(false);
        }

        // Each toggle saves a whole new model with the same name, type and enable flag, differing
        // only in the value "true" or "false".
        receiverSwitch.setSlideListener(new SlideSwitch.OnSwitchListener() {
            @Override
            public void onSwitchOn() {
                System_Config_Model model = new System_Config_Model();
                model.setSystem_Name("me_new_message_receiver_slidButton");
                model.setSystem_Value("true");
                model.setSystem_Type("system_config");
                model.setSystem_Enable("true");
                System_ConfigManager.getInstance().save_System_Config(model);
            }

            @Override
            public void onSwitchOff() {

                System_Config_Model model = new System_Config_Model();
                model.setSystem_Name("me_new_message_receiver_slidButton");
                model.setSystem_Value("false");
                model.setSystem_Type("system_config");
                model.setSystem_Enable("true");
                System_ConfigManager.getInstance().save_System_Config(model);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_layout:
                DialogUtil.showConfirmDialog(mContext,
                        R.string.me_clear_dialog_message, R.string.confirm,
                        R.string.cancel, new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                // The dialog is assigned before the task is queued, so the field
                                // already holds it when the handler later calls dismiss.
                                progressDialog = DialogUtil.showProgressDialog(mContext, R.string.progress_shanchu);
                                clearImMessages();
                            }
                        });
                break;

            case R.id.black_layout:
                Intent in = new Intent(mContext, Me_Black_List.class);
                startActivity(in);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {

        // The field is null when no wipe was started; dismissing here keeps an open dialog from
        // outliving the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    // 在后台清空聊天记录和缓存文件
    private void clearImMessages() {
        ThreadTask taskObject = new ThreadTask();
        taskObject.setTaskName("Me_IM_Info_clearImMessage");
        taskObject.setTaskCallback(new ThreadTask.TaskCallback() {
            @Override
            public void onRun() {
                try {
                    AppLogger.debug(logTag,
                            "==========runInBackground=====clearImMessage====================");
                    // This runs on a pool thread. Files are deleted first, then the message list
                    // and its cache are cleared; an exception at any step skips the remaining
                    // steps and posts the failure code.
                    CacheUtil.getInstance().deleteFiles(new File(AppConfig.IMAGE_DIR),
                            new File(AppConfig.MEDIA_DIR),
                            new File(AppConfig.FILE_DIR));
                    ChatMessageListManager.getInstance().clearMessages();
                    ChatMessageListCache.getInstance().clear();

                    handler.obtainMessage(1502).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(1403).sendToTarget();
                }

            }
        });

        // This returns at once, and the result arrives only through the handler.
        ThreadPoolManager.getInstance().addTask(taskObject);
    }

}
