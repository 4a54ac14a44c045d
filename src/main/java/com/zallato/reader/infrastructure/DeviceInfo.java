/*
 * Gives the process one device id: initialize prefers the system ANDROID_ID, falls back to an id
 * kept in private preferences, and only when both are missing creates a random UUID and saves it,
 * so later launches reuse it. getDeviceId just reads the static field and returns null until
 * initialize has run.
 */
package com.zallato.reader.infrastructure;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Holds a stable id of this device: Settings.Secure.ANDROID_ID, or else a generated id kept in
 * SharedPreferences.
 */
public class DeviceInfo {

	private static final String PREFS_NAME = "device_info";
	private static final String KEY_DEVICE_ID = "deviceId";

	private static String deviceId;

	public static void initialize(Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			deviceId = prefs.getString(KEY_DEVICE_ID, null);
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
			}
		}
	}

	public static String getDeviceId() {
		return deviceId;
	}
}
