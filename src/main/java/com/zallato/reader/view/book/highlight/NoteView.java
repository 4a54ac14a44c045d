/*
 * Draws a note popup's background: a rounded rectangle tinted by the note's colour tag, with a
 * grey border and a triangular pointer on the top or bottom edge. The constructor resolves the
 * colour through getNoteViewColorByTag, clamps the pointer x, and calls setConfigs to choose the
 * edge from the touch point; onDraw renders the result. tochEndPoint, left and isBottom are
 * static, so every new NoteView overwrites them for all instances.
 */
package com.zallato.reader.view.book.highlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.zallato.reader.view.book.QPPDFPageView;

@SuppressLint("DrawAllocation")
public class NoteView extends View {
	/**
	 * These sizes are raw pixels and are not scaled.
	 */
	public static final int noteHight = 240;        
	public static final int noteWidth = 340;

	/**
	 * This value is both the corner radius and the lower clamp for left.
	 */
	private static final int value = 20;

	private String color;

	public static int[] tochEndPoint;
	public static int left;

	public float startX;
	public float startY;
	public float endX;
	public float endY;

	private RectF bgRect;

	private Paint mPaint;
	private Paint mPaint2;

	private Path mPath;

	public String[] colors = new String[] { "255", "255", "255" };

	public static boolean isBottom = false;

	public NoteView(Context context, int[] position, int tag, int _left) {
		super(context);

		color = HighlightColor.getNoteViewColorByTag(tag);
		if (color.contains(","))
			colors = color.split(",");
		tochEndPoint = position;
		left = _left;

		// left is clamped to 20..280. Example: 5 becomes 20 and 300 becomes 280. With the pointer
		// base 40 wide, its right end stays at 320 or less, inside the 340-wide box.
		if (left < value + 0)
		{
			left = value + 0;
		} else if (left > (noteWidth - 60))
		{
			left = (noteWidth - 60);
		}

		setConfigs();
	}

	private void setConfigs() {
		// A touch in the lower half puts the pointer below (the rect spans y 5..220). Otherwise
		// the pointer goes above and the rect spans y 25..240.
		if ((QPPDFPageView.deviceHeight - tochEndPoint[1]*QPPDFPageView.scale) <= QPPDFPageView.deviceHeight / 2.0f) 
		{
			isBottom = true;
			startX = 5;
			startY = 5;
			endX = noteWidth;
			endY = noteHight - 20;
		} else 
		{
			isBottom = false;
			startX = 5;
			startY = 25;
			endX = noteWidth;
			endY = noteHight;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint2.setAntiAlias(true);
		mPaint2.setAlpha(50);
		mPaint2.setColor(Color.rgb(Integer.valueOf(colors[0]),
				Integer.valueOf(colors[1]), Integer.valueOf(colors[2])));
		bgRect = new RectF(startX, startY, endX, endY);
		canvas.drawRoundRect(bgRect, value, value, mPaint2);

		// draw color border
		mPaint2 = new Paint();
		mPaint2.setAntiAlias(true);
		mPaint2.setStyle(Paint.Style.STROKE);
		mPaint2.setStrokeWidth(2);
		mPaint2.setColor(Color.parseColor("#FF7F7F7F"));
		canvas.drawRoundRect(bgRect, value, value, mPaint2);

		// The pointer above has its tip at y 5 and its base at y 27, which overlaps the box's top
		// edge at 25. The fill closes the triangle, but the border path stays open. That way no
		// grey line is drawn across the base, and the pointer looks joined to the box.
		if (!isBottom) 
		{

			mPath = new Path();
			// start
			mPath.moveTo(left, 27);

			// draw
			mPath.lineTo(left + 20, 5);
			mPath.lineTo(left + 40, 27);
			mPath.lineTo(left, 27);
			mPath.close();

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setAntiAlias(true);
			mPaint.setAlpha(50);
			mPaint.setColor(Color.rgb(Integer.valueOf(colors[0]),
					Integer.valueOf(colors[1]), Integer.valueOf(colors[2])));
			canvas.drawPath(mPath, mPaint);

			mPath = new Path();
			// start
			mPath.moveTo(left, 27);

			// draw triangle
			mPath.lineTo(left + 20, 5);
			mPath.lineTo(left + 40, 27);
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.parseColor("#FF7F7F7F"));
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			canvas.drawPath(mPath, mPaint);
			
		} else 
		{

			// The pointer below has its base at y 217, just above the box's bottom at 220, and its
			// tip at y 240. It is filled and then stroked open on two sides, like the pointer
			// above.
			mPath = new Path();
			// start
			mPath.moveTo(left, noteHight-23);

			// draw triangle
			mPath.lineTo(left + 20, noteHight);
			mPath.lineTo(left + 40, noteHight-23);
			mPath.lineTo(left, noteHight-23);
			mPath.close();

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setAntiAlias(true);
			mPaint.setAlpha(50);
			mPaint.setColor(Color.rgb(Integer.valueOf(colors[0]),
					Integer.valueOf(colors[1]), Integer.valueOf(colors[2])));
			canvas.drawPath(mPath, mPaint);

			mPath = new Path();
			// start
			mPath.moveTo(left, noteHight-23);

			// draw triangle
			mPath.lineTo(left + 20, noteHight);
			mPath.lineTo(left + 40, noteHight-23);

			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.parseColor("#FF7F7F7F"));
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);

			canvas.drawPath(mPath, mPaint);
		}
	}
}
