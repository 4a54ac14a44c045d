/*
 * Shows one page per image descriptor in a ViewPager: setupPushView builds every page container up
 * front and a nested adapter attaches a container and loads its bitmap when the pager instantiates
 * that page, then recycles it when the page is destroyed. setupPushView must run before the pager
 * is shown or touched, since it fills the list the adapter reads and creates the scale detector.
 * Touch handling pauses the controller's autorun on a down and resumes it on an up. A one-finger
 * tap without movement steps to the next slide, and multi-finger gestures go to the scale detector
 * when the controller's settings allow. clean recycles every bitmap and empties both lists.
 */
package com.zallato.reader.view.book.common;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zallato.reader.view.book.overlay.QPImageInfo;
import com.zallato.reader.view.book.overlay.QPImageViewContainer;
import com.zallato.reader.view.book.overlay.QPSlideShowOverlayController;

import java.util.ArrayList;

public class QPSlidePushView extends ViewPager {

	protected Context context;
	
	/**
	 * Set when a one-finger move was handed to the pager, so the following up finishes a swipe
	 * instead of counting as a tap.
	 */
	private boolean actionMove = false;

	/**
	 * Set once a multi-finger gesture is routed to the scale detector; while set, single-finger
	 * moves are swallowed and the up neither advances nor swipes.
	 */
	private boolean isScaleAction = false;

	protected ScaleGestureDetector scaleGesture;

	protected int childCount;

	protected QPSlideShowOverlayController controller;

	protected boolean isFullScreen;

	protected ArrayList<QPImageViewContainer> imageViewList;

	protected ArrayList<QPImageInfo> images;

	public QPSlidePushView(Context context,
			QPSlideShowOverlayController controller) {
		super(context);

		this.context = context;
		this.controller = controller;
	}

	public void setupPushView(ArrayList<QPImageInfo> localimages,
			Handler viewHandler) {

		this.childCount = localimages.size();
		this.images = localimages;

		this.imageViewList = new ArrayList<QPImageViewContainer>();

		for (int i = 0; i < this.childCount; i++) {
			QPImageViewContainer image = new QPImageViewContainer(context,
					this.controller, localimages.get(i), false);
			this.imageViewList.add(image);
		}

		this.setAdapter(new QPSlidePushAdapter());

		if (controller.context.circularEnabled) {
			// In circular mode the pager opens on index 1 rather than 0, with no animation.
			this.setCurrentItem(1, false);
		}

		// The detector exists only when full screen is enabled; the multi-finger branch of
		// onTouchEvent checks the same flag before using it.
		if (controller.context.fullScreenEnable)
			scaleGesture = new ScaleGestureDetector(context,
					new QPScaleGestureDetector(viewHandler));

	}

	public void updateStateView() {
		for (int i = 0; i < this.childCount; i++) {
			this.controller.stateInterceptor.updateState(i);
		}
	}

	public void setFullScreenMode(boolean b) {
		this.isFullScreen = b;
	}

	public QPImageViewContainer getChildeAtIndex(int index) {
		return this.imageViewList.get(index);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting leaves events to the children; paging then depends on onTouchEvent
		// being reached.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int fingers = ev.getPointerCount();
		if (fingers == 1) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				this.actionMove = false;
				this.controller.pauseAutorun();

				return super.onTouchEvent(ev);
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

				if (this.isScaleAction) {
					// A one-finger move during a scale gesture is consumed so the pager does not
					// page under the pinch.
					return true;
				}

				if (this.controller.context.swipeEnabled) {
					this.actionMove = true;
					// An IllegalArgumentException from the pager is ignored and the method falls
					// through to return false.
					try {
						return super.onTouchEvent(ev);
					} catch (IllegalArgumentException error) {

					}
				}

			} else if (ev.getAction() == MotionEvent.ACTION_UP) {

				this.controller.continueAutorun();

				if (!isScaleAction) {
					// a tap without movement advances to the next slide
					if (!this.actionMove) {
						if (this.controller.context.panEnable) {
							// For example, a tap on page 2 animates to page 3.
							this.setCurrentItem(this.getCurrentItem() + 1, true);
						}
					} else {
						try {
							return super.onTouchEvent(ev);
						} catch (IllegalArgumentException error) {
						}

					}
				}

				// Cleared on every one-finger up so the next gesture starts as a plain touch.
				this.isScaleAction = false;
			}

		} else {
			if (this.controller.context.fullScreenEnable
					&& !this.controller.isHasSubOverlay)
				if (this.controller.runningAnimMode.equals("")
						|| (!this.controller.runningAnimMode.equals("") && this.controller.runningAnimDidEnd == true)) {
					// Scaling starts only when no animation mode is set or the running one has
					// ended.
					isScaleAction = true;
					return this.scaleGesture.onTouchEvent(ev);
				}
		}

		return false;
	}

	class QPSlidePushAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return childCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public int getItemPosition(Object obj) {
			// POSITION_NONE makes the pager rebuild every page when the adapter's data set
			// changes.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			// The bitmap is freed before removal; instantiateItem reloads it with setupBitmap if
			// the page returns.
			imageViewList.get(position).recycleBitmap();

			((ViewPager) container).removeView(imageViewList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Any exception while attaching or loading is swallowed, and the container is still
			// returned as the page key.
			try {
				QPImageViewContainer image = imageViewList.get(position);

				((ViewPager) container).addView(image);
				image.setupBitmap();

				if (isFullScreen) {
					image.changeImageToFullScreen();
				} else {
					image.changeImageToNormalScreen();
				}
			} catch (Exception e) {

			}

			return imageViewList.get(position);
		}

	}

	public void clean() {

		for (QPImageViewContainer im : this.imageViewList) {
			im.recycleBitmap();
		}

		this.images.clear();
		this.imageViewList.clear();
	}

}
