/*
 * Ties one SurfaceView to camera preview, video recording and looped playback of the recorded
 * clip. When the surface is created, it opens a CameraSession and builds a VideoRecorder on the
 * same holder. startRecording and stopRecording forward to that recorder, and a successful stop
 * plays the new file on the same surface through a MediaPlayer that starts in onPrepared.
 * restartPreview releases the player and hands the surface back to the camera preview. The
 * callback must be set before the surface is created, because the session and the recorder take it
 * at that moment.
 */
package com.dorravex.OAConnect.OCR.video;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;

public class CameraPreview implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
	
	private Activity  activity;
	
	private SurfaceView surfaceView;
	
	private CameraSession cameraManager;
	
    private VideoRecorder recorder;
    
    private String tag = CameraPreview.class.getSimpleName();
    
    private MediaPlayer mediaPlayer;
    
    private boolean playing = false;
    
    private boolean surfaceReady = false;
    
    private SurfaceHolder surfaceHolder;
    
    VideoCallback callback;
    
    public CameraPreview(Activity activity, SurfaceView surfaceView) {
    	this.surfaceView = surfaceView;		
    	this.activity = activity;
	}
    
    //开始录制
    public void startRecording() {
    	recorder.startRecording();
    }
    
    //结束录制
	public void stopRecording(){
		 // Passing false marks a manual stop rather than the time limit; playback starts only when
		 // the recorder reports a valid clip.
		 if(recorder.stopRecording(false)) {
			 initMediaPlayer(recorder.getVideoPath());			
		 }
	}
    
    @Override
	public void surfaceCreated(SurfaceHolder holder) {
    	AppLog.info(tag+"-----surfaceCreated----screenWidth");
    	try {	
    		surfaceReady = true;
    		surfaceHolder = holder;
    		// A new session and recorder are built each time the surface is created; on failure
    		// the view turns black and the error goes to the callback.
    		cameraManager = new CameraSession(activity, holder, callback);
    		cameraManager.openCamera();
    		recorder = new VideoRecorder(activity, cameraManager, holder, callback);
		} catch (Exception e) {
			e.printStackTrace();
			surfaceView.setBackgroundColor(activity.getResources().getColor(R.color.black));
    		callback.onCameraError();
		}
    }
    
    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	AppLog.info(tag+"-----surfaceChanged----");
    	surfaceHolder = holder;
    }
    
    public void initMediaPlayer(String videoPath) {
    	AppLog.info(tag+"----initMediaPlayer--videoPath:"+videoPath);
    	if(mediaPlayer == null) {
    		mediaPlayer = new MediaPlayer();
    	}
    	 // A player that is already playing is left untouched, so a second call while the clip
    	 // loops does nothing.
    	 if (!mediaPlayer.isPlaying()) {  
	        try {
	        	AppLog.info(tag+"----initMediaPlayer--mSurfaceHolder:"+surfaceHolder);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setLooping(true);
				mediaPlayer.setDataSource(videoPath);
				// prepareAsync returns at once, and playback begins later in onPrepared, not here.
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(this);
			} catch (Exception e) {
				e.printStackTrace();
				callback.onPlaybackError();
			}
         }
    }
    
    /**
     * 重新打开照相
     */
    public void restartPreview() {
    	try {
    		releaseMediaPlayer();
    		cameraManager.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCameraError();
		}
    	
    }
    
    //释放播放器
	public void releaseMediaPlayer() {
		if (mediaPlayer != null) {				
			try {
				// An IllegalStateException from stop is caught so that the display is still
				// detached and the player is released.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.setDisplay(null);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

    @Override
	public void surfaceDestroyed(SurfaceHolder holder) {
    	AppLog.info(tag+"-----surfaceDestroyed----");
    	surfaceReady = false;
    }
    
    /**
     * Tears down in order: player, surface callback, recorder, then camera. recorder and
     * cameraManager are only assigned in surfaceCreated, so that must have run first.
     */
    public void release() {
    	releaseMediaPlayer();
    	if(surfaceReady && surfaceHolder != null) {
        	surfaceHolder.removeCallback(this);
        }
    	recorder.releaseRecorder();
    	cameraManager.releaseCamera();
    	surfaceView = null;
    	surfaceHolder = null;
    	surfaceReady = false;
    }
    
    public void toggleZoom() {
    	cameraManager.toggleZoom();
    }
    
    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }
    
    public boolean isSurfaceReady(){
    	return surfaceReady;
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
    	if(mp != null) {
    		mp.start();
    	}
    }
  
}
