/*
 * Switches the camera torch from ambient light readings. start registers this listener with the
 * light sensor only when the front-light preference is AUTO and the device reports a light sensor.
 * onSensorChanged then turns the torch on at or below 45 lux and off at or above 450 lux, and stop
 * unregisters the listener and drops the camera control.
 */
package com.dorravex.OAConnect.OCR.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dorravex.OAConnect.OCR.Camera.FrontLightMode;
import com.dorravex.OAConnect.OCR.Camera.CameraControl;

/**
 * 监听环境亮度变化
 */
public final class AmbientLightListener implements SensorEventListener {

  /**
   * The gap between the two thresholds is a dead band, so readings hovering around one value do
   * not keep flipping the torch.
   */
  private static final float LOW_LUX_THRESHOLD = 45.0f;
  private static final float HIGH_LUX_THRESHOLD = 450.0f;

  private final Context context;
  private CameraControl cameraManager;
  private Sensor lightSensor;

  public AmbientLightListener(Context context) {
    this.context = context;
  }

  public void start(CameraControl cameraManager) {
    this.cameraManager = cameraManager;
    if (FrontLightMode.readPref() == FrontLightMode.AUTO) {
      SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
      if (lightSensor != null) {
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
      }
    }
  }

  /**
   * Does nothing unless start actually registered a sensor.
   */
  public void stop() {
    if (lightSensor != null) {
      SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      sensorManager.unregisterListener(this);
      cameraManager = null;
      lightSensor = null;
    }
  }

  @Override
  public void onSensorChanged(SensorEvent sensorEvent) {
    float ambientLightLux = sensorEvent.values[0];
    if (cameraManager != null) {
      // A reading of 100 lux matches neither branch, so the torch keeps whatever state it last
      // had.
      if (ambientLightLux <= LOW_LUX_THRESHOLD) {
        cameraManager.setTorch(true);
      } else if (ambientLightLux >= HIGH_LUX_THRESHOLD) {
        cameraManager.setTorch(false);
      }
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {
    // do nothing
  }

}
