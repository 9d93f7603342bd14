/*
 * Turns the result of an image-picking or camera activity into a list of local file paths and
 * reports it to the registered UploadImageListener. getChooseImageResultData branches on the
 * result code and the request code. For picker results, getImagePath copies each returned file
 * into a newly created image path. For the camera result, the configured camera image path is used
 * as it is. Each branch answers through UploadImageFinish or UploadImageQiNiuFinish, with flag 1
 * and the paths, or with flag 0, a message and null. If no listener is set when a result arrives,
 * nothing is reported.
 */
package com.dorravex.OAConnect.webbrower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Util.image.FileCopier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片 chooseImage 实现
 *
 */

public class ChooseImageResultActivityData {
	Context mContext;
	UploadImageListener uploadImageListener;
	/**
	 * This list is replaced at the start of each result, so the listener only gets the paths of
	 * the current result.
	 */
	List<String> imageList = new ArrayList<String>();

	public ChooseImageResultActivityData(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The intent is expected to hold the chosen file paths in the string array extra imageList.
	 * Request code 20107 takes the same steps as 100 but answers through UploadImageQiNiuFinish.
	 */
	public void getChooseImageResultData(int requestCode, int resultCode,
			Intent intent) {
		imageList = new ArrayList<String>();
		// 根据返回码选择执行何种操作
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				try {
					if (intent != null) {
						List<String> imageTempList = intent.getStringArrayListExtra("imageList");
						if (imageTempList != null && imageTempList.size() > 0) {
							// Files whose copy fails are dropped: three chosen paths with one
							// failed copy give flag 1 with two paths.
							for (int i = 0; i < imageTempList.size(); i++) {
								File file =  new File(imageTempList.get(i));
								Uri tempUri = Uri.fromFile(file);
								String sourcePath = getImagePath(tempUri);
								if (!TextUtils.isEmpty(sourcePath)) {
									imageList.add(sourcePath);
								}
							}
							if (imageList.isEmpty()) {
								// No image could be copied: answered as a failure by the catch below.
								throw new Exception(mContext.getString(R.string.error_image_cut));
							}
							if (uploadImageListener != null) {
								//返回文件path数组给js
								uploadImageListener.UploadImageFinish(1, "",imageList);
							}
						} else {
							if (uploadImageListener != null) {
								uploadImageListener.UploadImageFinish(0,"没有选择图片!",null);
							}
						}
					} else {
						if (uploadImageListener != null) {
							uploadImageListener.UploadImageFinish(0,"没有选择图片!",null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (uploadImageListener != null) {
						uploadImageListener.UploadImageFinish(0,"没有选择图片!",null);
					}
				}
			} else if (requestCode == 20104) {
				//拍照的使用
					String    filepath = AppConfig.cameraImagePath;
					// The camera path is added without checking that the file exists, so a set
					// listener always gets flag 1 here.
					AppLog.info("UploadManager-actionUrl====="+filepath);
					imageList.add(filepath);
					if (uploadImageListener != null) {
						//返回文件path数组给js
						uploadImageListener.UploadImageFinish(1, "", imageList);
					}

			} else if (requestCode == 20107 ){
				try {
					if (intent != null) {
						List<String> imageTempList = intent.getStringArrayListExtra("imageList");
						if (imageTempList != null && imageTempList.size() > 0) {
							for (int i = 0; i < imageTempList.size(); i++) {
								File file =  new File(imageTempList.get(i));
								Uri tempUri = Uri.fromFile(file);
								String sourcePath = getImagePath(tempUri);
								if (!TextUtils.isEmpty(sourcePath)) {
									imageList.add(sourcePath);
								}
							}
							if (imageList.isEmpty()) {
								// No image could be copied: answered as a failure by the catch below.
								throw new Exception(mContext.getString(R.string.error_image_cut));
							}
							if (uploadImageListener != null) {
								//返回文件path数组给js
								uploadImageListener.UploadImageQiNiuFinish(1, "", imageList);
							}
						} else {
							if (uploadImageListener != null) {
								uploadImageListener.UploadImageQiNiuFinish(0,"没有选择图片!",null);
							}
						}
					} else {
						if (uploadImageListener != null) {
							uploadImageListener.UploadImageQiNiuFinish(0,"没有选择图片!",null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (uploadImageListener != null) {
						uploadImageListener.UploadImageQiNiuFinish(0,"没有选择图片!",null);
					}
				}
			}
		} else {
			// When the result is not RESULT_OK and the request code is anything other than 100,
			// 20104 or 20107, no listener is called.
			if (requestCode == 100 || requestCode == 20104) {
				//相册或拍照取消回调
				if (uploadImageListener != null) {
					uploadImageListener.UploadImageFinish(0,"没有选择图片!",null);
				}
			} else if(requestCode == 20107 ){
				//七牛选择图片取消回调
				if (uploadImageListener != null) {
					uploadImageListener.UploadImageQiNiuFinish(0,"没有选择图片!",null);
				}
			}
		}

	}

	/**
	 * Returns "" if looking up or creating the path or the copy fails.
	 */
	private String getImagePath(Uri uri) {
		// getPathFromUri resolves the source path, createImagePath names a fresh destination, and
		// copyFile reports success as a boolean. A false result is turned into an exception so
		// that both kinds of failure share the catch, which also requests garbage collection.
		String filepath = "";
		try {

			String imageSrcPath = BitmapUtil.getPathFromUri(mContext, uri);
				filepath = BitmapUtil.createImagePath();
				if (!FileCopier.copyFile(imageSrcPath, filepath)) {
					throw new Exception(mContext.getString(R.string.error_image_cut));
				}

		} catch (Exception e) {
			System.gc();
			e.printStackTrace();
			filepath = "";
		}
		return filepath;
	}
	/**
	 * 设置选择图片回调接口
	 * @param uploadImageListener
	 */
	public void setUploadImageListener(UploadImageListener uploadImageListener) {
		// Replaces any earlier listener. Passing null means no result is reported, since every
		// call is guarded by a null check.
		this.uploadImageListener = uploadImageListener;
	}

	/**
	 * Flag 1 means success, with an empty message and the path list. Flag 0 means failure, with a
	 * message and a null list.
	 */
	public interface UploadImageListener{
		//OAConnect系统图片选择模式
		public void UploadImageFinish(int flag,String message,List<String>imageList);
		//七牛图片选择
		public void UploadImageQiNiuFinish(int flag,String message,List<String>imageList);
	}
}
