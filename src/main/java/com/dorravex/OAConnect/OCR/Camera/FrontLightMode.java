package com.dorravex.OAConnect.OCR.Camera;

import com.dorravex.OAConnect.Util.PrefUtil;

/**
 * Torch setting of the scanner: always on, by ambient light, or off.
 */
public enum FrontLightMode {

  ON,
  AUTO,
  OFF;

  private static final String PREF_KEY = "front_light_mode";

  public static FrontLightMode readPref() {
    String value = PrefUtil.getString(PREF_KEY, OFF.name());
    for (FrontLightMode mode : values()) {
      if (mode.name().equals(value)) {
        return mode;
      }
    }
    return OFF;
  }

}
