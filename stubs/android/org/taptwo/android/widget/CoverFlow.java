/*
 * Stand-in for org.taptwo.android.widget.CoverFlow, a cover-flow widget that no package registry
 * serves; a Gallery whose side items turn away and sink back.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	/**
	 * At one item width from the centre: the share of the width lost, of the height that both edges
	 * sink by, and the far edge's extra shrink.
	 */
	private static final float NARROW = 0.4f;
	private static final float SINK = 0.08f;
	private static final float FAR_EDGE = 0.12f;

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	/**
	 * Runs the gallery's posts (its fling steps) once a display frame, as scrolling views do, rather
	 * than back to back at one instant.
	 */
	@Override
	public boolean post(Runnable action) {
		postOnAnimation(action);
		return true;
	}

	/**
	 * Turns each item by its distance from the centre, in item widths (at most one): it narrows and
	 * its far edge shrinks, a perspective drawn with a plain matrix (Camera has no host side here).
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int w = child.getWidth();
		int h = child.getHeight();
		if (w == 0) {
			return false;
		}
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		float offset = (child.getLeft() + w / 2f - center) / w;
		offset = Math.max(-1f, Math.min(1f, offset));
		float turn = Math.abs(offset);
		float left = w * turn * NARROW / 2;
		float right = w - left;
		float near = h * turn * SINK;
		float far = near + h * turn * FAR_EDGE;
		// the edge away from the centre is the far one
		float leftInset = offset > 0 ? near : far;
		float rightInset = offset > 0 ? far : near;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		t.getMatrix().setPolyToPoly(new float[] {0, 0, w, 0, w, h, 0, h}, 0,
				new float[] {left, leftInset, right, rightInset, right, h - rightInset, left, h - leftInset}, 0, 4);
		return true;
	}
}
