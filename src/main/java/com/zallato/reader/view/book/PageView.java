package com.zallato.reader.view.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallato.reader.model.book.core.QPPage;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.overlay.QPOverlayRootView;

/**
 * One book page: the whole page drawn once at the size that fits the reader, and, while zoomed,
 * a sharp patch of the visible part drawn at the zoomed size. Both are drawn off the main thread.
 * The page's overlays sit on top in their own root view.
 */
public abstract class PageView extends ViewGroup {
	private final Point mParentSize;
	protected MuPDFCore mCore;
	// 0-based page index inside the PDF, from the page's first content option
	protected int mPageNumber;
	// Page size in pixels at the fitting scale, and pixels per page unit
	protected Point mSize;
	protected float mSourceScale;

	private final ImageView mEntire;
	private final ImageView mPatch;
	private Rect mPatchArea;
	private AsyncTask<Void, Void, Bitmap> mDrawEntire;
	private AsyncTask<Void, Void, Bitmap> mDrawPatch;
	private QPPage mPage;
	private QPOverlayRootView mOverlays;

	public PageView(Context c, Point parentSize) {
		super(c);
		mParentSize = parentSize;
		mCore = QPSingleton.getSinglton().core;
		setBackgroundColor(Color.WHITE);
		mEntire = new ImageView(c);
		mEntire.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mEntire);
		mPatch = new ImageView(c);
		mPatch.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mPatch);
	}

	public void setCurrentPage(QPPage page) {
		mPage = page;
		// Must run before setPage, which hands mPage to the overlays. Throws if the options list
		// is empty or its first value is not an integer string.
		mPageNumber = Integer.parseInt(page.getContent().options.objects.get(0).getValue().toString());
	}

	// size is the page size in page units; the page is fitted into the parent and drawn whole,
	// and its overlays are built at that scale and shown, not yet started. gd is the reader's
	// gesture detector, which some overlays hand their touches to.
	public void setPage(PointF size, GestureDetector gd) {
		// Fits the whole page, keeping its aspect ratio. Example: parent 1080x1920, page 612x792
		// gives min(1.765, 2.424) = 1.765.
		mSourceScale = Math.min(mParentSize.x / size.x, mParentSize.y / size.y);
		// The cast truncates. For the example above this gives 1080x1397.
		mSize = new Point((int) (size.x * mSourceScale), (int) (size.y * mSourceScale));
		// touches on the page read this scale, and they may come before its first drawing ends
		QPPDFPageView.scale = mSourceScale;
		mOverlays = new QPOverlayRootView(getContext(), mSourceScale, gd);
		mOverlays.setPage(mPage);
		mOverlays.setParentSize(mSize.x, mSize.y);
		addView(mOverlays);
		mOverlays.showContentView();
		// Copied into finals, so the background draw uses this size even if mSize is replaced
		// later.
		final int w = mSize.x, h = mSize.y;
		mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... v) {
				Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				drawPage(bm, w, h, 0, 0, w, h);
				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				mEntire.setImageBitmap(bm);
			}
		};
		mDrawEntire.execute();
	}

	// Draws the visible part of a zoomed page sharply; a page at its fitting size needs no patch.
	public void addHq() {
		final int w = getWidth(), h = getHeight();
		// mSize is null before setPage. At the fitting size the whole-page bitmap is already
		// sharp.
		if (mSize == null || (w == mSize.x && h == mSize.y)) {
			return;
		}
		// The view's bounds in parent coordinates, clipped to the visible parent, then shifted
		// into this view's coordinates. Example: bounds (-300,-200,1500,2300) in 1080x1920 clip to
		// (0,0,1080,1920) and shift to (300,200,1380,2120).
		final Rect area = new Rect(getLeft(), getTop(), getRight(), getBottom());
		if (!area.intersect(0, 0, mParentSize.x, mParentSize.y)) {
			return;
		}
		area.offset(-getLeft(), -getTop());
		// cancel(false) lets a running draw finish, but a cancelled AsyncTask never calls
		// onPostExecute, so an older patch can't replace a newer one.
		if (mDrawPatch != null) {
			mDrawPatch.cancel(false);
		}
		mDrawPatch = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... v) {
				Bitmap bm = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
				drawPage(bm, w, h, area.left, area.top, area.width(), area.height());
				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				// The area is stored together with its bitmap, so the next layout places the patch
				// where it was drawn.
				mPatchArea = area;
				mPatch.setImageBitmap(bm);
				requestLayout();
			}
		};
		mDrawPatch.execute();
	}

	public void removeHq() {
		if (mDrawPatch != null) {
			mDrawPatch.cancel(false);
			mDrawPatch = null;
		}
		mPatchArea = null;
		mPatch.setImageBitmap(null);
	}

	// Drops both bitmaps and the overlays; a draw still running is left to finish unseen.
	public void releaseResources() {
		if (mDrawEntire != null) {
			mDrawEntire.cancel(false);
			mDrawEntire = null;
		}
		removeHq();
		mEntire.setImageBitmap(null);
		mOverlays.cleanOverlays();
	}

	// The page has settled: its overlays start (auto play, media, timers).
	public void startOverlaysInCurrentPage() {
		mOverlays.startOverlays();
	}

	// The page is leaving: its overlays stop and go back to their first state.
	public void resetOverlaysInCurrentPage() {
		mOverlays.resetOverlays();
	}

	// The reader has no text search and never highlights PDF links, so there is nothing to draw.
	public void setSearchBoxes(RectF[] searchBoxes) {
	}

	public void setLinkHighlighting(boolean highlight) {
	}

	protected abstract void drawPage(Bitmap bm, int sizeX, int sizeY, int patchX, int patchY, int patchWidth,
			int patchHeight);

	protected abstract LinkInfo[] getLinkInfo();

	public abstract void addHighlightInCurrentPage();

	protected abstract void removeHighlightInCurrentPage();

	// Unspecified: the fitting size; otherwise the size asked for (the reader's zoom).
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w, h;
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Before setPage there is no page size, so the parent's size is used.
			w = mSize != null ? mSize.x : mParentSize.x;
			h = mSize != null ? mSize.y : mParentSize.y;
		} else {
			w = MeasureSpec.getSize(widthMeasureSpec);
			h = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	// The whole page and every other child fill the view; the patch sits on its area; the
	// overlays keep their fitting-size layout and are scaled with the page's zoom.
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mPatch) {
				if (mPatchArea != null) {
					child.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
				} else {
					// A zero-size layout hides the patch while none is drawn.
					child.layout(0, 0, 0, 0);
				}
			} else if (child == mOverlays) {
				// mOverlays is only added in setPage, which also sets mSize, so mSize is non-null
				// here.
				child.layout(0, 0, mSize.x, mSize.y);
				child.setPivotX(0);
				child.setPivotY(0);
				// Example: a page fitted at 1080 wide and shown 2160 wide scales the overlays by
				// 2.0.
				child.setScaleX((float) (right - left) / mSize.x);
				child.setScaleY((float) (bottom - top) / mSize.y);
			} else {
				child.layout(0, 0, right - left, bottom - top);
			}
		}
	}
}
