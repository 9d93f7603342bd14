/*
 * Shows the sizes of four cache folders (image, audio, file and short video) and lets the user
 * empty any one of them. Sizes are scanned on a background thread. Each clear runs on a
 * CacheClearThread after a confirmation dialog. Both kinds of thread report only through the
 * handler, which runs on the main thread and decides by message code. Code 0 carries the scanned
 * sizes. Codes 1 to 4 mean that folder type was cleared. Code 100 means the type was unknown.
 * After each successful clear the handler updates the labels and starts a fresh scan, so the
 * displayed sizes end up matching disk again.
 */
package com.dorravex.OAConnect.UI.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.CacheUtil;
import com.dorravex.OAConnect.Util.FileUtils;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

import java.io.File;

/**
 *清理缓存页面
 *
 */

public class ClearCacheActivity extends BaseActivity implements View.OnClickListener {

	private TextView imageCacheText;
	private TextView audioCacheText;
	private TextView fileCacheText;
	private TextView videoCacheText;
	private RelativeLayout imageCacheLayout;
	private RelativeLayout audioCacheLayout;
	private RelativeLayout fileCacheLayout;
	private RelativeLayout videoCacheLayout;
	/**
	 * The four sizes come from the latest scan. They are written only inside the handler, on the
	 * main thread.
	 */
	private long imageCacheSize;
	private long audioCacheSize;
	private long fileCacheSize;
	private long videoCacheSize;
	/**
	 * Shown in initViews before the first scan starts, and dismissed when code 0 arrives.
	 */
	private MaterialDialog progressDialog;
    /**
     * Replaced on every startClearing call and dismissed by handler codes 1 to 4 and 100, so only
     * one clear at a time is tracked.
     */
    private MaterialDialog clearDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_cache);
		initViews();
		setListeners();
		calculateCacheSizes();
    }

    void initViews() {
		initTitleBar(this.getString(R.string.me_setting_clear), null);
		imageCacheText = (TextView) findViewById(R.id.txtImageCache);
		audioCacheText = (TextView) findViewById(R.id.txtAudioCache);
		fileCacheText = (TextView) findViewById(R.id.txtFileCache);
		videoCacheText = (TextView) findViewById(R.id.txtVideoCache);
		imageCacheLayout = (RelativeLayout) findViewById(R.id.txtImageCache_layout);
		audioCacheLayout = (RelativeLayout) findViewById(R.id.txtAudioCache_layout);
		fileCacheLayout = (RelativeLayout) findViewById(R.id.txtFileCache_layout);
		videoCacheLayout = (RelativeLayout) findViewById(R.id.txtVideoCache_layout);
        this.progressDialog = DialogUtil.showProgressDialog(mContext, R.string.progress_load_data);

	}

	void setListeners() {
		imageCacheLayout.setOnClickListener(this);
		audioCacheLayout.setOnClickListener(this);
		fileCacheLayout.setOnClickListener(this);
		videoCacheLayout.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Each row maps to a type number: image 1, audio 2, file 3, video 4. The same number comes
		// back as the handler's message code once that folder is cleared.
		switch (v.getId()) {
		case R.id.txtImageCache_layout://清除图片
			DialogUtil.showConfirmDialog(mContext,
					R.string.clear_image_text, R.string.confirm, R.string.cancel
					,
					new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog,
											@NonNull DialogAction which) {
							startClearing(1);

						}
					});
			break;
		case R.id.txtAudioCache_layout:
			DialogUtil.showConfirmDialog(mContext, R.string.clear_sound_text, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					startClearing(2);
				}
			});
			break;
		case R.id.txtFileCache_layout:
            DialogUtil.showConfirmDialog(mContext, R.string.clear_file_text, R.string.confirm, R.string.cancel,
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            startClearing(3);
                        }
                    });
			break;
		case R.id.txtVideoCache_layout:
            DialogUtil.showConfirmDialog(mContext, R.string.clear_video_text, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					startClearing(4);
                }
			});
			break;
		default:
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates it. This field is
	 * initialised with the activity on the main thread, which lets handleMessage touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				// These keys must match the ones written in calculateCacheSizes. A key that is
				// missing reads as 0.
				imageCacheSize = bundle.getLong("imageCache");
				audioCacheSize = bundle.getLong("audioCache");
				fileCacheSize = bundle.getLong("fileCache");
				videoCacheSize = bundle.getLong("videoCache");
				imageCacheText.setText("清除图片缓存（"
						+ FileUtils.formatFileSize(imageCacheSize) + "）");
				audioCacheText.setText("清除语音缓存（"
						+ FileUtils.formatFileSize(audioCacheSize) + "）");
				fileCacheText.setText("清除文件缓存（"
						+ FileUtils.formatFileSize(fileCacheSize) + "）");
				videoCacheText.setText("清除小视频缓存（"
						+ FileUtils.formatFileSize(videoCacheSize) + "）");
                progressDialog.dismiss();
				break;
			case 1:
                // The deletion reports no byte count, so the toast shows the size from the last
                // scan. For example, 5 MB scanned means "5 MB" is reported. The label is then set
                // to zero, and the rescan replaces it with whatever remains.
                ToastUtil.showToast("已成功清除"
						+ FileUtils.formatFileSize(imageCacheSize) + "空间！");
				imageCacheSize = 0;
				imageCacheText.setText("清除图片缓存（"
						+ FileUtils.formatFileSize(imageCacheSize) + "）");
                clearDialog.dismiss();
                calculateCacheSizes();
				break;
			case 2:
				// 成功清除音频、文件空间
                ToastUtil.showToast("已成功清除"
						+ FileUtils.formatFileSize(audioCacheSize) + "空间！");
				audioCacheSize = 0;
				audioCacheText.setText("清除语音缓存（"
						+ FileUtils.formatFileSize(audioCacheSize) + "）");
                clearDialog.dismiss();
                calculateCacheSizes();
				break;
			case 3:
				// 成功清除音频、文件空间
                ToastUtil.showToast("已成功清除"
						+ FileUtils.formatFileSize(fileCacheSize) + "空间！");
				fileCacheSize = 0;
				fileCacheText.setText("清除文件缓存（"
						+ FileUtils.formatFileSize(fileCacheSize) + "）");
                clearDialog.dismiss();
                calculateCacheSizes();
				break;
			case 4:
                ToastUtil.showToast("已成功清除"
						+ FileUtils.formatFileSize(videoCacheSize) + "空间！");
				videoCacheSize = 0;
				videoCacheText.setText("清除小视频缓存（"
						+ FileUtils.formatFileSize(videoCacheSize) + "）");
                clearDialog.dismiss();
                calculateCacheSizes();
				break;
			// Sent by CacheClearThread for a type outside 1 to 4. No rescan follows, because no
			// folder changed.
			case 100:
				ToastUtil.showToast("清除缓存失败！");
                clearDialog.dismiss();
                break;
			default:
				break;
			}
		}
	};

    /**
     * 扫描各缓存文件夹的大小
     */
	void calculateCacheSizes() {
		// The scan runs on a background thread. The sizes go to the UI through the handler
		// message with what 0.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
                    // Image size is measured with getImageCacheSize, which pairs with
                    // clearImageCache, while the other three use getFolderSize, which pairs with
                    // deleteFolderFiles.
                    long imageCache = CacheUtil.getInstance().getImageCacheSize(new File(AppConfig.IMAGE_DIR));
                    long audioCache = CacheUtil.getInstance().getFolderSize(new File(AppConfig.MEDIA_DIR));
                    long fileCache = CacheUtil.getInstance().getFolderSize(new File(AppConfig.FILE_DIR));
                    long videoCache = CacheUtil.getInstance().getFolderSize(new File(AppConfig.VIDEO_DIR));
					Message msg = handler.obtainMessage();
					msg.what = 0;

					Bundle bundle = new Bundle();
					bundle.putLong("imageCache", imageCache);
					bundle.putLong("audioCache", audioCache);
					bundle.putLong("fileCache", fileCache);
					bundle.putLong("videoCache", videoCache);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		new Thread(runnable).start();
	}

    void startClearing(int type) {
        // The dialog is assigned before the thread starts, so the handler's dismiss call finds it
        // once the clear finishes.
        clearDialog = DialogUtil.showProgressDialog(mContext, R.string.progress_shanchu);
        new CacheClearThread(type).start();
    }

    /**
     * 清除各种缓存的线程。目前包括：图片、音频、文件、小视频。
     */
    class CacheClearThread extends Thread {
		/**
		 * Holds the default 1000 only until the constructor overwrites it with the requested type.
		 */
		int taskType = 1000;

		public CacheClearThread(int type) {
			super();
			taskType = type;
		}

        /**
         * type  1:image
         *       2:audio
         *       3:file
         *       4:video
         */
        @Override
		public void run() {
			super.run();
            // Each case deletes its folder and then echoes its own type as the message code. Any
            // other value falls to code 100.
            switch (taskType) {
                case 1:
                    CacheUtil.getInstance().clearImageCache(new File(AppConfig.IMAGE_DIR));
                    handler.sendEmptyMessage(taskType);
                    break;
                case 2:
                    CacheUtil.getInstance().deleteFolderFiles(new File(AppConfig.MEDIA_DIR));
                    handler.sendEmptyMessage(taskType);
					break;
                case 3:
                    CacheUtil.getInstance().deleteFolderFiles(new File(AppConfig.FILE_DIR));
                    handler.sendEmptyMessage(taskType);
					break;
                case 4:
                    CacheUtil.getInstance().deleteFolderFiles(new File(AppConfig.VIDEO_DIR));
                    handler.sendEmptyMessage(taskType);
					break;
                default:
                    handler.sendEmptyMessage(100);
                    break;

            }
        }
	}
}
