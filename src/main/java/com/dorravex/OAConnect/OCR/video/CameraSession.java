/*
 * Owns the back camera for video. openCamera sets continuous-video focus when supported, portrait
 * orientation, a preview size matched to the screen's aspect ratio and a display rotation, then
 * starts the preview on the holder given at construction. previewWidth and previewHeight end up
 * holding the chosen video size when the camera lists video sizes, which may differ from the
 * preview size set on the parameters. savedZoom records the zoom at open time so toggleZoom can
 * switch between it and one step above. isVideoSizeSupported reads the parameters kept by
 * openCamera, so openCamera must run first.
 */
package com.dorravex.OAConnect.OCR.video;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dorravex.OAConnect.OCR.Camera.CameraConfig;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.AppLog;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSession {
	private Camera camera;
	
	public SurfaceHolder surfaceHolder;
	
	private Camera.Parameters cameraParams;
	
	private CameraConfig cameraConfig;
	
	public int previewWidth;
	
	public int previewHeight;

	public Activity activity;

	private int savedZoom;
	
	private int displayRotation;
	
	public String tag = CameraSession.class.getSimpleName();
	
	public VideoCallback callback;
	
	public  CameraSession(Activity context, SurfaceHolder mSurfaceHolder, VideoCallback callback) {
		this.activity = context;
		this.surfaceHolder = mSurfaceHolder;
		this.callback = callback;
	}
	
	public void openCamera() {
		try {
			if(camera == null) {
				// An already open camera is reused, so calling openCamera again only reconfigures
				// it and restarts the preview.
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			}
			cameraParams = camera.getParameters();
			setFocusMode(cameraParams);
			cameraParams.set("orientation", "portrait");
			setupPreviewSize(cameraParams);			
			savedZoom = cameraParams.getZoom();
			
			camera.setParameters(cameraParams);
			displayRotation = getDisplayOrientation(activity, 0);
			camera.setDisplayOrientation(displayRotation);
			startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCameraError();
		}
		
	}
	
	public void startPreview() {
		if(camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
				callback.onCameraError();
			}
		}
	}
	
	private void setupPreviewSize(Camera.Parameters params) {
		if(camera != null) {
			List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
			// Sorting widest first means that when two sizes are equally close in aspect ratio,
			// the wider one wins, since the loop only replaces best on a strictly smaller
			// difference.
			Collections.sort(previewSizes, new Comparator<Object>() {
				@Override
				public int compare(Object o, Object o1) {
					return compareSizes((Camera.Size) o, (Camera.Size) o1);
				}

				public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
					return lhs.width > rhs.width ? -1 : (lhs.width == rhs.width ? 0 : 1);
				}
			});

			float minDiff = 100;
	        float ratio = getScreenRatio();
	        Camera.Size best = null;

	        for (Camera.Size s : previewSizes) {
	            // Each size is compared as height over width against screen width over height. For
	            // a 1080x1920 screen the ratio is 0.5625: 1920x1080 gives difference 0, and
	            // 640x480 gives 0.75 - 0.5625 = 0.1875.
	            float tmp = Math.abs((float) s.height / s.width - ratio);
	            if (tmp < minDiff) {
	                minDiff = tmp;
	                best = s;
	            }
	        }
	        
	        AppLog.info(tag+"----best.width:"+best.width+"----best.height:"+best.height+"--ratio:"+ratio);
	        params.setPreviewSize(best.width, best.height);
	        previewWidth = best.width;
	        previewHeight = best.height;
	        // The video size is chosen after the preview size because it first looks for a video
	        // size equal to that preview size.
	        setupVideoSize(params);
		}
    }
	
	private float getScreenRatio(){
		float screenWidth = DensityUtil.getScreenWidth();
		float screenHeight = DensityUtil.getScreenHeight();
		float ratio = screenWidth/screenHeight;
		return ratio;
	}
	
	/**
	 * 设置聚焦
	 */
	private void setFocusMode(Camera.Parameters params) {
		List<String> supportedFocusModes = params.getSupportedFocusModes();
        if (supportedFocusModes != null && !supportedFocusModes.isEmpty()) {
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }
	}
	
	private void setupVideoSize(Camera.Parameters params) {
		if(camera != null) {
			List<Camera.Size> previewSizes = params.getSupportedVideoSizes();
			if (params.getSupportedVideoSizes() != null && params.getSupportedVideoSizes().size() != 0) {
				Collections.sort(previewSizes, new Comparator<Object>() {
					@Override
					public int compare(Object o, Object o1) {
						return compareSizes((Camera.Size) o, (Camera.Size) o1);
					}

					public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
						return lhs.width > rhs.width ? -1 : (lhs.width == rhs.width ? 0 : 1);
					}
				});

				float minDiff = 100;
		        float ratio = getScreenRatio();
		        Camera.Size best = null;
		        for (Camera.Size s : previewSizes) {
		            // An exact match with the chosen preview size is taken at once; otherwise the
		            // closest aspect ratio is kept, with ties going to the wider size because of
		            // the sort.
		            if (s.width == previewWidth && s.height == previewHeight) {
		                best = s;
		                break;
		            } else {
		                float tmp = Math.abs((((float) s.height / (float) s.width)) - ratio);
		                if (tmp < minDiff) {
		                    minDiff = tmp;
		                    best = s;
		                }
		            }
		        }
		        previewWidth = best.width;
		        previewHeight = best.height;
			}
		}
    }
	
	/**
	 * Example: a back camera with sensor orientation 90 and the display at ROTATION_0 gives (90 -
	 * 0 + 360) % 360 = 90. A front camera with orientation 270 at ROTATION_90 gives (270 + 90) %
	 * 360 = 0, then (360 - 0) % 360 = 0.
	 */
	public int getDisplayOrientation(Activity activity, int cameraId) {
		int result;  
        Camera.CameraInfo info = new Camera.CameraInfo();  
        Camera.getCameraInfo(cameraId, info);  
        int rotation = activity.getWindowManager().getDefaultDisplay()  
                .getRotation();  
        int degrees = 0;  
        switch (rotation) {  
        case Surface.ROTATION_0:  
            degrees = 0;  
            break;  
        case Surface.ROTATION_90:  
            degrees = 90;  
            break;  
        case Surface.ROTATION_180:  
            degrees = 180;  
            break;  
        case Surface.ROTATION_270:  
            degrees = 270;  
            break;  
        }  
        
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {  
            result = (info.orientation + degrees) % 360;  
            // The front camera image is mirrored, so the angle is turned the other way.
            result = (360 - result) % 360; // compensate the mirror  
        } else {  
            result = (info.orientation - degrees + 360) % 360;  
        }  
        return result;  
    }
	
	/**
	 * 释放摄像头
	 */
	public void releaseCamera() {
		try {
			if (camera != null) {	
	            camera.setPreviewDisplay(null);
	            camera.stopPreview();
	            camera.release();
	            // Clearing the field after release lets a later openCamera or getCamera open a
	            // fresh camera instead of reusing the released one.
	            camera = null;
	            AppLog.info(tag+"----camera--release--"+camera);
	        }
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	
	public void toggleZoom() {
		try {
			if(camera == null) {
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			}
			Camera.Parameters parameters = camera.getParameters();  
	        int maxZoom = parameters.getMaxZoom();
	        int currentZoom = parameters.getZoom();
	        
	        if (parameters.isZoomSupported()) {
	        	// Example: with savedZoom 0 and maxZoom 30, the first call zooms to 3 and the next
	        	// returns to 0. Any other current zoom matches neither branch and stays as it is.
	        	if(savedZoom == currentZoom) {
	        		parameters.setZoom(savedZoom + maxZoom/10);
	        	} else if(currentZoom == savedZoom + maxZoom/10){
	        		parameters.setZoom(savedZoom);
	        	}
	        	camera.setParameters(parameters);
	        }
			 
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCameraError();
		}
	}
	
	/**
	 * 获取摄像头实例对象
	 */
	public Camera getCamera(){
		if(camera == null) {
			// On first use this opens and configures the camera through openCamera, which also
			// starts the preview.
			openCamera();
		}
		return camera;
	}
	
	/**
	 * 判断是否支持录制视频尺寸
	 */
	public boolean isVideoSizeSupported(int previewWidth,int previewHeight){
		boolean flag = false;
		List<Camera.Size> VideoSizes = cameraParams.getSupportedVideoSizes();
		if (cameraParams.getSupportedVideoSizes() != null && cameraParams.getSupportedVideoSizes().size() != 0) {
			for (Camera.Size s : VideoSizes) { 
				AppLog.info("-----setVideoSize---s.width:"+s.width+"----s.height:"+s.height);
				// Only an exact width and height match counts; a size with the same ratio but
				// other dimensions returns false.
				if(s.height == previewHeight && s.width == previewWidth) {
					flag = true;
					break;
				}
	        }
		}

		return flag; 
	}	

}
