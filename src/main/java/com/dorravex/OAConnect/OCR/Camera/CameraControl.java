/*
 * Wraps the single scanner camera and keeps its open and preview state. Most methods are
 * synchronized because the activity calls them from both the main thread and its decode thread.
 * openDriver opens and configures the camera, startPreview starts frames, and requestPreviewFrame
 * hands one frame at a time to a handler; stopPreview and closeDriver undo these in that order.
 * The framing rectangles are computed lazily from CameraConfig's sizes and cached until
 * closeDriver clears them, and buildLuminanceSource crops a frame to the preview rectangle for
 * decoding.
 */
package com.dorravex.OAConnect.OCR.Camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the back camera of the scanner: preview, torch, single preview frames for the decoder and
 * the square frame the user aims with.
 */
@SuppressWarnings("deprecation")
public final class CameraControl {

  private final CameraConfig configManager;
  private Camera camera;
  /**
   * Set once the screen and preview sizes have been chosen. closeDriver does not reset it, so a
   * reopened camera reuses the same sizes.
   */
  private boolean initialized;
  private boolean previewing;
  private Rect framingRect;
  private Rect framingRectInPreview;

  public CameraControl(Context context) {
    this.configManager = new CameraConfig(context);
  }

  public synchronized void openDriver(SurfaceHolder holder) throws IOException {
    // An already open camera is reused, and only its preview surface is set again.
    Camera theCamera = camera;
    if (theCamera == null) {
      try {
        theCamera = Camera.open();
      } catch (RuntimeException e) {
        // Camera.open throws a RuntimeException when the camera is in use or disabled; callers see
        // it as an IOException instead.
        throw new IOException("camera not available", e);
      }
      // Camera.open returns null on a device with no back-facing camera.
      if (theCamera == null) {
        throw new IOException("no back camera");
      }
      camera = theCamera;
    }
    theCamera.setPreviewDisplay(holder);
    if (!initialized) {
      initialized = true;
      configManager.initFromCameraParameters(theCamera);
    }
    try {
      // If the full settings are refused, a second try in safe mode leaves out continuous focus
      // and the torch; a failure there propagates to the caller.
      configManager.setDesiredCameraParameters(theCamera, false);
    } catch (RuntimeException e) {
      configManager.setDesiredCameraParameters(theCamera, true);
    }
  }

  public synchronized boolean isOpen() {
    return camera != null;
  }

  public synchronized void closeDriver() {
    if (camera != null) {
      // The cached rectangles are dropped with the camera and recomputed after the next open.
      camera.release();
      camera = null;
      framingRect = null;
      framingRectInPreview = null;
    }
  }

  public synchronized void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public synchronized void stopPreview() {
    if (camera != null && previewing) {
      // Clearing the one-shot callback first keeps a pending frame request from reaching its
      // handler once preview stops.
      camera.setOneShotPreviewCallback(null);
      camera.stopPreview();
      previewing = false;
    }
  }

  public synchronized void setTorch(boolean on) {
    // The flash is changed only when the wanted state differs from the current one.
    if (camera != null && on != configManager.getTorchState(camera)) {
      configManager.setTorch(camera, on);
    }
  }

  /**
   * Delivers the next preview frame to handler as message what, with arg1/arg2 the frame's width
   * and height and obj the YUV bytes.
   */
  public synchronized void requestPreviewFrame(final Handler handler, final int what) {
    if (camera != null && previewing) {
      // One-shot: each call yields at most one frame, so the consumer must ask again for the next
      // one. CaptureActivity does this after every failed decode.
      camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
          Point size = configManager.getCameraResolution();
          // The frame is dropped if there is no handler or the sizes are not yet known. The width
          // and height sent are the chosen preview size, not read from the frame.
          if (handler != null && size != null) {
            handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
          }
        }
      });
    }
  }

  /**
   * The aiming square in screen coordinates, centered, 5/8 of the shorter side.
   */
  public synchronized Rect getFramingRect() {
    if (framingRect == null) {
      Point screen = configManager.getScreenResolution();
      if (screen == null) {
        return null;
      }
      // Example: a 1080x1920 screen gives side 675, left 202 and top 622, so the square is
      // (202,622)-(877,1297).
      int side = Math.min(screen.x, screen.y) * 5 / 8;
      int left = (screen.x - side) / 2;
      int top = (screen.y - side) / 2;
      framingRect = new Rect(left, top, left + side, top + side);
    }
    return framingRect;
  }

  /**
   * The aiming square in preview-frame coordinates; a portrait screen shows the landscape frame
   * turned by 90 degrees.
   */
  public synchronized Rect getFramingRectInPreview() {
    if (framingRectInPreview == null) {
      Rect frame = getFramingRect();
      Point camera = configManager.getCameraResolution();
      Point screen = configManager.getScreenResolution();
      if (frame == null || camera == null || screen == null) {
        return null;
      }
      // In portrait, screen x runs along preview y and screen y along preview x, so top and bottom
      // scale by camera.x/screen.y and left and right by camera.y/screen.x. Example: the square
      // above, with a 1920x1080 preview on a 1080x1920 screen, becomes (622,202)-(1297,877).
      if (screen.y > screen.x) {
        framingRectInPreview = new Rect(frame.top * camera.x / screen.y, frame.left * camera.y / screen.x,
            frame.bottom * camera.x / screen.y, frame.right * camera.y / screen.x);
      } else {
        framingRectInPreview = new Rect(frame.left * camera.x / screen.x, frame.top * camera.y / screen.y,
            frame.right * camera.x / screen.x, frame.bottom * camera.y / screen.y);
      }
    }
    return framingRectInPreview;
  }

  public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    Rect rect = getFramingRectInPreview();
    if (rect == null) {
      // With no rectangle the whole frame is decoded; the final false leaves the image unmirrored.
      return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
  }

}
