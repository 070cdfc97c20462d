/*
 * Reads and writes the app's settings in one private SharedPreferences file; each getInstance call
 * makes a new wrapper, but all of them use the same named file.
 */
package com.dorrivan.enjoyphoto;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreferencesManagement {
	public static final String PREFS_NAME = "enjoyphoto_settings";
	private final SharedPreferences prefs;

	private PreferencesManagement(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	public static PreferencesManagement getInstance(Context context) {
		return new PreferencesManagement(context);
	}
	/** The stored value, or null when none is stored. */
	public String getStringValue(String key) {
		return prefs.getString(key, null);
	}
	public void putStringValue(String key, String value) {
		// commit writes synchronously and blocks the caller until the file is saved; every put is
		// its own commit, so several puts mean several writes.
		prefs.edit().putString(key, value).commit();
	}
	public void putIntValue(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
	public void putBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
