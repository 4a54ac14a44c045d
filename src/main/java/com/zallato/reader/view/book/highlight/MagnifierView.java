/*
 * Draws a label box: a white rounded rectangle 120x35 design units times scale, a grey 4 px
 * border, and bold grey text centred in it. Every draw recomputes everything from the text and
 * scale given at construction.
 */
package com.zallato.reader.view.book.highlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class MagnifierView extends View {

	private static final int CORNER_RADIUS = 8;
	private float scale;
	private RectF bgRect;
	private Paint mPaint;
	private String text;
	
	public MagnifierView(Context context, String text, float s_scale) {
		super(context);
		
		this.text = text;
		this.scale = s_scale;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		
		// Example: a scale of 2 gives a 240x70 px box.
		bgRect = new RectF(0, 0, 120f * scale, scale * 35f);
        
		// CORNER_RADIUS is not scaled, so corners stay 8 px whatever the scale.
		canvas.drawRoundRect(bgRect, CORNER_RADIUS, CORNER_RADIUS, mPaint);

		// draw color border
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(Color.parseColor("#FF7F7F7F"));
		bgRect = new RectF(0, 0, 120f * scale, scale * 35f);
		canvas.drawRoundRect(bgRect, CORNER_RADIUS, CORNER_RADIUS, mPaint);
		
		// draw text
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// The text size and the baseline y are both 23·scale.
		mPaint.setTextSize(23f*scale);
		mPaint.setStrokeWidth(3);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setColor(Color.parseColor("#FF7F7F7F"));
       
        // The text is centered on the box's middle, x 60 design units.
        canvas.drawText(text, 60f * scale, scale * 23f, mPaint);
		super.onDraw(canvas);
	}
}
