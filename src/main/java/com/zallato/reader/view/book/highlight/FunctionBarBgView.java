/*
 * Draws the filled background of the highlight function bar: a rectangle with a triangular pointer
 * on its top or bottom edge. The constructor computes the pointer depth and left inset from
 * QPPDFPageView.hlFunctionBarWidth and hlFunctionBarHeight, and clamps the pointer offset.
 * setConfig then picks the pointer edge and colour from the touch point and fixes all seven
 * vertices, which onDraw traces. FunctionBarGroup reads isBottom to place the bar layout.
 */
package com.zallato.reader.view.book.highlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.zallato.reader.view.book.QPPDFPageView;

@SuppressLint("DrawAllocation")
public class FunctionBarBgView extends View {

	private int height;
	private String color;

	private float[] tochEndPoint;
	private int left;
	public int mLeft;

	private float[] x1;
	private float[] x2;
	private float[] x3;
	private float[] x4;
	private float[] x5;
	private float[] x6;
	private float[] x7;

	private Path mPath;
	private Paint mPaint2;

	public boolean isBottom = false;

	public static final int PAD = 0;
	public static final int PHONE = 1;

	public static final int TopColor = 5;
	public static final int BottomColor = 6;

	public FunctionBarBgView(Context context, float[] position,int _left, int functionBar) {
		super(context);

		mLeft = _left;
		tochEndPoint = position;

		// This is the pointer depth: 15 scaled by the bar height over 38. A bar height of 76 gives
		// 30.
		height = (int) (15 * (QPPDFPageView.hlFunctionBarHeight / 38f));
		if (functionBar == PAD) {

			// PAD clamps mLeft to the range 0 to 340·w/391. With w = 782 that gives left = 20 and
			// a maximum mLeft of 680.
			left = (int) (QPPDFPageView.hlFunctionBarWidth / 391f * 10);
			if (mLeft < 0) {
				mLeft = 0;
			} else if (mLeft > 340 * (QPPDFPageView.hlFunctionBarWidth / 391f)) {
				mLeft = (int) (340 * (QPPDFPageView.hlFunctionBarWidth / 391f));
			}

		} else if (functionBar == PHONE) {

			// PHONE uses 229 and 179 the same way. With w = 458 that gives left = 20 and a maximum
			// mLeft of 358. For any other functionBar value, left stays 0 and mLeft is not
			// clamped.
			left = (int) (QPPDFPageView.hlFunctionBarWidth / 229f * 10);
			if (mLeft < 0) {
				mLeft = 0;
			} else if (mLeft > QPPDFPageView.hlFunctionBarWidth / 229f * 179) {
				mLeft = (int) (QPPDFPageView.hlFunctionBarWidth / 229f * 179);
			}

		}

		setConfig();
	}

	private void setConfig() {

		// The condition holds when the scaled touch y lies in the lower half of the device height.
		if ((QPPDFPageView.deviceHeight - tochEndPoint[1] * QPPDFPageView.scale) <= QPPDFPageView.deviceHeight / 2f) {

			isBottom = true;
			color = "#FF1A1A1A";

			// The rectangle spans y from 0 to the bar height. The pointer's base runs along the
			// bottom edge from x6 to x4, 2·height wide, with its tip at x5, height pixels below.
			// The vertices go clockwise, and x7 closes back to x1.
			x1 = new float[] { left + 0, 0 };
			x2 = new float[] { QPPDFPageView.hlFunctionBarWidth + left, 0 };
			x3 = new float[] { QPPDFPageView.hlFunctionBarWidth + left,
					QPPDFPageView.hlFunctionBarHeight };
			x4 = new float[] { mLeft + height * 2 + left,
					QPPDFPageView.hlFunctionBarHeight };
			x5 = new float[] { mLeft + height + left,
					QPPDFPageView.hlFunctionBarHeight + height };
			x6 = new float[] { mLeft + left,
					QPPDFPageView.hlFunctionBarHeight };
			x7 = new float[] { left + 0, QPPDFPageView.hlFunctionBarHeight };

		} else {

			isBottom = false;
			color = "#FF7F7F7F";

			// The rectangle is shifted down by height. The pointer's tip x3 sits at y 0 above the
			// top edge, between the base points x2 and x4.
			x1 = new float[] { left + 0, height };
			x2 = new float[] { mLeft + left, height };
			x3 = new float[] { mLeft + height + left, 0 };
			x4 = new float[] { mLeft + height * 2 + left, height };
			x5 = new float[] { QPPDFPageView.hlFunctionBarWidth + left, height };
			x6 = new float[] { QPPDFPageView.hlFunctionBarWidth + left,
					QPPDFPageView.hlFunctionBarHeight + height };
			x7 = new float[] { left + 0, QPPDFPageView.hlFunctionBarHeight + height };

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The Paint and Path are rebuilt on every draw from values fixed at construction, so each
		// redraw gives the same shape.
		mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint2.setAntiAlias(true);
		mPaint2.setColor(Color.parseColor(color));

		mPath = new Path();

		// start
		mPath.moveTo(x1[0], x1[1]);

		// draw
		mPath.lineTo(x2[0], x2[1]);
		mPath.lineTo(x3[0], x3[1]);
		mPath.lineTo(x4[0], x4[1]);
		mPath.lineTo(x5[0], x5[1]);
		mPath.lineTo(x6[0], x6[1]);
		mPath.lineTo(x7[0], x7[1]);
		mPath.lineTo(x1[0], x1[1]);
		mPath.close();
		canvas.drawPath(mPath, mPaint2);

	}
}
