/*
 * Stand-in for org.taptwo.android.widget.ViewFlow of the android-viewflow widget library (with
 * its auto-flow timer), which no package registry serves; only the members the app calls.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.zallato.reader.R;

import java.util.LinkedList;

/**
 * Horizontal pager over an adapter. It keeps the shown view and up to mSideBuffer views on each
 * side laid out in a row, snaps to one view after a drag or fling, and can move on by itself
 * every time span.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private static final int SNAP_VELOCITY = 600;

	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private float mLastMotionX;
	private boolean mDragging;

	private Adapter mAdapter;
	private int mSideBuffer = 2;
	/** Adapter position of the shown view and its index among the loaded views. */
	private int mCurrentAdapterIndex;
	private int mCurrentBufferIndex;
	/** Loaded-view index that the running scroll goes to, or -1. */
	private int mNextScreen = -1;
	private int mViewsCount;

	private FlowIndicator mIndicator;

	private long mTimeSpan = 3000;
	private boolean mAutoFlow;

	private final Runnable mAutoFlowRunnable = new Runnable() {
		public void run() {
			if (getChildCount() > 0 && getWidth() > 0) {
				snapToScreen(mCurrentBufferIndex + 1);
			}
			postDelayed(this, mTimeSpan);
		}
	};

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mViewsCount = countDistinct();
			int count = mAdapter.getCount();
			if (count == 0) {
				detachAllViews();
			} else if (mCurrentAdapterIndex >= count || getChildCount() == 0) {
				resetViews(Math.min(mCurrentAdapterIndex, count - 1));
			} else {
				rebindViews();
			}
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, mSideBuffer);
		a.recycle();
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
		notifyIndicator();
	}

	/** Number of distinct items: an endless adapter repeats its items, so one period counts. */
	public int getViewsCount() {
		return mViewsCount;
	}

	private int countDistinct() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			return 0;
		}
		Object first = mAdapter.getItem(0);
		for (int i = 1; i < count; i++) {
			if (mAdapter.getItem(i) == first) {
				return i;
			}
		}
		return count;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		detachAllViews();
		if (mAdapter == null) {
			return;
		}
		mAdapter.registerDataSetObserver(mDataObserver);
		mViewsCount = countDistinct();
		if (mAdapter.getCount() > 0) {
			resetViews(Math.min(initialPosition, mAdapter.getCount() - 1));
		}
	}

	@Override
	public View getSelectedView() {
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter != null && mAdapter.getCount() > 0) {
			mScroller.forceFinished(true);
			mNextScreen = -1;
			resetViews(Math.max(0, Math.min(position, mAdapter.getCount() - 1)));
		}
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		removeCallbacks(mAutoFlowRunnable);
		postDelayed(mAutoFlowRunnable, mTimeSpan);
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		removeCallbacks(mAutoFlowRunnable);
	}

	private void detachAllViews() {
		mLoadedViews.clear();
		removeAllViewsInLayout();
		mCurrentAdapterIndex = 0;
		mCurrentBufferIndex = 0;
		requestLayout();
	}

	/** Loads the views from position - mSideBuffer to position + mSideBuffer and shows position. */
	private void resetViews(int position) {
		mLoadedViews.clear();
		removeAllViewsInLayout();
		int from = Math.max(0, position - mSideBuffer);
		int to = Math.min(mAdapter.getCount() - 1, position + mSideBuffer);
		for (int i = from; i <= to; i++) {
			mLoadedViews.addLast(makeView(i, null, -1));
		}
		mCurrentAdapterIndex = position;
		mCurrentBufferIndex = position - from;
		requestLayout();
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
		notifyIndicator();
	}

	/** Binds every loaded view again, replacing those for which the adapter returns a new view. */
	private void rebindViews() {
		int first = mCurrentAdapterIndex - mCurrentBufferIndex;
		for (int i = 0; i < mLoadedViews.size(); i++) {
			View old = mLoadedViews.get(i);
			View v = mAdapter.getView(first + i, old, this);
			if (v != old) {
				removeViewInLayout(old);
				addViewInLayout(v, i, layoutParams(v), true);
				mLoadedViews.set(i, v);
			}
		}
		requestLayout();
	}

	private View makeView(int position, View convertView, int index) {
		View v = mAdapter.getView(position, convertView, this);
		addViewInLayout(v, index, layoutParams(v), true);
		return v;
	}

	private ViewGroup.LayoutParams layoutParams(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		return lp != null ? lp : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** Moves the shown view by one step, dropping a view that leaves the buffer and loading one. */
	private void switchView(int direction) {
		int count = mAdapter.getCount();
		View recycled = null;
		if (direction > 0) {
			mCurrentAdapterIndex++;
			mCurrentBufferIndex++;
			if (mCurrentBufferIndex > mSideBuffer) {
				recycled = mLoadedViews.removeFirst();
				removeViewInLayout(recycled);
				mCurrentBufferIndex--;
			}
			int newPosition = mCurrentAdapterIndex + mSideBuffer;
			if (newPosition < count) {
				mLoadedViews.addLast(makeView(newPosition, recycled, -1));
			}
		} else {
			mCurrentAdapterIndex--;
			if (mLoadedViews.size() - 1 - mCurrentBufferIndex >= mSideBuffer) {
				recycled = mLoadedViews.removeLast();
				removeViewInLayout(recycled);
			}
			int newPosition = mCurrentAdapterIndex - mSideBuffer;
			if (newPosition >= 0) {
				mLoadedViews.addFirst(makeView(newPosition, recycled, 0));
			} else {
				mCurrentBufferIndex--;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
		if (!mDragging && mScroller.isFinished()) {
			scrollTo(mCurrentBufferIndex * getWidth(), 0);
		}
	}

	private void layoutChildren() {
		int w = getWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * w, 0, (i + 1) * w, child.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The timer waits while a finger is down and starts over when it lifts.
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mAutoFlowRunnable);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mAutoFlow) {
			startAutoFlowTimer();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mNextScreen = -1;
			mLastMotionX = x;
			mDragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			int maxScroll = (getChildCount() - 1) * getWidth();
			int target = Math.max(0, Math.min(maxScroll, getScrollX() + (int) (mLastMotionX - x)));
			mLastMotionX = x;
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			if (velocity > SNAP_VELOCITY) {
				snapToScreen(mCurrentBufferIndex - 1);
			} else if (velocity < -SNAP_VELOCITY) {
				snapToScreen(mCurrentBufferIndex + 1);
			} else {
				snapToDestination();
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		mDragging = false;
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	private void snapToDestination() {
		int w = getWidth();
		snapToScreen(w == 0 ? mCurrentBufferIndex : (getScrollX() + w / 2) / w);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		int dx = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.max(250, Math.abs(dx)));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else if (mNextScreen != -1) {
			int steps = mNextScreen - mCurrentBufferIndex;
			mNextScreen = -1;
			for (; steps > 0; steps--) {
				switchView(1);
			}
			for (; steps < 0; steps++) {
				switchView(-1);
			}
			// Views are re-laid in place so the shown one keeps its spot on screen.
			int w = getWidth();
			int h = getHeight();
			for (View v : mLoadedViews) {
				if (v.getMeasuredWidth() != w) {
					v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				}
			}
			layoutChildren();
			scrollTo(mCurrentBufferIndex * w, 0);
			notifyIndicator();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		notifyIndicator();
	}

	private void notifyIndicator() {
		if (mIndicator != null) {
			int w = getWidth();
			float offset = w == 0 ? 0f : (getScrollX() - mCurrentBufferIndex * w) / (float) w;
			mIndicator.onScrolled(mCurrentAdapterIndex + offset);
		}
	}
}
