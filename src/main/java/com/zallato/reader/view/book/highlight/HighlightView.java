/*
 * Draws a translucent rectangle over a highlighted text run. The constructor scales the start and
 * end page points by scale and extends the bottom by the line height. It stores the box in rect
 * and mirrors it in the public edge fields for hit testing by callers.
 */
package com.zallato.reader.view.book.highlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("WrongCall")
public class HighlightView extends View {

	private Paint mPaint;
	private Canvas mCanvas;
	private RectF rect;
	
    public float left  = 0; 
    public float top   = 0; 
    public float right = 0; 
    public float bottom = 0;
    
    public float width;
    public float height;
    public String id;
    public String color;
    
    public HighlightView(Context context, float[] start, float[] end, String color, float[] wh, float scale) {

		super(context);
	    
		setFocusable(false);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		width  = wh[0];
		height = wh[1];
		this.color = color;
		
		mPaint = new Paint();
		setPaint(this.color);
		
		rect = new RectF();
		// Example: start (10,20), end (110,20), height 12 and scale 2 give the rect 20, 40, 220,
		// 64.
		rect.left = start[0] * scale;
		rect.top =  start[1] * scale;
		rect.right = end[0] * scale;
		rect.bottom = (end[1] + height) * scale;
		
		left   = rect.left;
		top    = rect.top;
		right  = rect.right ;
		bottom = rect.bottom;
	}
    
	/**
	 * Parses an "r,g,b" string. A string with no comma falls back to white. The alpha is set after
	 * the colour because setColor replaces the alpha byte too.
	 */
	public void setPaint(String color) {

		 String[] colors = new String[] {"255","255","255"};
		
	    if (color.contains(","))
	       colors = color.split(",");

		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.rgb(Integer.valueOf(colors[0]), Integer
				.valueOf(colors[1]), Integer.valueOf(colors[2])));
		mPaint.setAlpha(50);
		super.onDraw(mCanvas);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The canvas is kept so setPaint can reuse it.
		this.mCanvas = canvas;
		mCanvas.drawRect(rect, mPaint);

	}
}
