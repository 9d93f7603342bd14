/*
 * Starts file downloads into the app's file directory and reports each result back to the activity
 * on the UI thread. download first checks that the target name stays inside AppConfig.FILE_DIR. It
 * then builds an OkHttpTask that carries the user agent and session cookie, and attaches a
 * FileDownloadCallback that turns the outcome into a ResponseWrapper for onPostExecute, keyed by
 * the request code. Started tasks and their callbacks are kept in downloadTasks and downloadCalls,
 * so cancelDownloads can cancel and forget them together.
 */
package com.dorravex.OAConnect.UI;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.business.SessionManager;
import com.dorravex.OAConnect.Task.okhttphelper.OkHttpTask;
import com.dorravex.OAConnect.Task.okhttphelper.callback.FileDownloadCallback;
import com.dorravex.OAConnect.Task.okhttphelper.callback.ResponseCallback;
import com.dorravex.OAConnect.Task.okhttphelper.progress.ProgressCallback;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.net.ResponseData;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseNetWorkDownloadActivity extends BaseNetWorkActivity
{
	/**
	 * Callbacks by request code; a second download with the same code replaces the earlier entry.
	 */
	protected HashMap<Integer, ResponseCallback> downloadCalls = new HashMap<Integer, ResponseCallback>();
	/**
	 * Holds the most recently built task; cancelDownloads only checks that it is non-null, as a
	 * sign that a download was started.
	 */
	private OkHttpTask downloadTask = null;
	private final List<OkHttpTask> downloadTasks = new ArrayList<OkHttpTask>();
	
	/**
	 * Cancels every task started through download and empties both collections; it does nothing if
	 * download was never called.
	 */
	public void cancelDownloads()
	{
		if(downloadTask != null)
		{
			for(OkHttpTask task : downloadTasks)
			{
				task.cancel();
			}
			downloadTasks.clear();
			downloadCalls.clear();
		}
	}
	
	protected void download(final int requestCode, String file_url, String file_name, final DownloadProgressListener onUploadProgress)
	{
		AppLog.info("requestCode " + requestCode);
	    File file = new File(AppConfig.FILE_DIR, file_name);
	    // Rejects names that escape the directory. For example "../x" resolves outside FILE_DIR,
	    // so no request is made and the caller gets an empty ResponseData through onPostExecute
	    // instead.
	    if(!isWithinDirectory(new File(AppConfig.FILE_DIR, "."), file))
	    {
	    	AppLog.error("download target outside file dir: " + file_name);
	    	final ResponseWrapper message = new ResponseWrapper();
	    	message.requestCode = requestCode;
	    	message.response = new ResponseData();
	    	// Posted to the UI thread so that this early rejection reaches onPostExecute the same
	    	// way as the network callbacks below.
	    	runOnUiThread(new Runnable() {
	    		@Override
	    		public void run() {
	    			onPostExecute(requestCode, message);
	    		}
	    	});
	    	return;
	    }
	    
	    downloadTask = new OkHttpTask.OkHttpTaskBuilder()
	    		.url(file_url)
	    		.header("User-Agent", StringUtil.getUserAgent())
	    		.header("cookie", SessionManager.getInstance().getCookie())
	    		.downloadProgress(new ProgressCallback(){

					@Override
					public void onProgress(long currentBytesCount, long totalBytesCount) {
						if(onUploadProgress != null)
						{
							onUploadProgress.onProgress(currentBytesCount, totalBytesCount);
						}
					}
	    			
	    		})
		        .build();

	    ResponseCallback<String> call = new FileDownloadCallback(file){

			@Override
			public void onSuccess(String absolutePath) {
				AppLog.info("responseInfo.result = " + absolutePath);
				final ResponseWrapper message = new ResponseWrapper();
		        message.requestCode = requestCode;

		        ResponseData responseData;
				try {
					// A string that passes the base64 check is decoded and parsed as a server
					// reply, and any other value is given code 0. A parse error falls back to an
					// empty ResponseData.
					if(StringUtil.isBase64Encoded(absolutePath))
					{
						String decoded = StringUtil.decodeBase64(absolutePath);
						responseData = ResponseParser.parseResponse(decoded);
					}
					else
					{
						responseData = new ResponseData();
						responseData.code = 0;
					}
				} catch (Exception e) {
					responseData = new ResponseData();
					e.printStackTrace();
				}
				message.response = responseData;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPostExecute(requestCode, message);
					}
				});
			}

			@Override
			public void onFailure(Exception e) {
				AppLog.error("responseInfo.error====" + e.toString());
				// Any transport error yields an empty ResponseData carrying the request code, so
				// callers learn of the failure through the same onPostExecute path.
				final ResponseWrapper message = new ResponseWrapper();
	            message.requestCode = requestCode;
	            message.response = new ResponseData();
	            runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPostExecute(requestCode, message);
					}
				});
			}
	    };
	    downloadTask.execute(call);
	    downloadTasks.add(downloadTask);
	    downloadCalls.put(requestCode, call);
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The base gets
	 * a trailing separator: with base "/d/files", a file "/d/files2/a" is refused rather than
	 * matched as a prefix. The base directory itself is also refused, and any IOException counts
	 * as outside.
	 */
	private static boolean isWithinDirectory(File baseDir, File file)
	{
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Receives running and total byte counts from the download; when download gets null, no
	 * progress is reported.
	 */
	public interface DownloadProgressListener
	{
		void onProgress(long currentBytesCount, long totalBytesCount);
	}
}
