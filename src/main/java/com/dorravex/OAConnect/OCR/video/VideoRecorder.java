/*
 * Records MP4 video with microphone audio from the CameraSession's camera onto the shared surface,
 * up to about ten seconds. startRecording configures the MediaRecorder afresh, starts it and
 * schedules a once-a-second check that stops the recording with isMaxTime true once the measured
 * duration reaches 10 seconds. stopRecording tears the recorder down, discards clips shorter than
 * a second, and on success hands the path, duration and max-time flag to the callback. Failures
 * delete the file and report through the callback. The recording flag blocks a second start and
 * makes stop do nothing when nothing is recording.
 */
package com.dorravex.OAConnect.OCR.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Model.MediaInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.FileUtils;
import com.dorravex.OAConnect.Util.MediaInfoUtils;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.FileCopier;

public class VideoRecorder implements MediaRecorder.OnErrorListener{
	public MediaRecorder recorder;
	
	public Camera camera;
	
	private String videoPath;//视频文件路径
	
	public String tag = VideoRecorder.class.getSimpleName();
	
	public Activity activity;
	
	public CameraSession cameraManager;
	
	public SurfaceHolder surfaceHolder;
	
	public VideoCallback callback;
	
	private String  framePath = "";
	
	private long startTime;
	
	private long stopTime;
	
	/**
	 * In milliseconds for setMaxDuration; the timer task separately stops at 10 whole seconds.
	 */
	private int maxDuration = 10000;	//最大录制时长
	
	private boolean recording = false;	//是否正在录制
	
	private int rotationHint;	//视频播放时旋转角度
	
	public Handler handler = new Handler();
	
	public VideoRecorder(Activity activity, CameraSession cameraManager, SurfaceHolder surfaceHolder, VideoCallback callback) {
		this.activity = activity;
		this.camera = cameraManager.getCamera();
		this.cameraManager = cameraManager;
		this.surfaceHolder = surfaceHolder;
		this.callback = callback;
		// Computed once for camera 0, so every clip uses the display rotation that was in effect
		// when this recorder was built.
		this.rotationHint = cameraManager.getDisplayOrientation(activity, 0);
	}
	
