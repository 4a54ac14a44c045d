/*
 * When the list comes to rest, reports a change of the first visible row to the callback. If the
 * last row is also visible while the footer progress layout is hidden, it requests the next page.
 * The stored positions, the bottom row's screen Y and the page counter stop one arrival at the
 * bottom from firing twice, and initPosition resets them.
 */
package com.zallato.reader.util;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class AutoLoadListener implements AbsListView.OnScrollListener {
	/** 页脚 */
	private LinearLayout mProgressBarLayout;

	/** 回调接口 */
	private AutoLoadCallBack mCallback;

	private int firstVisiblePosition = 0;

	private int lastVisiblePosition = 0;

	private int lastVisiblePositionY = 0;

	private int pageNum = 1;

	public AutoLoadListener(LinearLayout progressBarLayout,
			AutoLoadCallBack callBack) {
		mProgressBarLayout = progressBarLayout;
		mCallback = callBack;
		initPosition();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {

			if (firstVisiblePosition != view.getFirstVisiblePosition()) {
				mCallback.onVisiblePositionChanged(
						view.getFirstVisiblePosition(),
						view.getLastVisiblePosition());
				firstVisiblePosition = view.getFirstVisiblePosition();
			}

			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				View last = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				if (last != null) {
					last.getLocationOnScreen(location);
				}
				// Stays 0 when there is no child view to measure.
				int y = location[1];
				if (mProgressBarLayout.getVisibility() != View.VISIBLE
						&& view.getLastVisiblePosition() != lastVisiblePosition
						&& lastVisiblePositionY != y) {
					lastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					// Incremented before the call, so the first request after initPosition asks
					// for page 2.
					pageNum++;
					mCallback.execute(pageNum, view.getFirstVisiblePosition());
					return;
				}
			}
			// Any idle state that doesn't fire clears the stored bottom state, so the next rest at
			// the bottom can fire again.
			lastVisiblePosition = 0;
			lastVisiblePositionY = 0;

		}
	}

	public interface AutoLoadCallBack {

		/**
		 * 回调方法
		 */
		void execute(int pageNum, int pos);

		void onVisiblePositionChanged(int firstPosition, int lastPosition);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
	public void initPosition() {
		 firstVisiblePosition = 0;

		 lastVisiblePosition = 0;

		 lastVisiblePositionY = 0;

		 pageNum = 1;
		
	}

}
