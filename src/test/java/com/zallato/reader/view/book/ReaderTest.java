/*
 * Drives the PDF reader through Robolectric as a user would, then checks the book parser directly.
 * `open` downloads book 101 and starts `QPPDFReaderActivity` with its `bookId`, the same way the
 * shelf does. Touch helpers (`swipe`, `pinch`, and the shared `tap`) send hand-built
 * `MotionEvent`s to the `ReaderView`, and `settle` gives rendering and posted work time to finish
 * before each assertion. Page position is read from the "n/5" label or the displayed view index.
 * The parser tests feed XML strings through `parse` and expect a null document for anything the
 * format rejects.
 */
package com.zallato.reader.view.book;

import static com.zallato.reader.Books.find;
import static com.zallato.reader.Books.settle;
import static com.zallato.reader.Books.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallato.reader.Books;
import com.zallato.reader.R;
import com.zallato.reader.model.book.core.QPDocument;
import com.zallato.reader.model.book.core.QPOverlayGroupOutline;
import com.zallato.reader.model.book.core.QPOverlayOutline;
import com.zallato.reader.view.book.toc.QPContentListView;
import com.zallato.reader.view.book.toc.QPOutlineAdapter;
import com.zallato.reader.view.book.toc.QPOutlineItem;
import com.zallato.reader.view.book.toc.QPTocView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Jobs 19 and 20: a book downloaded through the app, opened as the shelf opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * Book id passed both to the download and to the activity intent, so every test reads the same
	 * five-page book.
	 */
	private static final int BOOK = 101;

	/**
	 * The download has to finish before the activity starts, because the reader opens the book's
	 * files on creation; the 3000 ms settle lets the first page render.
	 */
	private QPPDFReaderActivity open() throws Exception {
		Books.download(BOOK);
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("bookId", BOOK);
		ActivityController<QPPDFReaderActivity> controller = Robolectric.buildActivity(QPPDFReaderActivity.class, intent).setup();
		settle(3000);
		return controller.get();
	}

	/**
	 * Finds the `ReaderView` by type anywhere under the activity's root layout.
	 */
	private static ReaderView reader(QPPDFReaderActivity a) {
		ViewGroup root = a.findViewById(R.id.root_layout);
		return find(root, ReaderView.class);
	}

	/**
	 * The page label reads "current/total", for example "2/5" after one page turn.
	 */
	private static String label(QPPDFReaderActivity a) {
		return ((TextView) a.findViewById(R.id.pageNumber)).getText().toString();
	}

	/**
	 * A drag of ten equal steps; going from 0.8w to 0.1w, each step moves 0.07w. The sleeps
	 * advance the clock so every event carries a later time than the last, and the 300 ms pause
	 * holds the finger still before it lifts.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			SystemClock.sleep(20);
			v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		SystemClock.sleep(300);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void readsTurnsZoomsAndShowsTheBars() throws Exception {
		QPPDFReaderActivity a = open();
		ReaderView rv = reader(a);
		float w = rv.getWidth();
		float h = rv.getHeight();

		// the page shows the PDF's text
		Bitmap page = ((BitmapDrawable) ((ImageView) ((PageView) rv.getDisplayedView()).getChildAt(0)).getDrawable()).getBitmap();
		// Counts pixels whose low byte (the blue channel) is under 128; more than 100 such pixels
		// shows that text was drawn and the bitmap is not blank.
		int dark = 0;
		for (int x = 0; x < page.getWidth(); x++) {
			for (int y = 0; y < page.getHeight(); y++) {
				dark += (page.getPixel(x, y) & 0xff) < 128 ? 1 : 0;
			}
		}
		assertTrue(dark > 100);
		assertEquals("1/5", label(a));
		// a tap in the middle shows the bars, another hides them
		View bar = a.findViewById(R.id.switcher);
		// A tap at the centre toggles the bars. `Books.frame` plus a settle lets the visibility
		// change take effect before it is read.
		tap(rv, w / 2, h / 2);
		Books.frame(a);
		settle(500);
		assertEquals(View.VISIBLE, bar.getVisibility());
		tap(rv, w / 2, h / 2);
		Books.frame(a);
		settle(500);
		// Hiding needs one more frame and settle than showing before the bar reads `INVISIBLE`.
		Books.frame(a);
		settle(100);
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// A tap at 90% of the width turns forward and one at 10% turns back; the swipe between
		// them also turns forward, so the pages go 2, 3, then 2.
		tap(rv, w * 0.9f, h / 2);
		settle(500);
		assertEquals("2/5", label(a));
		swipe(rv, w * 0.8f, w * 0.1f);
		settle(500);
		assertEquals("3/5", label(a));
		tap(rv, w * 0.1f, h / 2);
		settle(500);
		assertEquals("2/5", label(a));

		SeekBar slider = a.findViewById(R.id.pageSlider);
		// The listener is called around `setProgress` to mimic a user dragging the slider; maximum
		// progress lands on the last page.
		shadowOf(slider).getOnSeekBarChangeListener().onStartTrackingTouch(slider);
		slider.setProgress(slider.getMax());
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		settle(500);
		assertEquals("5/5", label(a));
		// Turning forward from page 5 of 5 shows the last-page alert instead of moving.
		tap(rv, w * 0.9f, h / 2);
		settle(500);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.lastpage), shadowOf(alert).getMessage().toString());
		alert.dismiss();

		// a pinch zooms in and adds the sharp patch
		PageView pv = (PageView) rv.getDisplayedView();
		int width = pv.getWidth();
		// After the pinch, the page view is wider and its second child holds a bitmap, the sharp
		// patch drawn over the zoomed area.
		pinch(rv, w / 2, h / 2);
		settle(1500);
		assertTrue(pv.getWidth() > width);
		assertNotNull(((BitmapDrawable) ((ImageView) pv.getChildAt(1)).getDrawable()).getBitmap());

	}

	/**
	 * Two pointers start 40 px apart around the centre. Each of the ten moves pushes them 10 px
	 * further out, so they end at cx-120 and cx+120, 240 px apart.
	 */
	private static void pinch(View v, float cx, float cy) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		pc[0].x = cx - 20;
		pc[1].x = cx + 20;
		pc[0].y = pc[1].y = cy;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		// `1 << 8` puts pointer index 1 into the action's index bits, so this event reports the
		// second finger going down; the matching `POINTER_UP` lifts it again before the final
		// `UP`.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		for (int i = 1; i <= 10; i++) {
			pc[0].x = cx - 20 - i * 10;
			pc[1].x = cx + 20 + i * 10;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void tableOfContentsListsOutlinesAndJumps() throws Exception {
		QPPDFReaderActivity a = open();
		a.findViewById(R.id.outlineButton).performClick();
		settle(1000);
		ExpandableListView toc = find(a.getWindow().getDecorView(), QPContentListView.class);
		// The book's outline has three groups; the group at list position 1 is "Chapter 1" with
		// one child. Clicking it shows view index 1, the second page.
		assertEquals(3, toc.getExpandableListAdapter().getGroupCount());
		View chapter = toc.getChildAt(1);
		assertTrue(((TextView) chapter.findViewById(R.id.title)).getText().toString().startsWith("Chapter 1"));
		toc.expandGroup(1);
		assertEquals(1, toc.getExpandableListAdapter().getChildrenCount(1));
		toc.performItemClick(chapter, 1, toc.getItemIdAtPosition(1));
		settle(1000);
		assertEquals(1, reader(a).getDisplayedViewIndex());

		// the close button closes it though the finger moves a little
		a.findViewById(R.id.outlineButton).performClick();
		settle(1000);
		QPTocView panel = find(a.getWindow().getDecorView(), QPTocView.class);
		assertTrue((Boolean) ReflectionHelpers.getField(panel, "isOpen"));
		View close = a.findViewById(R.id.close_toc_btn);
		long t = SystemClock.uptimeMillis();
		// The finger moves 1 px between down and up, and the press must still count as a click and
		// close the panel; `isOpen` is read by reflection.
		close.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		close.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 11, 10, 0));
		close.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 11, 10, 0));
		settle(1000);
		assertFalse((Boolean) ReflectionHelpers.getField(panel, "isOpen"));

		// on a large screen, a reused row of a page without a thumbnail shows none
		QPOutlineItem chapter1 = new QPOutlineItem(), pictured = new QPOutlineItem(), plain = new QPOutlineItem();
		chapter1.page = 1;
		pictured.page = 2;
		plain.page = 3;
		HashMap<String, List<QPOutlineItem>> sections = new HashMap<>();
		sections.put("1", Arrays.asList(pictured, plain));
		HashMap<Integer, String> names = new HashMap<>();
		names.put(2, "2.png");
		QPOutlineAdapter rows = new QPOutlineAdapter(a.getLayoutInflater(), null, Arrays.asList(chapter1), sections, true, names);
		HashMap<Integer, Bitmap> thumbs = new HashMap<>();
		thumbs.put(2, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		rows.setThumbImagesMap(thumbs);
		View row = rows.getChildView(0, 0, false, null, toc);
		assertNotNull(((ImageView) row.findViewById(R.id.sub_thumb)).getDrawable());
		rows.getChildView(0, 1, true, row, toc);
		assertNull(((ImageView) row.findViewById(R.id.sub_thumb)).getDrawable());
	}

	@Test
	public void parserRefusesWhatTheBookFormatDoesNotAllow() {
		// A minimal valid document: one PDF page that points at page index 0 of book.pdf and has a
		// `__width__` property.
		String page = "<pages><page type=\"pdf\" number=\"1\"><contentRef type=\"resource\" target=\"PDF:book.pdf\"><option name=\"__pageIndex__\">0</option></contentRef>"
				+ "<properties><property name=\"__width__\"><string>768</string></property></properties></page></pages>";
		assertEquals(1, parse("<quickPage>" + page + "</quickPage>").getPages().size());
		// an unknown tag, another root, a property without a value
		assertNull(parse("<quickPage><chapter/>" + page + "</quickPage>"));
		assertNull(parse("<book>" + page + "</book>"));
		assertNull(parse("<quickPage>" + page.replace("<string>768</string>", "") + "</quickPage>"));
	}

	@Test
	public void parserNestsOverlayOutlinesUnderTheirParentNumber() {
		// Outline 3 names `parent="2"`, so it is nested inside group 2 rather than placed at the
		// top level. The group keeps its `__catalog__` property, and the leaf's target "1:photo"
		// yields the overlay name "photo".
		QPDocument doc = parse("<quickPage><overlayOutlines><overlayOutline number=\"2\" title=\"Part\" isLeaf=\"false\">"
				+ "<properties><property name=\"__catalog__\"><string>Resources</string></property></properties></overlayOutline>"
				+ "<overlayOutline number=\"3\" parent=\"2\" title=\"Photo\" isLeaf=\"true\"><contentRef type=\"overlay\" target=\"1:photo\" /></overlayOutline></overlayOutlines></quickPage>");
		QPOverlayGroupOutline part = (QPOverlayGroupOutline) doc.getOverlayOutline().outlines.get(0);
		assertEquals("Resources", part.getCatalog());
		assertEquals(1, part.outlines.size());
		assertEquals("photo", ((QPOverlayOutline) part.outlines.get(0)).getOverlayReference().context.getOverlayName());
	}

	/**
	 * Encodes the XML as UTF-8 and hands it to the same entry point used for files on disk.
	 */
	private static QPDocument parse(String xml) {
		return QPDocument.documentWithContentsOfLocalFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
