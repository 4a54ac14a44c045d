package com.zallato.reader.view.book;

import static com.zallato.reader.Books.find;
import static com.zallato.reader.Books.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zallato.reader.Books;
import com.zallato.reader.R;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.view.book.common.QPGestureDetector;
import com.zallato.reader.view.book.common.QPMediaPlayerManager;
import com.zallato.reader.view.book.overlay.QPImageView;
import com.zallato.reader.view.book.overlay.QPOverlayRootView;
import com.zallato.reader.view.book.overlay.QPSlideShowOverlayController;
import com.zallato.reader.view.book.share.QPOverlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Job 24: the sample book's overlays, one test per page, each overlay type met as a reader meets it. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	/**
	 * The sample book's server id; each test downloads it anew on its own device.
	 */
	private static final int BOOK = 101;
	private QPPDFReaderActivity activity;
	private ReaderView reader;
	// a resource written over with bytes that no decoder reads, before the book opens
	private String corrupt;

	/** Opens the downloaded book as the shelf does, goes to the 1-based page and lets it settle. */
	private QPOverlayRootView open(int page) throws Exception {
		Books.download(BOOK);
		if (corrupt != null) {
			// Written after the unzip and before the activity starts, so the reader is the first
			// to meet the bad file.
			Files.write(new File(App.getBookDirctory() + BOOK + "/Resources/" + corrupt).toPath(), new byte[] {1, 2, 3});
		}
		// the device stand-in is told each media file's length and duration: 3 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The retriever reads durations apart from the player, so each file is also given 3000 ms,
		// which the bars show as 00:00:03.
		for (String media : new String[] {"clip.mp4", "tune.wav"}) {
			ShadowMediaMetadataRetriever.addMetadata(App.getBookDirctory() + BOOK + "/Resources/" + media,
					MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		}
		activity = Robolectric.buildActivity(QPPDFReaderActivity.class,
				new Intent(Intent.ACTION_VIEW).putExtra("bookId", BOOK)).setup().get();
		// 3 s lets the first page's overlays load and its cover video start.
		settle(3000);
		reader = find(activity.findViewById(R.id.root_layout), ReaderView.class);
		if (page > 1) {
			// The reader's index is 0-based, so page 3 is index 2.
			reader.setDisplayedViewIndex(page - 1);
			settle(300);
		}
		// The displayed page's third child holds the overlays.
		return (QPOverlayRootView) ((ViewGroup) reader.getDisplayedView()).getChildAt(2);
	}

	private static View view(QPOverlayRootView root, String name) {
		// A popup that is not open still has a controller, whose view is then null.
		return root.overlayControllers.get(name).view;
	}

	// The overlay's view is sized and placed by its page-unit geometry times the page scale (the
	// stand-in's WebView keeps no frame, so for it only the measured size is seen).
	private static void assertPlaced(QPOverlayRootView root, View v, double left, double top, double width, double height) {
		assertSame(root, v.getParent());
		// a slow machine may not have laid out a view that has just been added
		until(v::isLaidOut);
		// Sizes are page units times the scale, cut to int: width 320 at scale 1.5 gives 480.
		assertEquals((int) (width * root.scale), v.getMeasuredWidth());
		assertEquals((int) (height * root.scale), v.getMeasuredHeight());
		if (!(v instanceof WebView)) {
			assertEquals((int) (left * root.scale), v.getLeft());
			assertEquals((int) (top * root.scale), v.getTop());
		}
	}

	/** A drag across the view's middle by (dx, dy), dispatched to the reader like a finger. */
	private void drag(View v, float dx, float dy) {
		int[] at = new int[2], rv = new int[2];
		v.getLocationInWindow(at);
		reader.getLocationInWindow(rv);
		// Coordinates are taken relative to the reader, which receives the events.
		float x = at[0] - rv[0] + v.getWidth() / 2f, y = at[1] - rv[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves 20 ms apart give the drag a speed; the up at 120 ms ends it.
			reader.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
		}
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Lets the reader run until the condition holds, for at most 5 s. */
	private static void until(BooleanSupplier condition) {
		// 50 rounds of settle(100), so at least 5 s before the assertion fails.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			settle(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the main looper for the given clock time, frame by frame. */
	private static void run(long millis) {
		for (long t = 0; t < millis; t += 10) {
			// The clock moves 10 ms at a time and what falls due runs, with no real sleep, so
			// animations step like frames.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private void tap(View v) {
		// A drag of zero length, so the tap goes through the reader's own touch handling.
		drag(v, 0, 0);
		settle(300);
	}

	// Taps the close button that a full-screen overlay's dialog puts on top of it.
	private static void closeFullScreen(View overlay) {
		ViewGroup layout = (ViewGroup) overlay.getParent();
		// The close button is the last child of the overlay's parent in the dialog.
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		settle(300);
	}

	// The back key on a full-screen overlay's dialog.
	private static void back(Dialog d) {
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(300);
	}

	@Test
	public void coverShowsAnImageAndLinks() throws Exception {
		QPOverlayRootView root = open(1);
		// image: drawn in place from its resource
		View photo = view(root, "photo");
		assertPlaced(root, photo, 40, 600, 320, 240);
		assertNotNull(((QPImageView) ((ViewGroup) photo).getChildAt(0)).getBackgroundBitmap());
		int[] at = new int[2];
		photo.getLocationInWindow(at);
		assertEquals(0xff1f8a70, Books.frame(activity).getPixel(at[0] + photo.getWidth() / 2, at[1] + photo.getHeight() / 2));

		// link to the web: the browser is asked for the address
		assertPlaced(root, view(root, "toWeb"), 420, 740, 300, 100);
		tap(view(root, "toWeb"));
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/lighthouses", web.getDataString());

		// an image with only a width option is drawn
		assertNotNull(((QPImageView) ((ViewGroup) view(root, "stamp")).getChildAt(0)).getBackgroundBitmap());
		// a link of a kind the reader does not know does nothing
		view(root, "toMail").performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Still on the cover: the unknown link did not turn the page either.
		assertEquals(0, reader.getDisplayedViewIndex());

		// link to a page: the reader jumps there, and the cover's overlays are cleaned away
		tap(view(root, "toLamp"));
		assertEquals(2, reader.getDisplayedViewIndex());
		assertNull(root.overlayControllers.get("photo"));
		assertEquals(0, root.getChildCount());
	}

	@Test
	public void buttonStatesDriveThePopupBesideAText() throws Exception {
		// frames come only as the clock moves on, so an animation runs for its length
		ShadowChoreographer.setPaused(true);
		QPOverlayRootView root = open(2);
		// text: its HTML is shown in place
		View letter = view(root, "letter");
		assertPlaced(root, letter, 400, 600, 328, 360);
		assertTrue(shadowOf((WebView) letter).getLastLoadDataWithBaseURL().data.contains("<b>lamp</b>"));

		// button: each tap moves to its next state, whose image it shows and whose message opens or
		// closes the passive popup
		QPOverlayController button = root.overlayControllers.get("noteButton");
		assertPlaced(root, button.view, 40, 600, 200, 100);
		assertNull(view(root, "note"));
		tap(button.view);
		assertEquals(1, button.stateInterceptor.curState);
		View note = view(root, "note");
		assertPlaced(root, note, 40, 740, 300, 220);
		assertNotNull(((ImageView) note).getDrawable());
		tap(button.view);
		assertEquals(0, button.stateInterceptor.curState);
		assertNull(view(root, "note"));
		// the seal shown with it a second late (whose first state shows it again) stays closed
		settle(1000);
		assertNull(view(root, "seal"));
		// the bell rung with it has swung its four times within five seconds: a swing that names no
		// duration takes one second
		QPOverlayController bell = root.overlayControllers.get("bell");
		AnimatorSet ring = bell.runningAnim.keyframeSet;
		// Five seconds of frames, enough for four one-second swings to end.
		run(5000);
		assertFalse(ring.isStarted());

		// rung again, it swings on after its first swing; leaving the page closes the popup again
		// and stops the bell for good
		tap(button.view);
		assertNotNull(view(root, "note"));
		ring = bell.runningAnim.keyframeSet;
		run(1200);
		assertTrue(ring.isStarted());
		// A tap at 90% of the width turns to the next page; at 10% it goes back.
		Books.tap(reader, reader.getWidth() * 0.9f, reader.getHeight() / 2f);
		settle(500);
		assertEquals(2, reader.getDisplayedViewIndex());
		assertNull(view(root, "note"));
		assertFalse(ring.isStarted());
	}

	@Test
	public void webViewAndHtmlWidgetsLoadAndGoFullScreen() throws Exception {
		QPOverlayRootView root = open(3);
		// webView: a remote page in place
		View chart = view(root, "chart");
		assertPlaced(root, chart, 40, 600, 330, 200);
		assertEquals("https://www.example.com/chart", shadowOf((WebView) chart).getLastLoadedUrl());

		// htmlWidget: the .webzip unzipped into Resources/widget/ is loaded under its cover image;
		// a remote widget loads its address as it is
		ViewGroup tides = (ViewGroup) view(root, "tides");
		assertPlaced(root, tides, 400, 600, 328, 200);
		File index = new File(App.getBookDirctory() + BOOK + "/Resources/widget/index.html");
		assertTrue(index.isFile());
		assertEquals("file://" + index.getPath(), shadowOf((WebView) tides.getChildAt(0)).getLastLoadedUrl());
		assertNotNull(((ImageView) tides.getChildAt(1)).getDrawable());
		ViewGroup weather = (ViewGroup) view(root, "weather");
		assertEquals("https://www.example.com/weather", shadowOf((WebView) weather.getChildAt(0)).getLastLoadedUrl());
		// a local widget that names no file loads nothing
		assertNull(shadowOf((WebView) ((ViewGroup) view(root, "blank")).getChildAt(0)).getLastLoadedUrl());

		// a button's message shows the widget full screen; its close button puts it back
		tap(view(root, "tidesButton"));
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(full.isShowing());
		// While full screen, the widget is moved out of the page into the dialog.
		assertFalse(tides.getParent() == root);
		closeFullScreen(tides);
		assertFalse(full.isShowing());
		assertSame(root, tides.getParent());
	}

	@Test
	public void coverVideoPlaysOverThePageThenTheVideoWithItsControls() throws Exception {
		QPOverlayRootView root = open(4);
		QPMediaPlayerManager media = QPMediaPlayerManager.getMediaPlayer();
		// coverVideo: plays as the page settles, over the whole page, until a long swipe skips it
		View intro = view(root, "intro");
		assertEquals(View.VISIBLE, intro.getVisibility());
		assertEquals(root.getWidth(), intro.getWidth());
		assertEquals("intro", media.playingOverlayID);
		assertTrue(shadowOf(media.mediaPlayer).isReallyPlaying());
		// A swipe of 60% of the page width is long enough to skip the cover video.
		drag(intro, -root.getWidth() * 0.6f, 0);
		settle(300);
		assertEquals(View.GONE, intro.getVisibility());
		assertEquals("", media.playingOverlayID);

		// video: its controls play it in place and show its length, and it goes full screen and back
		View film = view(root, "film");
		assertPlaced(root, film, 84, 600, 600, 380);
		assertEquals("00:00:00/00:00:03", ((TextView) film.findViewById(R.id.media_progress_text)).getText().toString());
		tap(film.findViewById(R.id.start_media_btn));
		assertEquals("film", media.playingOverlayID);
		ShadowMediaPlayer player = shadowOf(media.mediaPlayer);
		assertTrue(player.isReallyPlaying());
		until(() -> ((SeekBar) film.findViewById(R.id.media_progress)).getProgress() > 0);
		ToggleButton fullScreen = film.findViewById(R.id.media_full_screen_btn);
		tap(fullScreen);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, activity.getRequestedOrientation());
		fullScreen.performClick();
		settle(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertSame(root, film.getParent());
		assertEquals(1, activity.getRequestedOrientation());

		// leaving the page stops it
		Books.tap(reader, reader.getWidth() * 0.9f, reader.getHeight() / 2f);
		settle(500);
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
		assertEquals("", media.playingOverlayID);
	}

	@Test
	public void audioSlideshowSlideAnimationAndScrollImageOnTheLastPage() throws Exception {
		QPOverlayRootView root = open(5);
		// slideshow: moves through its slides on its own as the page settles (it and the scroll
		// image name a transition animation that the reader does not know)
		QPSlideShowOverlayController ships = (QPSlideShowOverlayController) root.overlayControllers.get("ships");
		assertPlaced(root, ships.view, 40, 600, 330, 250);
		// Slides advance on their own; this waits up to 5 s for the third.
		until(() -> ships.pushView.getCurrentItem() == 2);

		// audio: its bar plays it and shows its length
		View horn = view(root, "horn");
		assertPlaced(root, horn, 40, 20, 688, 80);
		assertEquals("00:00:00/00:00:03", ((TextView) horn.findViewById(R.id.audio_progress_text)).getText().toString());
		tap(horn.findViewById(R.id.start_audio_btn));
		QPMediaPlayerManager media = QPMediaPlayerManager.getMediaPlayer();
		assertEquals("horn", media.playingOverlayID);
		ShadowMediaPlayer player = shadowOf(media.mediaPlayer);
		assertTrue(player.isReallyPlaying());
		assertTrue(((ToggleButton) horn.findViewById(R.id.start_audio_btn)).isChecked());
		until(() -> ((SeekBar) horn.findViewById(R.id.audio_progress)).getProgress() > 0);

		// slideAnimation: a drag across it turns its frames
		QPOverlayController lamp = root.overlayControllers.get("lamp");
		assertPlaced(root, lamp.view, 400, 600, 160, 160);
		drag(lamp.view, -lamp.view.getWidth(), 0);
		settle(300);
		assertTrue(lamp.stateInterceptor.curState > 0);
		// a frame without an image keeps the one shown
		QPOverlayController beam = root.overlayControllers.get("beam");
		drag(beam.view, -beam.view.getWidth(), 0);
		settle(300);
		assertEquals(1, beam.stateInterceptor.curState);
		assertNotNull(((QPImageView) ((ViewGroup) beam.view).getChildAt(0)).getBackgroundBitmap());

		// scrollImage: a drag pans the larger image, no further than its edge
		ViewGroup island = (ViewGroup) view(root, "island");
		assertPlaced(root, island, 580, 600, 148, 160);
		View map = island.getChildAt(0);
		drag(island, -2 * island.getWidth(), -2 * island.getHeight());
		// The map is 296 by 320 page units in a 148 by 160 window, so the scroll stops at 148 and
		// 160 units times the scale, even though the drag went twice as far.
		assertEquals((int) ((296 - 148) * root.scale), map.getScrollX());
		assertEquals((int) ((320 - 160) * root.scale), map.getScrollY());

		// the button's states show the slideshow, then the slide animation, full screen
		View button = view(root, "fullButton");
		tap(button);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ships.view.getParent() == root);
		closeFullScreen(ships.view);
		assertSame(root, ships.view.getParent());
		tap(button);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(lamp.view.getParent() == root);
		closeFullScreen(lamp.view);
		assertSame(root, lamp.view.getParent());
		// the back key closes them as the close button does
		tap(button);
		tap(button);
		back(ShadowDialog.getLatestDialog());
		assertSame(root, ships.view.getParent());
		tap(button);
		back(ShadowDialog.getLatestDialog());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertSame(root, lamp.view.getParent());

		// leaving the page stops the audio and puts the slides, frames and map back to their start
		// (checked before the previous page settles, whose cover video then takes the player)
		Books.tap(reader, reader.getWidth() * 0.1f, reader.getHeight() / 2f);
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
		settle(500);
		assertEquals(3, reader.getDisplayedViewIndex());
		assertEquals(0, ships.pushView.getCurrentItem());
		assertEquals(0, lamp.stateInterceptor.curState);
		assertEquals(0, map.getScrollX());
	}

	@Test
	public void aScrollImageWhoseFileCannotBeReadLeavesTheLastPageWhole() throws Exception {
		corrupt = "map.png";
		QPOverlayRootView root = open(5);
		ViewGroup island = (ViewGroup) view(root, "island");
		drag(island, -island.getWidth(), 0);
		settle(300);
		// The unreadable image throws nothing out; the overlay stays on its page.
		assertSame(root, island.getParent());
	}

	/** A second fling ends the first one's page steps. */
	@Test
	public void aSecondFlingEndsTheFirst() throws Exception {
		AtomicInteger steps = new AtomicInteger();
		// The handler counts each step instead of delivering it, so no step runs.
		QPGestureDetector gestures = new QPGestureDetector(new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				steps.incrementAndGet();
				return true;
			}
		}, true, false);
		// The events are null; the fling is given only a velocity.
		gestures.onFling(null, null, -3500, 0);
		Thread.sleep(100);
		gestures.onFling(null, null, -3500, 0);
		// 2 s leaves time for both runs to send all their steps, 20 in all, had the first not been
		// ended.
		Thread.sleep(2000);
		// one run sends 10 steps; the first sent one or two before the second fling
		assertTrue(steps.get() < 15);
	}

	/** A missing audio file leaves no overlay taken as loaded. */
	@Test
	public void missingAudioIsNotTakenAsLoaded() throws Exception {
		QPOverlayRootView root = open(5);
		// Deleted after the page has opened, so only playing meets the missing file.
		assertTrue(new File(App.getBookDirctory() + BOOK + "/Resources/tune.wav").delete());
		tap(view(root, "horn").findViewById(R.id.start_audio_btn));
		assertEquals("", QPMediaPlayerManager.getMediaPlayer().playingOverlayID);
		// closing the book cleans its bars
		activity.finish();
		settle(500);
	}
}
