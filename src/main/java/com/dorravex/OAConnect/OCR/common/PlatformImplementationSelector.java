package com.dorravex.OAConnect.OCR.common;

import android.os.Build;

import java.util.Map;
import java.util.TreeMap;

/**
 * Picks the implementation registered for the highest API level the device has, falling back to a
 * default when there is none or it cannot be created.
 */
public abstract class PlatformImplementationSelector<T> {

  private final Class<T> iface;
  private final T fallback;
  private final TreeMap<Integer, String> implementations = new TreeMap<Integer, String>();

  protected PlatformImplementationSelector(Class<T> iface, T fallback) {
    this.iface = iface;
    this.fallback = fallback;
  }

  protected void addImplementation(int minApi, String className) {
    implementations.put(minApi, className);
  }

  public T build() {
    Map.Entry<Integer, String> entry = implementations.floorEntry(Build.VERSION.SDK_INT);
    if (entry != null) {
      try {
        return Class.forName(entry.getValue()).asSubclass(iface).getConstructor().newInstance();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return fallback;
  }

}
