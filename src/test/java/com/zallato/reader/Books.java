package com.zallato.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.model.library.core.Book;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

/** Test steps shared by the screens: a book downloaded and unzipped through the app, and waiting. */
public final class Books {
	/**
	 * Only static steps; never instantiated.
	 */
	private Books() {}

	/**
	 * Lets the main looper and the app's background threads run for about the given real time.
	 * The clock moves on between rounds, so self-posting animations (a gallery's fling) end; it
	 * moves on by at least the given time however slow the machine is.
	 */
	public static void settle(long millis) {
		// Two bounds keep the loop going: the test clock must move on by at least millis in 50 ms
		// steps, and at least millis of wall time must pass, so background threads get real time
		// too. settle(100) sleeps about five rounds and so moves the clock about 250 ms.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + millis;
		for (long moved = 0; moved < millis || System.currentTimeMillis() < end; moved += 50) {
			// At most 100 tasks a round, so a task that keeps posting itself cannot hold the loop;
			// the rest wait for the next round.
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			try {
				// The real sleep is what lets the app's background threads run between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** One frame of the display: the window is drawn, which also starts pending view animations. */
	public static Bitmap frame(Activity a) {
		View v = a.getWindow().getDecorView();
		// The window's drawing time follows the clock that settle() moved, so animations started
		// by this draw take their start from the current time.
		ReflectionHelpers.setField(ReflectionHelpers.getField(v, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Adds a store product to the shelf as the details page does and waits until it is unzipped. */
	public static void download(int productId) throws Exception {
		// The book is fetched from the test store server, which is started here if not yet
		// running.
		TestServer.get();
		// the manager is a process singleton; each test has a new device
		Field manager = ModelManager.class.getDeclaredField("mManager");
		manager.setAccessible(true);
		manager.set(null, null);
		Book book = new Book();
		book.setBookServerId(productId);
		book.setBookName("book " + productId);
		ModelManager.getInstance().addBook(book);
		// At most 300 rounds of settle(100), at least 30 s; state 6 is the one the assertion below
		// requires.
		for (int i = 0; i < 300 && ModelManager.getInstance().getBookById(productId).getDownloadState() != 6; i++) {
			settle(100);
		}
		assertEquals(6, ModelManager.getInstance().getBookById(productId).getDownloadState());
	}

	/** The first view of the given type in the tree, depth first. */
	public static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		// A view that is not a group has no children to search; null comes back when nothing in
		// the tree matches.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A tap at (x, y) on the view. */
	public static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share the down time, and the up comes 50 ms later, so they read as one short
		// tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
