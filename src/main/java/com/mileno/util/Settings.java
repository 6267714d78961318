/*
 * Wraps one SharedPreferences file named settings behind a lazily built shared instance, so every
 * screen reads and writes the same values. The puts use apply, so a new value reaches the
 * in-memory preferences at once and the disk later.
 */
package com.mileno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, shared by every screen and kept in SharedPreferences, so a value stored on
 * the settings screen is read by the particle screen and survives a restart.
 */
public final class Settings {

  private static Settings instance;

  private final Context context;
  private final SharedPreferences preferences;

  private Settings(Context context) {
    this.context = context;
    preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  /**
   * Synchronized so that two threads cannot each build their own instance.
   */
  public static synchronized Settings getInstance(Context context) {
    // Holding the application context, not the caller's, keeps no activity alive through the
    // static field.
    Context application = context.getApplicationContext();
    // When a different application context arrives, the instance is replaced, so the held
    // preferences always belong to the current application.
    if (instance == null || instance.context != application)
      instance = new Settings(application);
    return instance;
  }

  public int getInt(String key, int defaultValue) {
    return preferences.getInt(key, defaultValue);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  public void putInt(String key, int value) {
    preferences.edit().putInt(key, value).apply();
  }

  public void putBoolean(String key, boolean value) {
    preferences.edit().putBoolean(key, value).apply();
  }
}
