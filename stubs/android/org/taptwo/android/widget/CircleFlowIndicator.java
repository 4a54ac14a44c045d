/*
 * Stand-in for org.taptwo.android.widget.CircleFlowIndicator of the android-viewflow widget
 * library, which no package registry serves; only what the app's layouts and code use.
 */
package org.taptwo.android.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zallato.reader.R;

/**
 * One dot per distinct view of its ViewFlow, the shown one marked; it can fade out when the
 * flow rests (fadeOut, in ms; 0 keeps it shown).
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mActiveRadius;
	private final float mSeparation;
	private final boolean mCentered;
	private final int mFadeOut;
	private ViewFlow mViewFlow;
	private float mPosition;

	private final Runnable mFadeRunnable = new Runnable() {
		public void run() {
			ObjectAnimator.ofFloat(CircleFlowIndicator.this, "alpha", 0f).setDuration(500).start();
		}
	};

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		float density = getResources().getDisplayMetrics().density;
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		mActiveRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, mRadius);
		mSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation,
				2 * Math.max(mRadius, mActiveRadius) + mRadius);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		mFadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		setPaint(mActivePaint, a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL));
		setPaint(mInactivePaint, a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE));
		a.recycle();
	}

	private static void setPaint(Paint paint, int color, int type) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
	}

	private int count() {
		return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxRadius = Math.max(mRadius, mActiveRadius);
		int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * maxRadius
				+ Math.max(0, count() - 1) * mSeparation + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * maxRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		if (count == 0) {
			return;
		}
		float maxRadius = Math.max(mRadius, mActiveRadius);
		float left = getPaddingLeft() + maxRadius;
		if (mCentered) {
			left = (getWidth() - (count - 1) * mSeparation) / 2f;
		}
		float cy = getPaddingTop() + maxRadius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * mSeparation, cy, mRadius, mInactivePaint);
		}
		float shown = mPosition % count;
		canvas.drawCircle(left + shown * mSeparation, cy, mActiveRadius, mActivePaint);
	}

	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		requestLayout();
		invalidate();
	}

	/**
	 * The library's indicator is told raw scroll offsets (h, v, oldh, oldv); this stub gets the
	 * adapter position instead, fractional between two views.
	 */
	public void onScrolled(float position) {
		mPosition = position;
		setAlpha(1f);
		invalidate();
		if (mFadeOut > 0) {
			removeCallbacks(mFadeRunnable);
			postDelayed(mFadeRunnable, mFadeOut);
		}
	}
}
