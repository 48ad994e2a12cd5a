/*
 * Keeps two running counters in the default SharedPreferences: onResume adds one to sessions and
 * onImageSaved adds one to saved_images.
 */
package com.belbera.cut.paste.photo.effect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Counts the app's sessions and saved images in its default SharedPreferences.
 */
public class SessionHelper {

	private final SharedPreferences preferences;

	public SessionHelper(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void onResume() {
		increment("sessions");
	}

	public void onImageSaved() {
		increment("saved_images");
	}

	private void increment(String key) {
		// Reads, adds one and writes back. A key never written starts from 0, so the first call
		// stores 1, and apply writes to disk in the background.
		preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
	}
}
