package com.zallato.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Cover image view; it skips drawing a bitmap that the store or shelf has already recycled.
 */
public class ReaderImageView extends ImageView {

	public ReaderImageView(Context context) {
		super(context);
	}

	public ReaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			// Drawing a recycled bitmap throws, so this frame draws no drawable at all. View.draw
			// has already drawn the background.
			if (b != null && b.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}
}
