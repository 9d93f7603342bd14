/*
 * Applies a server sync payload on a pool thread. syncAll reads named JsonArrays from domains and
 * passes each one to its manager in a fixed order: contacts, rooms, attention and service
 * accounts, config from attrs, hidden accounts, blacklist, and optional circles. It then posts a
 * result code to the caller's Handler. isSyncing and setSyncing keep an "isSync" flag as a string
 * through System_ConfigManager. syncAccounts applies only the account additions and posts an
 * EventBus event when the service-account update reports a change.
 */
package com.dorravex.OAConnect.Manager.bll.sync;

import android.os.Handler;

import com.dorravex.OAConnect.Manager.bll.circle.CircleInfoManager;
import com.dorravex.OAConnect.Manager.bll.circle.CircleManager;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.im.UpdatePublicAccountEvent;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

public class SyncManager {


    /**
     * The lock is held only while the task is queued; the sync work runs later on the thread pool.
     */
    public   synchronized void syncAll(final JsonObject domains, final JsonObject attrs,final Handler handler){

        ThreadTask taskObject = new ThreadTask();
        taskObject.setTaskName("MainActivity_SyncDataThread");
        taskObject.setCallback(new ThreadTask.TaskCallback() {
            @Override
            public void onRun() {
               try {
                   // Gson's getAsJsonArray returns null for a missing key, so absent lists reach
                   // the managers as null.
                   JsonObject jsonDomains = domains;
                   JsonObject jsonAttrs = attrs;
                   // 添加到成员(消息)
                   JsonArray jsonArrayAddUserList = jsonDomains.getAsJsonArray("addUserList");
                   // 从成员(消息)删除
                   JsonArray jsonArrayDelUserList = jsonDomains.getAsJsonArray("delUserList");
                   // 添加到聊天室
                   JsonArray jsonArrayAddRoomList = jsonDomains.getAsJsonArray("addRoomList");
                   // 从聊天室删除
                   JsonArray jsonArrayDelRoomList = jsonDomains.getAsJsonArray("delRoomList");
                   // 添加到关注公众号
                   JsonArray jsonArrayAddAttentionAccountList = jsonDomains.getAsJsonArray("addAttentionAccountList");
                   // 从关注公众号删除
                   JsonArray jsonArrayDelAttentionAccountList = jsonDomains.getAsJsonArray("delAttentionAccountList");
                   // 添加到服务公众号
                   JsonArray jsonArrayAddServiceAccountList = jsonDomains.getAsJsonArray("addServiceList");
                   // 从服务公众号删除
                   JsonArray jsonArrayDelServiceAccountList = jsonDomains.getAsJsonArray("delServiceList");

                   // 隐藏公众号
                   JsonArray jsonArrayhiddenAccountList = jsonDomains.getAsJsonArray("hiddenAccountList");
                   //添加黑名单
                   JsonArray jsonArrayAddBlackList = jsonDomains.getAsJsonArray("addBlack");
                   //移除黑名单
                   JsonArray jsonArrayDelBlackList = jsonDomains.getAsJsonArray("delBlack");

                   // 联系人更新
                   ContactSyncHelper.getInstance().deleteUsers(jsonArrayDelUserList);
                   // For each kind, deletions run before additions.
                   ContactSyncHelper.getInstance().addUsers(jsonArrayAddUserList);
                   //聊天室更新
                   ChatRoomSyncManager.getInstance().deleteRooms(jsonArrayDelRoomList);
                   ChatRoomSyncManager.getInstance().addRooms(jsonArrayAddRoomList);
                   //关注号更新
                   AttentionAccountManager.getInstance().deleteAttentionAccounts(jsonArrayDelAttentionAccountList);
                   AttentionAccountManager.getInstance().addAttentionAccounts(jsonArrayAddAttentionAccountList);
                   // The same attention and service arrays also go to ServiceAccountManager below,
                   // so both managers receive every change.
                   AttentionAccountManager.getInstance().deleteServiceAccounts(jsonArrayDelServiceAccountList);
                   AttentionAccountManager.getInstance().addServiceAccounts(jsonArrayAddServiceAccountList);
                   //服务号更新
                   ServiceAccountManager.getInstance().deleteAttentionAccounts(jsonArrayDelAttentionAccountList);
                   ServiceAccountManager.getInstance().addAttentionAccounts(jsonArrayAddAttentionAccountList);

                   ServiceAccountManager.getInstance().deleteServiceAccounts(jsonArrayDelServiceAccountList);
                   ServiceAccountManager.getInstance().addServiceAccounts(jsonArrayAddServiceAccountList);

                   //配置更新
                   ConfigManager.getInstance().updateConfig(jsonAttrs);

                   //隐藏公众号，移除公众号
                   AttentionAccountManager.getInstance().hideAccounts(jsonArrayhiddenAccountList);
                   //移除黑名单
                   BlacklistManager.getInstance().removeFromBlacklist(jsonArrayDelBlackList);
                   //加入黑名单
                   BlacklistManager.getInstance().addToBlacklist(jsonArrayAddBlackList);

                   //删除群圈
                   if(jsonDomains.has("deleteCircle")){
                       JsonArray jsonArrayDeleteCircleInfoList = jsonDomains.getAsJsonArray("deleteCircle");
                       CircleInfoManager.getInstance().deleteCircleInfos(jsonArrayDeleteCircleInfoList);
                   }

                   //添加群圈
                   if(jsonDomains.has("addCircle")){
                       JsonArray jsonArrayAddCircleInfoList = jsonDomains.getAsJsonArray("addCircle");
                       CircleInfoManager.getInstance().addCircleInfos(jsonArrayAddCircleInfoList);
                       // The addCircle array goes to both CircleInfoManager and CircleManager.
                       CircleManager.getInstance().addCircles(jsonArrayAddCircleInfoList);
                   }

                   // 同步成功
                   handler.sendEmptyMessage(10003);
               }catch (Exception ext){
                   ext.printStackTrace();
                   // 同步失败
                   handler.sendEmptyMessage(10004);
               }

            }
        });
        ThreadPoolManager.getInstance().addTask(taskObject);
    }

