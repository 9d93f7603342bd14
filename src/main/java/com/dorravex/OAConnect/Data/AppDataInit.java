/*
 * Warms the app's caches at startup by running a fixed chain of steps through one Handler. start
 * stores the caller's Handler and preload posts 162001; each step posts the next code when it is
 * done, up to 162008, which sends 162000 to the caller. The heavy steps (contacts, system config
 * and circles, post types) run as ThreadPoolManager tasks whose onRun posts the next code back, so
 * the steps keep their order while the loading happens off the handler's thread. A one-second
 * timer in start sends the same 162000 if the chain has not finished, and whichever path runs
 * first clears callback, so the other finds it null. initErrorMessageState and initAreaData are
 * separate background jobs outside the chain.
 */
package com.dorravex.OAConnect.Data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorravex.OAConnect.Manager.archive.CircleCache;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.bll.circle.CircleManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.System.System_Config_CacheManager;

/**
 * APP数据预加载，缓存处理
 *
 */
public class AppDataInit {

    /**
     * Static, so every instance shares it; the first preload clears it, and it only decides
     * whether that call writes the preload log line.
     */
    static boolean firstLoad = true;

    Context context;
    /**
     * Caller's Handler that receives 162000 when loading finishes or the timeout fires; start sets
     * it, and it is set to null once the caller has been notified.
     */
    Handler callback;

    public AppDataInit(Context context) {
        this.context = context;
    }

    public static AppDataInit create(Context context) {
        AppDataInit AppDataInit_dal = new AppDataInit(context);
        return AppDataInit_dal;
    }

