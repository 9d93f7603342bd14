/*
 * Keeps locally stored advertisements in step with a server payload and fetches their images in
 * advance, all on a thread-pool worker. syncAdvertisements queues a task that parses the JSON and
 * bulk-inserts every parsed ad. The task then deletes those whose isEnable is "0", reads back the
 * stored ads and requests image downloads for the enabled ones. saveAdvertisement only forwards to
 * syncAdvertisements.
 */
package com.dorravex.OAConnect.Manager.business;

import android.text.TextUtils;

import com.dorravex.OAConnect.Manager.chatroom.AdvertisementDao;
import com.dorravex.OAConnect.Manager.parser.AdvertisementJsonParser;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.AdvertisementModel;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.thirdparty.glide.ImageLoadCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementManager {

	static AdvertisementManager instance;
	
	public static AdvertisementManager getInstance(){
		if(instance == null){
			instance = new AdvertisementManager();
		}
		return instance;
	}
											
	public void saveAdvertisement(JsonObject domainsJson) {
		syncAdvertisements(domainsJson);
	}

	public void syncAdvertisements(final JsonObject domainsJson){
		
		// The work is wrapped in a named ThreadTask and only queued here, so the method returns
		// before any parsing or database writes happen.
		ThreadTask taskObject = new ThreadTask();

		taskObject.setTaskName("AdvertisementDataBLLManager_SyncData");

		taskObject.setTaskCallback(new ThreadTask.TaskCallback() {
			@Override
			public void onRun() {
				List<AdvertisementModel> addlist = AdvertisementJsonParser.getInstance().parseAdvertisementList(domainsJson);
				
				if(addlist!=null&&addlist.size()>0){
					// Every parsed ad is inserted, disabled ones included; the loop below then
					// collects the ones marked "0", and deleteList removes them in a second step.
					AdvertisementDao.getInstance().insertAll(addlist);
					
					List<AdvertisementModel> del_adList = new ArrayList<>();
					
					// 收集已停用的广告以便删除
					for (AdvertisementModel model : addlist) {
						if(model != null && "0".equals(model.isEnable)){
							del_adList.add(model);
						}
					}
					AdvertisementDao.getInstance().deleteList(del_adList);
				}

				// This read runs even when the payload yielded no ads, so images for ads already
				// stored are still requested.
				List<AdvertisementModel> adList = AdvertisementDao.getInstance().queryList("", null, "");
				
				if(adList != null && adList.size() > 0) {
					downloadAdImages(adList);
				}
			}

		});

		ThreadPoolManager.getInstance().addTask(taskObject);
		
	}

	private void downloadAdImages(List<AdvertisementModel> adList){
		for(AdvertisementModel model : adList){
			// Only ads with a non-empty image path and isEnable exactly "1" are downloaded; the
			// callback discards the local path it receives, so nothing here records where the
			// image was saved.
			if(model != null && !TextUtils.isEmpty(model.getAdImagePath()) && model.isEnable.equals("1")) {
				ImageLoader.downloadImage(GlobalApplication.globalContext, model.getAdImagePath(), new ImageLoadCallback<String>() {
					@Override
					public void onResult(String adImageLocalPath) {
					}
				});
			}
		}
	}

}
