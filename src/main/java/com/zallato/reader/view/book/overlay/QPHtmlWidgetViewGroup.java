/*
 * Stacks its children on top of one another at the group's full size, with later children drawn
 * above earlier ones.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds an html widget's WebView and its cover image; every child fills the whole widget.
 */
public class QPHtmlWidgetViewGroup extends ViewGroup {

	public QPHtmlWidgetViewGroup(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are taken as given whatever the mode, so an UNSPECIFIED spec of size 0
		// makes the group and each child 0 by 0.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are placed from local 0,0 using only the group's own width and height, not
			// its offsets in the parent.
			child.layout(0, 0, r - l, b - t);
		}
	}
}