    /**
     * Built with no Looper argument, so it delivers on the Looper of the thread that constructs
     * this object; every chain step runs there, and that thread must have a Looper.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // With an empty database name every message is dropped, so the chain stops at its
            // first step and only the timer in start notifies the caller.
            if (!CommonUtils.getDbName().equals("")) {
                switch (msg.what) {
                    // Codes 162001 to 162007 each run one step, and each step posts the code after
                    // it, so the order of these cases is the load order.
                    case 162001:
                        initContactsCache();
                        break;
                    case 162002:
                        initSystemConfig();
                        break;
                    case 162003:
                        initGroupMemberCache();
                        break;
                    case 162004:
                        initGroupRoomCache();
                        break;
                    case 162005:
                        initPublicAccountCache();
                        break;
                    case 162006:
                        importPhoneContacts();
                        break;
                    case 162007:
                        initCirclePostType();
                        break;
                    // End of the chain: notify the caller unless the timer in start already did.
                    case 162008:
                        if (callback != null) {
                            callback.sendEmptyMessage(162000);
                            callback = null;
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }

    };

    /**
     * 预加载
     */
    private void preload() {
        // Both branches post 162001; the flag only limits the log line to the first call in the
        // process.
        if (firstLoad) {
            AppLogger.debug(this, "预加载");
            if (handler != null) {
                handler.sendEmptyMessage(162001);
            }
            firstLoad = false;
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(162001);
            }
        }
    }

    /**
     * 初始化通讯录所有联系人
     */
    private void initContactsCache() {
        try {
            AppLogger.debug(this, "通讯录缓存");
            //同步通讯录数据
            int ContactsCacheListCount = ContactsCache.getInstance().size();
            int ContactsListCount = ContactsManager.getInstance().countAll();
            if (ContactsCacheListCount != ContactsListCount) {
                ThreadTask taskObject = new ThreadTask();
                taskObject.setName("AppDataInit_InitContactsData");
                taskObject.setCallback(new ThreadTask.TaskCallback() {

                    @Override
                    public void onRun() {
                        try {
                            ContactsCache.getInstance().loadContacts();
                        } catch (Exception ext) {
                            ext.printStackTrace();
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(162002);
                        }
                    }
                });
                ThreadPoolManager.getInstance().addTask(taskObject);
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(162002);
                }
            }
        } catch (Exception ext) {
            if (handler != null) {
                handler.sendEmptyMessage(162002);
            }
            ext.printStackTrace();
        }
    }

    /**
     * 系统配置初始化
     */
    private void initSystemConfig() {
        try {
            AppLogger.debug(this, "系统配置缓存");
            //系统数据
            ThreadTask taskObject = new ThreadTask();
            taskObject.setName("AppDataInit_InitSystemData");
            taskObject.setCallback(new ThreadTask.TaskCallback() {

                @Override
                public void onRun() {
                    try {
                        // System config loads before circle data in the same task; an exception in
                        // the first skips the second but still posts 162003.
                        System_Config_CacheManager.getInstance().InitData();
                        CircleCache.getInstance().loadAll();
                    } catch (Exception ext) {
                        ext.printStackTrace();
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(162003);
                    }
                }
            });
            ThreadPoolManager.getInstance().addTask(taskObject);
        } catch (Exception ext) {
            if (handler != null) {
                handler.sendEmptyMessage(162003);
            }
            ext.printStackTrace();
        }
    }

    /**
     * 群聊人员缓存群聊
     */
    public void initGroupMemberCache() {
        // Does no loading of its own; it logs and moves the chain on to 162004.
        try {
            AppLogger.debug(this, "群聊人员缓存");
            if (handler != null) {
                handler.sendEmptyMessage(162004);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 群聊房间缓存
     */
    private void initGroupRoomCache() {
        // Likewise only logs and passes the chain on to 162005.
        try {
            AppLogger.debug(this, "群聊房间缓存");
            if (handler != null) {
                handler.sendEmptyMessage(162005);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 公共帐号缓存
     */
    private void initPublicAccountCache() {
        try {
            AppLogger.debug(this, "公共帐号缓存");
            if (handler != null) {
                handler.sendEmptyMessage(162006);
            }
        } catch (Exception ext) {
            ext.printStackTrace();

            if (handler != null) {
                handler.sendEmptyMessage(162006);
            }
        }
    }

    /**
     * 初始化貼子类型
     */
    private void initCirclePostType() {
        try {
            AppLogger.debug(this, "初始化贴子類型數據");
            // Post types load on a pool thread, and 162008 is posted only after loadPostTypes
            // returns.
            ThreadTask taskObject = new ThreadTask();
            taskObject.setName("AppDataInit_InitCirclePostTypeData");
            taskObject.setCallback(new ThreadTask.TaskCallback() {

                @Override
                public void onRun() {
                    CircleManager.getInstance().loadPostTypes();
                    if (handler != null) {
                        handler.sendEmptyMessage(162008);
                    }
                }
            });
            ThreadPoolManager.getInstance().addTask(taskObject);
        } catch (Exception ext) {
            ext.printStackTrace();

            if (handler != null) {
                handler.sendEmptyMessage(162008);
            }
        }
    }

    /**
     * 开始初始化缓存数据
     */
    public void start(Handler handler) {
        try {
            // callback must be set before preload posts the first message, because the final step
            // reads it.
            callback = handler;
            preload();
            //最多等1秒
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.sendEmptyMessage(162000);
                        callback = null;
                    }
                }
            }, 1000);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 初始化消息错误状态
     */
    public void initErrorMessageState() {

        try {
            // Runs on a pool thread and resets the sending state of the list, group, single and
            // public-account message stores in that order, with 100 ms pauses after the group and
            // single resets. An exception ends the remaining resets and is only printed.
            ThreadTask taskObject = new ThreadTask();
            taskObject.setName("AppDataInit_InitErrorMessageState");
            taskObject.setCallback(new ThreadTask.TaskCallback() {

                @Override
                public void onRun() {
                    try {
                        ChatMessageListManager.getInstance().resetSendingState();

                        int i1 = GroupChatMessageManager.getInstance().resetSendingStates();
                        Thread.sleep(100);
                        ChatMessageManager.getInstance().resetSendingState();
                        Thread.sleep(100);
                        PublicAccountChatMessageManager.getInstance().resetSendingState();


                        // Here this is the anonymous callback, so its toString becomes the tag;
                        // the group reset's return value is logged.
                        AppLogger.info(this, "InitErrorMessageState-index:" + i1);

                    } catch (Exception ext) {
                        ext.printStackTrace();
                    }
                }
            });
            ThreadPoolManager.getInstance().addTask(taskObject);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 初始化地区列表小数据
     */
    public void initAreaData() {
        try {
            // Queues area loading on a pool thread; only failures while queuing are caught here.
            ThreadTask taskObject = new ThreadTask();
            taskObject.setName("AppDataInit_InitAreaData");
            taskObject.setCallback(new ThreadTask.TaskCallback() {

                @Override
                public void onRun() {
                    AreaDataInitializer dal = new AreaDataInitializer();
                    dal.initAreaData();
                }
            });
            ThreadPoolManager.getInstance().addTask(taskObject);
        } catch (Exception ext) {
            AppLogger.debug("InitAreaData", "InitAreaData===" + ext.toString());
        }
    }

    /**
     * 手机通讯录导入步骤，直接进入下一步
     */
    public void importPhoneContacts() {
        try {
            // Phone contact import is a pass-through step that only moves the chain on to 162007.
            if (handler != null) {
                handler.sendEmptyMessage(162007);
            }
        } catch (Exception ext) {
            AppLogger.debug("ImportPhoneContactsData", "ImportPhoneContactsData===" + ext.toString());

            if (handler != null) {
                handler.sendEmptyMessage(162007);
            }
        }
    }


}
