package com.zallato.reader.view.book;

import android.content.Context;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Shows the adapter's page views side by side, gap pixels apart: the current page with its
 * neighbours. A drag moves the pages; on release the page turns when its neighbour covers half
 * the view, else it slides back into place. A sideways fling turns the page, a pinch zooms the
 * current page. Hooks tell subclasses when a page becomes current, settles or goes out of use.
 */
public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener, Runnable {
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 5f;
	private static final int SLIDE_TIME = 400;

	// Bounds of the current page in this view
	public static int currentPageTop;
	public static int currentPageBottom;
	public static int currentPageLeft;

	GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleGestureDetector;
	private final Scroller mScroller;
	private final int mGap;
	protected Adapter mAdapter;
	protected int mCurrent;
	// Set once the last-page alert was shown; settling on the last page clears it
	protected boolean lastPageFirstTime;
	// Set while a page overlay hands its drag over to page turning
	boolean pageFlipping;

	/**
	 * Keys are adapter positions. After each layout only the current page and its direct
	 * neighbours remain.
	 */
	private final SparseArray<View> mChildViews = new SparseArray<View>();
	private float mScale = 1f;
	// Movement of the current page not yet applied by a layout
	private int mXScroll, mYScroll;
	private int mScrollerLastX, mScrollerLastY;
	private boolean mUserInteracting;
	private boolean mScaling;
	private boolean mSettled;
	// The page whose text the finger went down on; mSelecting once a long press starts a highlight
	private QPPDFPageView mTextPage;
	private boolean mSelecting;

	public ReaderView(Context context, int gap) {
		super(context);
		mGap = gap;
		mGestureDetector = new GestureDetector(context, this);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		mScroller = new Scroller(context);
	}

	public View getDisplayedView() {
		return mChildViews.get(mCurrent);
	}

	public int getDisplayedViewIndex() {
		return mCurrent;
	}

	// Jumps to page i, building its views afresh.
	public void setDisplayedViewIndex(int i) {
		// Out-of-range indexes and a missing adapter are ignored.
		if (mAdapter == null || i < 0 || i >= mAdapter.getCount()) {
			return;
		}
		// Must come before clearViews: unsettle finds the displayed view in mChildViews, and once
		// that is cleared onUnsettle would be skipped.
		unsettle();
		clearViews();
		mCurrent = i;
		onMoveToChild(i);
		requestLayout();
	}

	public void moveToNext() {
		if (mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
			slideToPage(mCurrent + 1);
		} else {
			pastLastPage();
		}
	}

	public void moveToPrevious() {
		if (mCurrent > 0) {
			slideToPage(mCurrent - 1);
		}
	}

	public void resetupChildren() {
		for (int i = 0; i < mChildViews.size(); i++) {
			onChildSetup(mChildViews.keyAt(i), mChildViews.valueAt(i));
		}
	}

	protected void onChildSetup(int i, View v) {
	}

	protected void onMoveToChild(int i) {
	}

	void popLastFirstPageAlert() {
	}

	protected void onSettle(View v) {
	}

	protected void onUnsettle(View v) {
	}

	protected void onNotInUse(View v) {
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		clearViews();
		mAdapter = adapter;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getDisplayedView();
	}

	@Override
	public void setSelection(int position) {
		setDisplayedViewIndex(position);
	}

	// A drag that a page overlay hands over (pageFlipping) is taken from the overlay.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pageFlipping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector goes first, so onScaleBegin has set mScaling before onScroll sees the
		// same event.
		mScaleGestureDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// False only on UP or CANCEL, so a lifted finger ends the gesture.
		mUserInteracting = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		if (mSelecting) {
			// The highlight follows the finger until it lifts; the pages stay still
			mSelecting = mUserInteracting;
			if (action == MotionEvent.ACTION_MOVE) {
				mTextPage.onTouchMove(event);
			} else if (!mSelecting) {
				mTextPage.onTouchUp(event);
			}
			return true;
		}
		if (!mUserInteracting) {
			// Cleared on release, so the next gesture reaches the overlays again.
			pageFlipping = false;
			// While a slide is still running, run() calls turnOrSlideBack when it ends.
			if (mScroller.isFinished()) {
				turnOrSlideBack();
			}
		}
		requestLayout();
		return true;
	}

	public boolean onDown(MotionEvent e) {
		// Stops any running slide, so the finger takes the page where it is. With the finger down,
		// run() then neither turns nor slides back.
		mScroller.forceFinished(true);
		QPPDFPageView pv = highlightPage();
		// Set only when the page accepted the down; the later text gestures depend on it.
		mTextPage = pv != null && pv.onDown(e) ? pv : null;
		return true;
	}

	public void onShowPress(MotionEvent e) {
		QPPDFPageView pv = highlightPage();
		if (pv != null) {
			pv.onShowPress(e);
		}
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		QPPDFPageView pv = highlightPage();
		if (pv != null && pv.onScroll(e1, e2, distanceX, distanceY)) {
			return true;
		}
		if (!mScaling) {
			unsettle();
			// The distances are previous minus current position, so subtracting moves the page
			// with the finger.
			mXScroll -= distanceX;
			mYScroll -= distanceY;
			requestLayout();
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {
		QPPDFPageView pv = highlightPage();
		if (pv != null) {
			pv.onLongPress(e);
			// A highlight starts only when the long press is on the page that took the down.
			mSelecting = pv == mTextPage;
		}
	}

	// A mainly sideways fling turns the page once the page's edge on that side is in view.
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		QPPDFPageView pv = highlightPage();
		if (pv != null && pv.onFling(e1, e2, velocityX, velocityY)) {
			return true;
		}
		View v = getDisplayedView();
		// Flings during a pinch, or mainly vertical flings, are not handled here.
		if (mScaling || v == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
			return false;
		}
		int left = v.getLeft() + mXScroll;
		// A leftward fling (negative velocity) turns forward only once the page's right edge is at
		// or inside the view.
		if (velocityX < 0 && left + v.getMeasuredWidth() <= getWidth()) {
			moveToNext();
		} else if (velocityX > 0 && left >= 0) {
			moveToPrevious();
		}
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		mScaling = true;
		unsettle();
		return true;
	}

	// Zooms the current page about the fingers' focus.
	public boolean onScale(ScaleGestureDetector detector) {
		float previous = mScale;
		// Kept within 1 to 5. Example: zoom 4 with factor 1.5 gives 6, which is clamped to 5.
		mScale = Math.min(Math.max(mScale * detector.getScaleFactor(), MIN_SCALE), MAX_SCALE);
		View v = getDisplayedView();
		if (v != null) {
			// Shifts the page so the point under the fingers stays put. Example: focus 100 px into
			// the page and factor 2 move that point to 200, so mXScroll changes by -100.
			float factor = mScale / previous;
			float focusX = detector.getFocusX() - (v.getLeft() + mXScroll);
			float focusY = detector.getFocusY() - (v.getTop() + mYScroll);
			mXScroll += focusX - focusX * factor;
			mYScroll += focusY - focusY * factor;
			requestLayout();
		}
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
		mScaling = false;
	}

	// Steps a slide started by slideIntoPlace; when it ends, checks the pages once more.
	public void run() {
		if (mScroller.computeScrollOffset()) {
			// The Scroller reports positions from 0, so only the change since the last step is
			// added.
			mXScroll += mScroller.getCurrX() - mScrollerLastX;
			mYScroll += mScroller.getCurrY() - mScrollerLastY;
			mScrollerLastX = mScroller.getCurrX();
			mScrollerLastY = mScroller.getCurrY();
			requestLayout();
			post(this);
		} else if (!mUserInteracting) {
			turnOrSlideBack();
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < mChildViews.size(); i++) {
			measurePage(mChildViews.keyAt(i), mChildViews.valueAt(i));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int width = right - left;
		int height = bottom - top;
		// Pages that are neither current nor next to it go out of use
		for (int i = mChildViews.size() - 1; i >= 0; i--) {
			// Walks backwards because removeAt shifts the entries after i.
			if (Math.abs(mChildViews.keyAt(i) - mCurrent) > 1) {
				View v = mChildViews.valueAt(i);
				mChildViews.removeAt(i);
				removeViewInLayout(v);
				onNotInUse(v);
			}
		}
		// Page views read the page bounds when built; before any page is placed they are this view's
		if (mChildViews.size() == 0) {
			currentPageLeft = 0;
			currentPageTop = 0;
			currentPageBottom = height;
		}
		boolean isNew = mChildViews.get(mCurrent) == null;
		View cv = getOrCreatePage(mCurrent);
		int cvLeft, cvTop;
		if (isNew) {
			// A freshly built current page is centred. Otherwise the pending scroll is applied to
			// its old position.
			cvLeft = (width - cv.getMeasuredWidth()) / 2;
			cvTop = (height - cv.getMeasuredHeight()) / 2;
		} else {
			cvLeft = cv.getLeft() + mXScroll;
			cvTop = cv.getTop() + mYScroll;
		}
		// The pending movement is used up by this layout and reset, so it is never applied twice.
		mXScroll = mYScroll = 0;
		cv.layout(cvLeft, cvTop, cvLeft + cv.getMeasuredWidth(), cvTop + cv.getMeasuredHeight());
		currentPageLeft = cvLeft;
		currentPageTop = cvTop;
		currentPageBottom = cv.getBottom();

		if (mCurrent > 0) {
			View pv = getOrCreatePage(mCurrent - 1);
			int pvTop = (height - pv.getMeasuredHeight()) / 2;
			// The previous page sits mGap px left of the current page and is centred vertically.
			pv.layout(cvLeft - mGap - pv.getMeasuredWidth(), pvTop, cvLeft - mGap, pvTop + pv.getMeasuredHeight());
		}
		if (mCurrent + 1 < mAdapter.getCount()) {
			View nv = getOrCreatePage(mCurrent + 1);
			int nvTop = (height - nv.getMeasuredHeight()) / 2;
			// Reads cv.getRight(), so it must run after cv.layout.
			int nvLeft = cv.getRight() + mGap;
			nv.layout(nvLeft, nvTop, nvLeft + nv.getMeasuredWidth(), nvTop + nv.getMeasuredHeight());
		}

		// Posted rather than called, so settling runs after layout; settle checks these conditions
		// again at that point.
		if (!mSettled && !mUserInteracting && mScroller.isFinished()) {
			post(new Runnable() {
				public void run() {
					settle();
				}
			});
		}
	}

	// The displayed page, when the book lets its text be highlighted; it gets the gestures first.
	private QPPDFPageView highlightPage() {
		View v = getDisplayedView();
		return QPPDFReaderActivity.isHighlightEnable && v instanceof QPPDFPageView ? (QPPDFPageView) v : null;
	}

	private View getOrCreatePage(int i) {
		View v = mChildViews.get(i);
		if (v == null) {
			v = mAdapter.getView(i, null, this);
			LayoutParams params = v.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			// Index 0 puts a new page below the existing children in drawing order.
			addViewInLayout(v, 0, params, true);
			mChildViews.put(i, v);
			// onChildSetup runs before the first measure.
			onChildSetup(i, v);
			measurePage(i, v);
		}
		return v;
	}

	// The current page is measured at the zoom, the others at their fitting size.
	private void measurePage(int i, View v) {
		// The UNSPECIFIED pass gets the page's fitting size, and the second pass applies the zoom.
		// Example: 1080x1397 at zoom 2 measures 2160x2794.
		v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		float scale = i == mCurrent ? mScale : 1f;
		v.measure(MeasureSpec.makeMeasureSpec((int) (v.getMeasuredWidth() * scale), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (v.getMeasuredHeight() * scale), MeasureSpec.EXACTLY));
	}

	private void clearViews() {
		for (int i = 0; i < mChildViews.size(); i++) {
			onNotInUse(mChildViews.valueAt(i));
		}
		mChildViews.clear();
		removeAllViewsInLayout();
		// Dropping the views also resets the zoom and the pending movement.
		mScale = 1f;
		mXScroll = mYScroll = 0;
	}

	// After a release: the page turns when the current page's edge has passed the view's middle
	// towards a neighbour, else it slides back within bounds.
	private void turnOrSlideBack() {
		View v = getDisplayedView();
		if (v == null) {
			return;
		}
		int left = v.getLeft() + mXScroll;
		int right = left + v.getMeasuredWidth();
		// Example: in a 1080 px view the middle is 540, so a right edge at 500 turns to the next
		// page.
		if (right < getWidth() / 2 && mCurrent + 1 < mAdapter.getCount()) {
			slideToPage(mCurrent + 1);
		} else if (left > getWidth() / 2 && mCurrent > 0) {
			slideToPage(mCurrent - 1);
		} else {
			// Past the middle with no next page: the last-page alert is shown, then the page
			// slides back.
			if (right < getWidth() / 2) {
				pastLastPage();
			}
			slideIntoPlace(v);
		}
	}

	private void slideToPage(int i) {
		unsettle();
		mCurrent = i;
		// The new current page starts unzoomed.
		mScale = 1f;
		onMoveToChild(i);
		View v = getDisplayedView();
		// The target page was not built (it was not a neighbour), so views are rebuilt and it is
		// centred by layout.
		if (v == null) {
			clearViews();
			requestLayout();
		} else {
			slideIntoPlace(v);
		}
	}

	// Slides v into place: centred on an axis where it fits, else with no gap at its edges.
	private void slideIntoPlace(View v) {
		int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
		int dx = correction(v.getLeft() + mXScroll, w, getWidth());
		int dy = correction(v.getTop() + mYScroll, h, getHeight());
		if (dx != 0 || dy != 0) {
			mScrollerLastX = mScrollerLastY = 0;
			mScroller.startScroll(0, 0, dx, dy, SLIDE_TIME);
			post(this);
		}
	}

	/**
	 * Returns the shift needed on one axis. Example: size 1000 in space 1080 at start 100 gives 40
	 * - 100 = -60. Size 2160 at start -50 gives 0 because both edges are already covered.
	 */
	private static int correction(int start, int size, int space) {
		if (size <= space) {
			return (space - size) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (start + size < space) {
			return space - size - start;
		}
		return 0;
	}

	private void pastLastPage() {
		// The alert shows once until lastPageFirstTime is cleared.
		if (!lastPageFirstTime) {
			lastPageFirstTime = true;
			popLastFirstPageAlert();
		}
	}

	private void settle() {
		View v = getDisplayedView();
		// Checked again because this runs later, from a post.
		if (v != null && !mSettled && !mUserInteracting && mScroller.isFinished()) {
			mSettled = true;
			onSettle(v);
		}
	}

	private void unsettle() {
		View v = getDisplayedView();
		if (v != null && mSettled) {
			mSettled = false;
			onUnsettle(v);
		}
	}
}
