/*
 * Works out and applies camera settings for the scanner. initFromCameraParameters must run first,
 * because it stores the screen size and the chosen preview size. setDesiredCameraParameters reads
 * both of those sizes and applies the preview size along with focus, torch and display
 * orientation. The torch helpers read or change the flash mode of an open camera, skipping any
 * mode the device does not list.
 */
package com.dorravex.OAConnect.OCR.Camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Chooses the preview size, focus and torch settings of the scanning camera.
 */
@SuppressWarnings("deprecation")
public final class CameraConfig {

  private final Context context;
  private Point screenResolution;
  private Point cameraResolution;

  public CameraConfig(Context context) {
    this.context = context;
  }

  /**
   * Reads the screen size and picks the preview size closest to the screen's aspect ratio.
   */
  public void initFromCameraParameters(Camera camera) {
    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = manager.getDefaultDisplay();
    screenResolution = new Point();
    display.getSize(screenResolution);
    cameraResolution = findBestPreviewSize(camera.getParameters(), screenResolution);
  }

  /**
   * safeMode leaves out continuous-picture focus and the torch; CameraControl retries with it when
   * the full settings throw.
   */
  public void setDesiredCameraParameters(Camera camera, boolean safeMode) {
    Camera.Parameters parameters = camera.getParameters();
    List<String> focusModes = parameters.getSupportedFocusModes();
    if (focusModes != null) {
      // Continuous focus is preferred and auto is the fallback; if neither is listed, the camera
      // keeps its current focus mode.
      if (!safeMode && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      }
    }
    if (!safeMode) {
      // Only the ON preference lights the torch at setup; AUTO and OFF both set the flash off
      // here.
      doSetTorch(parameters, FrontLightMode.readPref() == FrontLightMode.ON);
    }
    parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
    camera.setParameters(parameters);
    // A portrait screen gets the landscape preview turned 90 degrees; a landscape screen keeps the
    // default orientation.
    if (screenResolution.y > screenResolution.x) {
      camera.setDisplayOrientation(90);
    }
  }

  public Point getScreenResolution() {
    return screenResolution;
  }

  public Point getCameraResolution() {
    return cameraResolution;
  }

  public boolean getTorchState(Camera camera) {
    if (camera != null) {
      String flashMode = camera.getParameters().getFlashMode();
      // ON and TORCH both count as lit; any other mode, or a null camera, reads as off.
      return Camera.Parameters.FLASH_MODE_ON.equals(flashMode) || Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode);
    }
    return false;
  }

  public void setTorch(Camera camera, boolean on) {
    Camera.Parameters parameters = camera.getParameters();
    doSetTorch(parameters, on);
    camera.setParameters(parameters);
  }

  private static void doSetTorch(Camera.Parameters parameters, boolean on) {
    List<String> flashModes = parameters.getSupportedFlashModes();
    String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
    // A mode the device does not list is skipped silently, so on a camera without a flash nothing
    // changes.
    if (flashModes != null && flashModes.contains(mode)) {
      parameters.setFlashMode(mode);
    }
  }

  /**
   * The preview size whose long/short ratio is nearest the screen's; the larger one on a tie.
   */
  private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
    // Ratios are long side over short side, so a portrait screen and a landscape preview compare
    // directly. Example: a 1080x1920 screen gives 1.778; a 1280x720 preview also gives 1.778 (diff
    // 0) and beats 640x480 at 1.333 (diff 0.444).
    float screenRatio = (float) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
    Camera.Size best = null;
    float bestDiff = Float.MAX_VALUE;
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    if (sizes != null) {
      for (Camera.Size size : sizes) {
        float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
        float diff = Math.abs(ratio - screenRatio);
        // A size wins if its diff is more than 0.01 below the best, or within 0.01 of it with more
        // pixels. For example, 1920x1080 replaces 1280x720 when both match the screen exactly.
        if (best == null || diff < bestDiff - 0.01f
            || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
          best = size;
          bestDiff = diff;
        }
      }
    }
    if (best == null) {
      // If no sizes are listed, the camera's current preview size is kept.
      best = parameters.getPreviewSize();
    }
    return new Point(best.width, best.height);
  }

}