	public void initRecorder() {
		if(camera != null) {
			if (recorder == null) {
				recorder = new MediaRecorder();
				recorder.setOnErrorListener(this);
			} else {
				// An existing recorder is reset to its initial state so it can be configured
				// again.
				recorder.reset();
			}
			
			// The camera must be unlocked before MediaRecorder can take it; startRecording locks
			// it again if preparing or starting fails.
			camera.unlock();
			
			recorder.setCamera(camera);
	        recorder.setPreviewDisplay(surfaceHolder.getSurface());
	        
			// MediaRecorder needs its sources set before the output format, and the format before
			// the size, rates and encoders, so this order matters.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC); //声音
	        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); //视频图像
	        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); // 设置视频文件输出格式
	        CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
	        applyVideoSize(recorder);
	        recorder.setAudioEncodingBitRate(44100);
	        // The video bit rate is capped at 2 * 1024 * 1024 = 2,097,152 bits per second: a
	        // profile rate of 2,500,000 is lowered to the cap, while 1,500,000 passes unchanged.
	        if (mProfile.videoBitRate > 2 * 1024 * 1024) {
				recorder.setVideoEncodingBitRate(2 * 1024 * 1024);
			} else{
				recorder.setVideoEncodingBitRate(mProfile.videoBitRate);
			}
	        recorder.setVideoFrameRate(mProfile.videoFrameRate);
	        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
	
	        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);//视频格式
	        recorder.setOrientationHint(rotationHint);	//播放旋转角度
	        recorder.setMaxDuration(maxDuration);	//最大录制时长
	        // Each recording gets a new timestamped file name, so earlier clips are not
	        // overwritten.
	        videoPath = AppConfig.VIDEO_DIR + DateUtil2.getTimestamp() + ".mp4";
	        recorder.setOutputFile(videoPath);
		}
	}
	
	private void applyVideoSize(MediaRecorder recorder) {
		// 1280x720 is used only if the camera lists exactly that video size; otherwise 640x480 is
		// set without a check.
		boolean prepareResult = cameraManager.isVideoSizeSupported(1280, 720);
		if(prepareResult) {
			recorder.setVideoSize(1280, 720);
		} else {
			recorder.setVideoSize(640, 480);
		}
	}
	
	/**
	 * 开始录制视频
	 */
	public void startRecording() {
		if (!recording) {
			try {
				initRecorder();
				recorder.prepare();
				recorder.start();
				recording = true;
				startTime = System.currentTimeMillis();
				handler.postDelayed(timerTask, 1000);
			} catch (Exception e) {
				e.printStackTrace();
				recording = false;
				// On failure the recorder is reset and the camera relocked so the session can keep
				// using it; errors in this cleanup are swallowed so the callback still fires.
				try {
					if (recorder != null) {
						recorder.reset();
					}
					if (camera != null) {
						camera.lock();
					}
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
				callback.onCameraError();
			}
		}
	}
	
	private Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			stopTime = System.currentTimeMillis();
			// Example: a start at 0 ms with no media metadata and a check at 10,005 ms gives 10
			// seconds and stops the recording; at 9,999 ms it gives 9 and reschedules.
			if(getVideoDuration() >= 10) {
				stopRecording(true);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};
	
	public boolean stopRecording(boolean isMaxTime) {
		boolean flag = false;
		// The timer is removed first so it cannot call stopRecording again while the recorder is
		// being torn down.
		handler.removeCallbacks(timerTask);
		stopTime = System.currentTimeMillis();
		if (recorder != null && recording) {
			try {
				recorder.setOnErrorListener(null);
				recorder.setPreviewDisplay(null);
				recorder.stop();
				recorder.reset();
				recorder.release();
				recorder = null;
				// isVideoValid also shows a toast and deletes a clip shorter than a second. A
				// valid clip stops the camera preview and detaches its display so the surface is
				// free for playback.
				if (isVideoValid()) {
					camera.stopPreview();
					camera.setPreviewDisplay(null);
					callback.onRecordingStopped(getVideoPath(), getVideoDuration(), isMaxTime);
				}
				AppLog.info(tag + "-----stopRecorderVideo---" + isVideoValid());
				// This is evaluated again; after a short clip has been deleted the file is gone,
				// so it returns false.
				return isVideoValid();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				callback.onCameraError();
				deleteFile(getVideoPath());
			} catch (RuntimeException e) {
				e.printStackTrace();
				// When stop throws, a file longer than a second is reported as a camera error and
				// anything shorter prompts the user to record again; either way the file is
				// deleted.
				if (FileUtils.exists(getVideoPath()) && getVideoDuration() > 1) {
					callback.onCameraError();
				} else {				
					ToastUtil.showToastRes(R.string.chat_record_again);
				}
				deleteFile(getVideoPath());
			} catch (Exception e) {
				e.printStackTrace();
				callback.onCameraError();
				deleteFile(getVideoPath());
			} finally {
				// Cleared on every path through the try, including the caught exceptions.
				recording = false;
			}
		}
		// Reached when nothing was recording or an exception was caught; flag is never changed, so
		// this returns false.
		return flag;
	}
	
	
	/**
	 * 判断当前视频是否有效
	 */
	private boolean isVideoValid() {
		boolean flag = false;
		if(FileUtils.exists(getVideoPath())) {
			int videoFileLongTime = getVideoDuration();
			if(videoFileLongTime < 1) {
				ToastUtil.showToastRes(R.string.chat_record_video_small);
				deleteFile(getVideoPath());
			} else {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 删除无效视频
	 */
	private void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			if (FileUtils.exists(path)) {
				FileUtils.deleteFile(path);
			}
		}
	}
	
	public String getVideoPath() {
		return videoPath;
	}
	
	/**
	 * getFrameAtTime with no argument picks a frame the retriever chooses, saved as a timestamped
	 * JPEG. The result is "" when no frame comes back, and the retriever is released even if
	 * setDataSource throws.
	 */
	public String getVideoFrame() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
	    	retriever.setDataSource(videoPath);
	    	Bitmap bitmap = retriever.getFrameAtTime();
	    	if(bitmap != null) {
	    		framePath = AppConfig.IMAGE_DIR+"videoFrame_"+DateUtil2.getTimestamp()+".jpg";
	    		FileCopier.saveBitmap(bitmap, framePath);
	    	} else {
	    		framePath = "";
	    	}
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return framePath;
	}
	
	public int getVideoDuration() {
		MediaInfo mediaInfo = MediaInfoUtils.getMediaInfoFromPath(getVideoPath());
		// Whole seconds, truncated: 9,999 ms of wall-clock time gives 9.
		int calResult = (int) (stopTime - startTime) / 1000;
    	// Media metadata is preferred when MediaInfoUtils returns some, divided by 1000 the same
    	// way; the wall-clock value is used only when no metadata is available.
    	int result = mediaInfo == null ? calResult : (int)mediaInfo.getDuration() / 1000;
    	
    	AppLog.info("----getVideoFileLongTime--result:"+result+"---calResult:"+calResult+"--mediaInfo:"+mediaInfo);
		return result;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// On a recorder error the recorder is reset, recording ends and the error is reported.
		if (mr != null) {
			try {
				mr.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The timer is removed so it does not call stopRecording after the reset. The recorder
		// object stays set, so the next start reuses it through reset in initRecorder.
		handler.removeCallbacks(timerTask);
		recording = false;
		callback.onCameraError();
	}
	
	public void releaseRecorder() {
		if (recorder != null) {
			// The error listener is cleared before release so onError is no longer invoked through
			// this recorder.
			recorder.setOnErrorListener(null);
			recorder.release();
			recorder = null;
		}
	}
	
	//全部静音
	public void muteAll(){
		 AudioManager am = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
	     // The system and music streams are muted, and the alarm, DTMF, notification and ring
	     // volumes are set to 0 with flags 0, so no volume UI is shown.
	     am.setStreamMute(AudioManager.STREAM_SYSTEM, true);
	     am.setStreamMute(AudioManager.STREAM_MUSIC, true);
	     am.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0); 
	     am.setStreamVolume(AudioManager.STREAM_DTMF, 0, 0); 
	     am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0); 
	     am.setStreamVolume(AudioManager.STREAM_RING, 0, 0); 
	}
	
	//输出各音频流音量
	public void logStreamVolumes() {
		AudioManager am = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		// Reads each stream's current volume and logs them all in one line.
		int STREAM_SYSTEM = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		int STREAM_MUSIC = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int STREAM_ALARM = am.getStreamVolume(AudioManager.STREAM_ALARM); 
		int STREAM_DTMF = am.getStreamVolume(AudioManager.STREAM_DTMF); 
		int STREAM_NOTIFICATION = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION); 
		int STREAM_RING = am.getStreamVolume(AudioManager.STREAM_RING); 
		
		AppLog.info(tag+"---STREAM_SYSTEM:"+STREAM_SYSTEM+"---STREAM_MUSIC:"+STREAM_MUSIC+"--STREAM_ALARM:"+STREAM_ALARM+"---STREAM_DTMF:"+STREAM_DTMF+"---STREAM_NOTIFICATION:"+STREAM_NOTIFICATION+"---STREAM_RING:"+STREAM_RING);
	}
}
