/*
 * Inflates the toast layout, puts the message in its text view, and shows it as a short toast with
 * that custom view; each call builds a new toast.
 */
package com.zallato.reader.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.reader.R;

/**
 * Short toast drawn with the app's own toast layout.
 */
public class ToastView {

	public static void show(Context ctx, String msg) {
		// Inflated with no parent because the toast, not a view tree, holds the layout.
		View layout = LayoutInflater.from(ctx).inflate(R.layout.toast_layout, null);
		((TextView) layout.findViewById(R.id.toast_layout_text)).setText(msg);
		Toast toast = new Toast(ctx);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
