/*
 * Draws an EditText as ruled paper. It fills paperColor, then draws grey rules one line height
 * apart, enough to fill the view even when there is little text. The text is drawn on top with its
 * left padding taken from margin.
 */
package com.zallato.reader.view.book.highlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

public class LinedEditText extends EditText {
	private Paint linePaint;

	private int paperColor;
	private float margin;

	@SuppressLint("NewApi")
	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Removing the default background keeps the framework's underline from overlapping the
		// rules.
		setBackgroundDrawable(null);
		
		setGravity(Gravity.TOP);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#FF7F7F7F"));
	}
 
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(paperColor);
		int count = getLineCount();
	 
		// Example: height 300 and line height 40 give 300/40+1 = 8 rules, unless the text already
		// has more lines.
		if(getHeight()/getLineHeight()+1 > count) 
			count = getHeight()/getLineHeight()+1;

		// The first rule sits one line height below the top compound padding. Each rule is drawn 1
		// px above its baseline.
		int baseline = getCompoundPaddingTop();
		int lineHeight = getLineHeight();
		
		for (int i = 0; i < count; i++) {
 
			baseline = baseline + lineHeight;
 
			canvas.drawLine(0, baseline - 1, getRight() -1, baseline - 1, linePaint);
			
			canvas.save();
		}
 
		
		// The padding is reapplied on every draw, as margin + 10.
		setPadding((int) margin+10, 0, 0, 0);
		super.onDraw(canvas);
		canvas.restore();
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public void setLinePaint(Paint linePaint) {
		this.linePaint = linePaint;
	}
 
	public float getMargin() {
		return margin;
	}
 
	public void setMargin(float margin) {
		this.margin = margin;
	}
 
	public int getPaperColor() {
		return paperColor;
	}

	public void setPaperColor(int paperColor) {
		this.paperColor = paperColor;
	}

}
