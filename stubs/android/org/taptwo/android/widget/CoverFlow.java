/*
 * Stand-in for org.taptwo.android.widget.CoverFlow, a cover-flow widget that no package registry
 * serves; a Gallery whose side items turn away and sink back.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	private static final float MAX_ROTATION = 50f;
	private static final float MAX_DEPTH = 240f;
	private final Camera mCamera = new Camera();

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	/** Turns each item by its distance from the centre, in item widths (at most one). */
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
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix m = t.getMatrix();
		mCamera.save();
		mCamera.translate(0f, 0f, Math.abs(offset) * MAX_DEPTH);
		mCamera.rotateY(-offset * MAX_ROTATION);
		mCamera.getMatrix(m);
		mCamera.restore();
		m.preTranslate(-w / 2f, -h / 2f);
		m.postTranslate(w / 2f, h / 2f);
		return true;
	}
}
