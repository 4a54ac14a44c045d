package com.zallato.reader;

import android.os.Environment;

import com.zallato.reader.infrastructure.App;

import org.robolectric.shadows.ShadowEnvironment;

/** The app on a device whose SD card is mounted, as the app expects. */
public class TestApp extends App {
	@Override
	public void onCreate() {
		// This must come before super.onCreate(), so the app already sees the card mounted as it
		// starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
