package com.zallato.reader.view.library;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallato.reader.infrastructure.CheckNetworkState;
import com.zallato.reader.infrastructure.ModelManager;

/**
 * Connectivity changes: when the network turns to mobile while a book downloads, DialogActivity
 * asks whether to go on (or pauses the download when nobody can answer).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String type = CheckNetworkState.getInstance().getNetworkType(context);
		if (type.equals("mobile") && ModelManager.getInstance().isHasDownloadingBook()) {
			KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// getMyMemoryState fills in this process's importance; it is read below to tell
			// whether the app is in the foreground.
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
			ActivityManager.getMyMemoryState(process);
			Intent dialog = new Intent(context, DialogActivity.class);
			// Needed because this starts an activity from a receiver context, not an Activity.
			dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialog.putExtra("networkType", type);
			// These extras tell DialogActivity whether someone can answer it.
			dialog.putExtra("isScreenLocked", keyguard.isKeyguardLocked());
			dialog.putExtra("isOnForeground", process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
			context.startActivity(dialog);
		}
	}
}
