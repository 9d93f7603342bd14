/*
 * Receives camera errors, playback errors and finished recordings from the video classes.
 */
package com.dorravex.OAConnect.OCR.video;

public interface VideoCallback {
	
	void onCameraError();	//摄像头异常回调
	
	void onPlaybackError(); //播放错误回调
	
	void onRecordingStopped(String filePath, long time, boolean maxTime);	//录制完成回调
	
}