	public boolean hasSynced() {
		// Returns the same value as isSyncing.
		return isSyncing();
	}

	public  synchronized boolean isSyncing() {
		System_Config_Model system_Model = System_ConfigManager.getInstance().getModel("isSync");
		if (system_Model != null) {
			// True only when the stored value is exactly "true"; a missing record gives false.
			return system_Model.getSystem_Value().equals("true");
		} else {
			return false;
		}
	}

	/**
	 * Any string is stored as given, but isSyncing treats only "true" as set.
	 */
	public   synchronized void setSyncing(String system_Value) {
		System_Config_Model system_Model = new System_Config_Model();
		system_Model.System_Name = "isSync";
		system_Model.System_Value = system_Value;
		System_ConfigManager.getInstance().save_System_Config(system_Model);
	}

    public  void syncAccounts(final JsonObject domains){
        ThreadTask taskObject = new ThreadTask();
        taskObject.setTaskName("MainActivity_SyncDataThread");
        taskObject.setCallback(new ThreadTask.TaskCallback() {
            @Override
            public void onRun() {
                    JsonObject jsonDomains = domains;
                    boolean isUpdate = false;
                    // 添加到关注公众号
                    JsonArray jsonArrayAddAttentionAccountList = jsonDomains.getAsJsonArray("addAttentionAccountList");
                    // 添加到服务公众号
                    JsonArray jsonArrayAddServiceAccountList = jsonDomains.getAsJsonArray("addServiceList");
                    AttentionAccountManager.getInstance().addAttentionAccounts(jsonArrayAddAttentionAccountList);
                    ServiceAccountManager.getInstance().addAttentionAccounts(jsonArrayAddAttentionAccountList);
                    // isUpdate comes only from AttentionAccountManager.addServiceAccounts; the
                    // other three results are ignored.
                    isUpdate=  AttentionAccountManager.getInstance().addServiceAccounts(jsonArrayAddServiceAccountList);
                    ServiceAccountManager.getInstance().addServiceAccounts(jsonArrayAddServiceAccountList);
                // The event is posted from the pool thread, and only when that service-account
                // update returns true.
                if(isUpdate){
                    UpdatePublicAccountEvent updatePublicAccountEvent=new UpdatePublicAccountEvent();
                    updatePublicAccountEvent.isUpdate=true;
                    EventBus.getDefault().post(updatePublicAccountEvent);
                }

            }
        });
        ThreadPoolManager.getInstance().addTask(taskObject);
    }

}
