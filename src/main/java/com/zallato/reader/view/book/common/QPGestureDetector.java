/*
 * Turns horizontal gestures into SHOW_PREVIOUS and SHOW_NEXT messages for a Handler: rightward
 * motion means previous and leftward means next. A scroll sends one message each time the finger
 * travels CHANGE_STATE_DISTANCE from the last step. A fling sends one message, or with inertia on
 * a slowing series from a background thread. A new touch or scroll clears isInInertia, which ends
 * that series.
 */
package com.zallato.reader.view.book.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zallato.reader.util.QPConstants;

@SuppressLint("UseValueOf")
public class QPGestureDetector extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Static, so setChangingDistance changes the step for every instance.
	 */
	public static float CHANGE_STATE_DISTANCE = 30;
	private float lastChangeX = 0;
	private Handler mHandler;
	private boolean isInInertia;
	private Thread inertiaThread;
	private static final float ACCELERATE = 35; // 定义一个减速的加速度
	private boolean inertiaEnabled;
	private boolean scrollEnable;

	public QPGestureDetector(Handler handler, boolean inertiaEnabled, boolean scrollEnable) {
		mHandler = handler;
		this.inertiaEnabled = inertiaEnabled;
		this.scrollEnable = scrollEnable;
	}

	/**
	 * Sets the anchor that onScroll measures from.
	 */
	public boolean onDown(MotionEvent e) {
		isInInertia = false;
		lastChangeX = e.getX();
		return true;
	}

	public void setChangingDistance(float distance) {

		CHANGE_STATE_DISTANCE = distance;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {

		// USING INERTIA SCALING
		isInInertia = false;
		// Only one inertia thread is kept. The interrupt ends the loop of an older thread; the
		// isInInertia flag ends it on a new touch.
		if (inertiaThread != null) {
			inertiaThread.interrupt();
		}
		if (inertiaEnabled) {
			isInInertia = true;
			inertiaThread = new Thread(new Runnable() {
				public void run() {
					float absVelocityX = Math.abs(velocityX);
					// V为初始速度
					// 滑行的最长时间：t = V / (a * 1000)
					float totalTime = absVelocityX / (ACCELERATE * 1000);
					// 滑行距离：S = V * t - a * t^2 / 2
					float totalSpace = absVelocityX * totalTime - ACCELERATE * totalTime * totalTime / 2;

					// n counts steps of CHANGE_STATE_DISTANCE in the glide and runs down to 2,
					// giving n-1 messages. Example: velocity 3500 gives t 0.1 s, S about 349.8 and
					// n 11, so 10 messages.
					for (int n = (int) (totalSpace / CHANGE_STATE_DISTANCE); (n != 1)
							&& n != 0
							&& isInInertia; n--) {

						// Step times follow t = sqrt(2nS/a), so gaps widen as n falls; after the
						// division by 10 the example above sleeps about 69 ms first and 185 ms
						// last.
						long currentTime = new Float(Math.sqrt(n) * Math.sqrt(2 * totalSpace / ACCELERATE) * 1000).longValue();
						long nextTime = new Float(Math.sqrt(n - 1) * Math.sqrt(2 * totalSpace / ACCELERATE) * 1000)
								.longValue();
						long l = currentTime - nextTime;

						try {
							Thread.sleep(l / 10);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
							return;
						}

						Message progressMsg = null;

						if (velocityX > 0)
							progressMsg = mHandler.obtainMessage(QPConstants.SHOW_PREVIOUS);
						if (velocityX < 0)
							progressMsg = mHandler.obtainMessage(QPConstants.SHOW_NEXT);

						mHandler.sendMessage(progressMsg);

					}

				}
			});
			inertiaThread.start();
		} else {
			// JUST COMMAND
			Message progressMsg = null;

			if (velocityX > 0)
				progressMsg = mHandler.obtainMessage(QPConstants.SHOW_PREVIOUS);
			if (velocityX < 0)
				progressMsg = mHandler.obtainMessage(QPConstants.SHOW_NEXT);

			// Zero velocity sends nothing.
			if (progressMsg != null)
				mHandler.sendMessage(progressMsg);

		}

		// Returns false so the fling isn't reported as consumed.
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (scrollEnable) {
			isInInertia = false;
			try {
				// Example: with step 30 and anchor 100, moving to 135 sends SHOW_PREVIOUS and
				// moves the anchor to 135, so each further 30 px sends another.
				if (e2.getX() - lastChangeX > CHANGE_STATE_DISTANCE) {

					Message progressMsg = mHandler.obtainMessage(QPConstants.SHOW_PREVIOUS);
					mHandler.sendMessage(progressMsg);
					lastChangeX = e2.getX();
				} else if (e2.getX() - lastChangeX < -CHANGE_STATE_DISTANCE) {

					Message progressMsg = mHandler.obtainMessage(QPConstants.SHOW_NEXT);
					mHandler.sendMessage(progressMsg);
					lastChangeX = e2.getX();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public boolean onSingleTapUp(MotionEvent event) {
		Log.d("test", "tap up");

		return false;
	}
}
