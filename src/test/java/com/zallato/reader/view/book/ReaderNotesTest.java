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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zallato.reader.Books;
import com.zallato.reader.R;
import com.zallato.reader.TestServer;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.infrastructure.service.CommunicationService;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.model.User;
import com.zallato.reader.model.library.core.FavoriteInfo;
import com.zallato.reader.model.library.core.HighlightAxeList;
import com.zallato.reader.util.QPSingleton;
import com.zallato.reader.view.book.highlight.FunctionBarGroup;
import com.zallato.reader.view.book.highlight.HighlightColor;
import com.zallato.reader.view.book.highlight.HighlightView;
import com.zallato.reader.view.book.highlight.MagnifierView;
import com.zallato.reader.view.book.highlight.NoteIconView;
import com.zallato.reader.view.book.highlight.NoteViewGroup;
import com.zallato.reader.view.book.highlight.QPHighlightManager;
import com.zallato.reader.view.book.toc.QPBookmarkListView;
import com.zallato.reader.view.book.toc.QPNoteListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Jobs 21, 22 and 23 in the reader: bookmarks, highlights and notes, reading progress. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNotesTest {
	/**
	 * Every test uses this book and downloads it before opening the reader.
	 */
	private static final int BOOK = 101;

	/**
	 * User is a process-wide singleton. Clearing it keeps one test's account out of the next,
	 * since the signed-out tests read under account -1.
	 */
	@After
	public void signOut() {
		User.getInstance().clear();
	}

	// A new account, signed in as LoginActivity does
	private static int signIn() throws Exception {
		// Starts the test server if needed. The offline test depends on the same call bringing it
		// back after stop().
		TestServer.get();
		// A name unique to each run gives every test a new account, so the server's bookmark,
		// highlight and progress lists start empty.
		String name = "reader" + System.nanoTime();
		String id = ContentService.registerUser(DeviceInfo.getDeviceId(), name, "secret1", name + "@example.com").getAccountID();
		User.getInstance().setAccount_id(id);
		return Integer.parseInt(id);
	}

	private static ActivityController<QPPDFReaderActivity> start() {
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("bookId", BOOK);
		ActivityController<QPPDFReaderActivity> c = Robolectric.buildActivity(QPPDFReaderActivity.class, intent).setup();
		// Time for the first page to render and for the sync with the server to finish before the
		// test touches anything.
		settle(3000);
		return c;
	}

	private static QPPDFReaderActivity open() {
		return start().get();
	}

	// The back button, then time for the uploads
	private static void close(QPPDFReaderActivity a) {
		a.findViewById(R.id.backButton).performClick();
		// The assertions on the server after close() depend on this wait for the uploads.
		settle(1500);
	}

	private static ReaderView reader(QPPDFReaderActivity a) {
		return (ReaderView) find(a.getWindow().getDecorView(), ReaderView.class);
	}

	private static QPPDFPageView page(QPPDFReaderActivity a) {
		return (QPPDFPageView) reader(a).getDisplayedView();
	}

	// A tap at the right or left edge turns the page
	private static void next(QPPDFReaderActivity a) {
		ReaderView rv = reader(a);
		tap(rv, rv.getWidth() * 0.9f, rv.getHeight() / 2);
		settle(500);
	}

	private static void prev(QPPDFReaderActivity a) {
		ReaderView rv = reader(a);
		tap(rv, rv.getWidth() * 0.1f, rv.getHeight() / 2);
		settle(500);
	}

	// Shows the bars with a tap in the middle and toggles the bookmark of the shown page
	private static ToggleButton bookmark(QPPDFReaderActivity a) {
		ReaderView rv = reader(a);
		tap(rv, rv.getWidth() / 2, rv.getHeight() * 0.8f);
		settle(300);
		ToggleButton toggle = a.findViewById(R.id.bookmarkButton);
		toggle.performClick();
		return toggle;
	}

	// Opens the table of contents on the tab and returns its list
	private static ListView toc(QPPDFReaderActivity a, int tab, Class<?> type) {
		a.findViewById(R.id.outlineButton).performClick();
		settle(800);
		a.findViewById(tab).performClick();
		settle(300);
		return (ListView) find(a.getWindow().getDecorView(), type);
	}

	/**
	 * Page numbers are joined with no separator: pages 2 and 3 give "23", and an empty list gives
	 * "". This only reads well while every page number is one digit.
	 */
	private static String bookmarkPages(ListView list) {
		String pages = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			pages += ((FavoriteInfo) list.getAdapter().getItem(i)).getPageNumber();
		}
		return pages;
	}

	// Centre on screen of the first letter of text on the shown page, from the book's CoordFile
	private static PointF at(QPPDFReaderActivity a, String text) throws Exception {
		// With %s filled in, this gives the book directory, then "101/TextFile/" or
		// "101/CoordFile/", then the current page number and "_p".
		String name = App.getBookDirctory() + BOOK + "/%s/" + a.currentPageNum + "_p";
		String all = Files.readString(Paths.get(String.format(name, "TextFile")));
		// CoordFile holds four numbers per character of TextFile, in the same order: x, y, width,
		// height.
		String[] c = Files.readString(Paths.get(String.format(name, "CoordFile"))).trim().split(" ");
		// The text must be on the shown page. Otherwise indexOf gives -1, the index becomes -4 and
		// the lookup throws.
		int i = all.indexOf(text) * 4;
		float scale = page(a).mSourceScale;
		// Centre = left + (x + width / 2) * scale. For example, x 100, width 10, scale 2 and left
		// 0 give 210.
		return new PointF(ReaderView.currentPageLeft + (Float.parseFloat(c[i]) + Float.parseFloat(c[i + 2]) / 2) * scale,
				ReaderView.currentPageTop + (Float.parseFloat(c[i + 1]) + Float.parseFloat(c[i + 3]) / 2) * scale);
	}

	private static void tapOn(QPPDFReaderActivity a, String text) throws Exception {
		PointF p = at(a, text);
		tap(reader(a), p.x, p.y);
		settle(300);
	}

	private static void touch(View v, int action, PointF p) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x, p.y, 0));
	}

	// A finger's tap at the view's centre, sent through its window
	private static void finger(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The view's position in its window plus half its size is its centre, so the tap reaches
		// it through the window's own dispatch.
		tap(v.getRootView(), xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f);
		settle(300);
	}

	// Long press on from, drag to the letter to with the magnifier, release: the function bar shows
	private static void highlight(QPPDFReaderActivity a, String from, String to) throws Exception {
		ReaderView rv = reader(a);
		QPPDFPageView page = page(a);
		touch(rv, MotionEvent.ACTION_DOWN, at(a, from));
		// The wait lets the long press fire so the magnifier appears. The move then draws the
		// highlight, and the release replaces the magnifier with the function bar.
		settle(800);
		assertNotNull(find(page, MagnifierView.class));
		touch(rv, MotionEvent.ACTION_MOVE, at(a, to));
		assertNotNull(find(page, HighlightView.class));
		touch(rv, MotionEvent.ACTION_UP, at(a, to));
		settle(300);
		assertNull(find(page, MagnifierView.class));
		assertNotNull(find(page, FunctionBarGroup.class));
	}

	private static HighlightAxeList saved(int account) {
		List<HighlightAxeList> list = ModelManager.getInstance().getHighlightsByUserId(BOOK, account);
		// get(0) on an empty list would throw, so assertNull(saved(...)) passes only when the
		// manager returns null for a book with no highlights.
		return list == null ? null : list.get(0);
	}

	@Test
	public void bookmarksListJumpAndSyncWithTheServer() throws Exception {
		int account = signIn();
		Books.download(BOOK);
		QPPDFReaderActivity a = open();
		next(a);
		assertTrue(bookmark(a).isChecked());
		next(a);
		bookmark(a);
		ListView list = toc(a, R.id.bookmarkBtn, QPBookmarkListView.class);
		assertEquals("23", bookmarkPages(list));
		assertEquals("-2-", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bookmark_page_number)).getText());
		// Item 0 is the bookmark on page 2. Displayed view indexes start at 0, so page 2 is index
		// 1.
		list.performItemClick(null, 0, 0);
		settle(800);
		assertEquals(1, reader(a).getDisplayedViewIndex());
		close(a);
		assertEquals(2, CommunicationService.getFavoriteList(DeviceInfo.getDeviceId(), account, BOOK).getInfoList().size());

		// the server's bookmarks come back on a device that has none; the reader opens on page 2
		ModelManager.getInstance().syncFavoriteListFromServer(new ArrayList<FavoriteInfo>(), BOOK, account);
		a = open();
		assertTrue(((ToggleButton) a.findViewById(R.id.bookmarkButton)).isChecked());
		list = toc(a, R.id.bookmarkBtn, QPBookmarkListView.class);
		assertEquals("23", bookmarkPages(list));
		// A second press on the outline button closes the table of contents.
		a.findViewById(R.id.outlineButton).performClick();
		settle(800);
		next(a);
		assertFalse(bookmark(a).isChecked());
		settle(300);
		// The list taken earlier is still attached, so removing the bookmark updates its adapter.
		assertEquals("2", bookmarkPages(list));
		close(a);
		List<FavoriteInfo> server = CommunicationService.getFavoriteList(DeviceInfo.getDeviceId(), account, BOOK).getInfoList();
		assertEquals(1, server.size());
		assertEquals(2, server.get(0).getPageNumber());

		a = open();
		// The reader reopens on the last page shown, page 3, which is index 2.
		assertEquals(2, reader(a).getDisplayedViewIndex());
		assertFalse(((ToggleButton) a.findViewById(R.id.bookmarkButton)).isChecked());
	}

	@Test
	public void bookmarkToggledBeforeTheServerAnswers() throws Exception {
		signIn();
		Books.download(BOOK);
		// Holding the server's lock keeps it from answering until the block ends. The toggle
		// therefore happens before any reply, and the settle afterwards lets the delayed replies
		// arrive.
		synchronized (TestServer.get()) {
			assertTrue(bookmark(open()).isChecked());
		}
		settle(1000);
	}

	/** Signed in without the server: the reader shows the bookmarks and highlights kept on the device. */
	@Test
	public void offlineReaderShowsTheLocalBookmarksAndHighlights() throws Exception {
		signIn();
		Books.download(BOOK);
		QPPDFReaderActivity a = open();
		bookmark(a);
		highlight(a, "northern", "d writes");
		close(a);
		// Restarted in finally so later tests find the server running.
		TestServer.stop();
		try {
			a = open();
			assertTrue(((ToggleButton) a.findViewById(R.id.bookmarkButton)).isChecked());
			assertNotNull(find(page(a), HighlightView.class));
		} finally {
			TestServer.get();
		}
	}

	@Test
	public void removedBookmarkStaysRemovedWhenSignedOut() throws Exception {
		// No sign-in here, so everything is kept under account -1 on the device only.
		Books.download(BOOK);
		QPPDFReaderActivity a = open();
		assertTrue(bookmark(a).isChecked());
		assertFalse(bookmark(a).isChecked());
		close(a);
		a = open();
		assertFalse(((ToggleButton) a.findViewById(R.id.bookmarkButton)).isChecked());
		assertEquals("", bookmarkPages(toc(a, R.id.bookmarkBtn, QPBookmarkListView.class)));
	}

	@Test
	public void highlightColoursCopyPhoneNoteListAndDelete() throws Exception {
		Books.download(BOOK);
		QPPDFReaderActivity a = open();
		next(a);
		highlight(a, "island was", "e in a");
		QPPDFPageView page = page(a);
		assertEquals("island was a grey stone", saved(-1).getContentText());

		// on a phone the colours come in their own bar
		int[] colours = {R.id.hl_button_red_phone, R.id.hl_button_blue_phone, R.id.hl_button_green_phone,
				R.id.hl_button_yellow_phone, R.id.hl_button_purple_phone};
		// On a phone the colour buttons sit behind this one.
		page.findViewById(R.id.hl_button_colors).performClick();
		for (int i = 0; i < colours.length; i++) {
			page.findViewById(colours[i]).performClick();
			// Button order red, blue, green, yellow, purple matches colour tags 0 to 4. Both the
			// saved highlight and the drawn view take the colour.
			assertEquals(HighlightColor.getColorByTag(i), saved(-1).getColor());
			assertEquals(HighlightColor.getColorByTag(i), ((HighlightView) find(page, HighlightView.class)).color);
		}

		// a tap on the highlight brings its bar back
		tapOn(a, "grey stone");
		// an empty clipboard pastes as nothing
		assertEquals("", QPHighlightManager.paste(a));
		finger(page.findViewById(R.id.hl_button_copy));
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("island was a grey stone", clipboard.getText().toString());

		// the note is written in a popup
		tapOn(a, "grey stone");
		page.findViewById(R.id.hl_button_note).performClick();
		settle(300);
		View popup = QPHighlightManager.noteView.getContentView();
		((TextView) popup.findViewById(R.id.hl_note_view_text)).setText("a grey island");
		popup.findViewById(R.id.hl_note_done_btn).performClick();
		assertEquals("a grey island", saved(-1).getNote());
		assertNotNull(find(page, NoteIconView.class));

		next(a);
		ListView notes = toc(a, R.id.noteBtn, QPNoteListView.class);
		assertEquals("a grey island", ((HighlightAxeList) notes.getAdapter().getItem(0)).getNote());
		notes.performItemClick(null, 0, 0);
		settle(800);
		assertEquals(1, reader(a).getDisplayedViewIndex());

		// a tap in the gap under a one-line highlight is not on it
		PointF under = at(a, "grey stone");
		// 25 * scale below the centre of the letter falls in the gap under the line.
		tap(reader(a), under.x, under.y + 25 * page(a).mSourceScale);
		settle(300);
		assertNull(find(page(a), FunctionBarGroup.class));
		// one without a note, tapped between its lines after the one with a note, goes without a question
		highlight(a, "forty", "p at");
		tapOn(a, "grey stone");
		PointF gap = at(a, "Ada");
		tap(reader(a), gap.x, gap.y - 20 * page(a).mSourceScale);
		settle(300);
		// Only the highlight with the note is left, which shows the second one went without a
		// dialog.
		page(a).findViewById(R.id.hl_button_cancle).performClick();
		assertEquals(1, ModelManager.getInstance().getHighlightsByUserId(BOOK, -1).size());

		// deleting a highlight with a note asks first
		tapOn(a, "grey stone");
		page(a).findViewById(R.id.hl_button_cancle).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(300);
		assertNull(saved(-1));
		assertNull(find(page(a), HighlightView.class));

		// over three lines: the words under it, not the text of the selection before
		highlight(a, "forty", "p at");
		// One axe per line the highlight covers.
		assertEquals(3, saved(-1).getAxeList().size());
		assertEquals("forty years when Ada came with two trunks and a cat. The lamp", saved(-1).getContentText());
	}

	@Test
	@Config(qualifiers = "w768dp-h1024dp-large")
	public void largeScreenColoursAndInlineNote() throws Exception {
		Books.download(BOOK);
		QPPDFReaderActivity a = open();
		next(a);
		highlight(a, "Nobody", "y had");
		QPPDFPageView page = page(a);
		assertEquals("Nobody", saved(-1).getContentText());
		// The one-word highlight has no note, so cancel deletes it without a dialog. That keeps
		// saved(-1), which reads get(0), pointing at the next highlight.
		page.findViewById(R.id.hl_button_cancle).performClick();
		// over two lines: the words under it, not the text of the selection before
		highlight(a, "trunks", "p at");
		assertEquals(2, saved(-1).getAxeList().size());
		assertEquals("trunks and a cat. The lamp", saved(-1).getContentText());
		// On a large screen the colour buttons are in the bar itself, with no _phone suffix.
		int[] colours = {R.id.hl_button_red, R.id.hl_button_blue, R.id.hl_button_green, R.id.hl_button_yellow, R.id.hl_button_purple};
		for (int i = 0; i < colours.length; i++) {
			finger(page.findViewById(colours[i]));
			assertEquals(HighlightColor.getColorByTag(i), saved(-1).getColor());
		}
		page.findViewById(R.id.hl_button_note).performClick();
		NoteViewGroup note = (NoteViewGroup) find(page, NoteViewGroup.class);
		note.editTextView.setText("a cat");
		// the note is saved by the next touch on the page
		tapOn(a, "been lit");
		assertNull(find(page, NoteViewGroup.class));
		assertEquals("a cat", saved(-1).getNote());
		assertNotNull(find(page, NoteIconView.class));
	}

	/** A selection made before any page has been drawn (renders still waiting) maps the touches at the page's scale. */
	@Test
	public void selectsBeforeThePagesAreDrawn() throws Exception {
		Books.download(BOOK);
		// as in a new process: no book's PDF open and the first scale; the pages' drawings wait
		QPSingleton.getSinglton().core = null;
		QPPDFPageView.scale = 1f;
		// Only tasks submitted while core is still null run. Every task submitted after the PDF
		// opens is dropped, so no page render ever finishes.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			if (QPSingleton.getSinglton().core == null) {
				AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
			}
		});
		QPPDFReaderActivity a = open();
		highlight(a, "northern", "d writes");
		assertEquals(1, saved(-1).getAxeList().size());
		assertEquals("northern island", saved(-1).getContentText());
	}

	@Test
	public void highlightsAndNotesSyncWithTheServer() throws Exception {
		int account = signIn();
		Books.download(BOOK);
		QPPDFReaderActivity a = open();
		next(a);
		highlight(a, "Ada came", "o trunks");
		page(a).findViewById(R.id.hl_button_note).performClick();
		View popup = QPHighlightManager.noteView.getContentView();
		((TextView) popup.findViewById(R.id.hl_note_view_text)).setText("the cat");
		popup.findViewById(R.id.hl_note_done_btn).performClick();
		highlight(a, "been", "t since");
		close(a);
		List<HighlightAxeList> server = CommunicationService.getHighlightList(DeviceInfo.getDeviceId(), account, BOOK).getHighlightList();
		// Both highlights reach the server under the account that made them.
		assertEquals(2, server.size());
		assertEquals(account, server.get(0).getAccountID());
		assertEquals("the cat", server.get(0).getNote());

		// a device without them gets them back, and does not upload them again
		ModelManager.getInstance().syncHighlightListFromServer(new ArrayList<HighlightAxeList>(), BOOK, account);
		// the server answers after the page has settled, and the page shows them
		synchronized (TestServer.get()) {
			a = open();
			assertNull(find(page(a), HighlightView.class));
		}
		settle(1000);
		assertEquals(2, ModelManager.getInstance().getHighlightsByUserId(BOOK, account).size());
		// Null means nothing is waiting for upload, so the downloaded highlights are not sent
		// back.
		assertNull(ModelManager.getInstance().getHighlightsNeedUpload(BOOK, account));
		assertNotNull(find(page(a), HighlightView.class));
		assertNotNull(find(page(a), NoteIconView.class));

		// deletions, without and with a note, reach the server too
		tapOn(a, "lit");
		page(a).findViewById(R.id.hl_button_cancle).performClick();
		tapOn(a, "came");
		page(a).findViewById(R.id.hl_button_cancle).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(300);
		assertNull(find(page(a), HighlightView.class));
		close(a);
		assertEquals(0, CommunicationService.getHighlightList(DeviceInfo.getDeviceId(), account, BOOK).getHighlightList().size());
	}

	@Test
	public void readingProgressIsKeptOfferedAndUploaded() throws Exception {
		int account = signIn();
		Books.download(BOOK);
		QPPDFReaderActivity a = open();
		// Pages 1 to 2 to 3, back to 2, and on to 3 again.
		next(a);
		next(a);
		prev(a);
		next(a);
		// only the settled pages still in use (2 and 3) are kept for release, each once
		assertEquals(2, ((List<?>) ReflectionHelpers.getField(a, "currentShowPages")).size());
		close(a);
		// Progress is kept as a page number: page 3 is displayed index 2.
		assertEquals(3, CommunicationService.getReadingProgress(DeviceInfo.getDeviceId(), account, BOOK).getReadingProgressList().get(0).getPageNumber());

		a = open();
		assertEquals(2, reader(a).getDisplayedViewIndex());
		close(a);
		// another device read on to page 5
		CommunicationService.uploadReadingProgress(DeviceInfo.getDeviceId(), account, BOOK, 5);
		a = open();
		// The reader stays on its own progress and offers the server's page 5 in a dialog.
		// Accepting it shows page 5, which is index 4.
		assertEquals(2, reader(a).getDisplayedViewIndex());
		AlertDialog jump = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.popup_page_jump, 5), shadowOf(jump).getMessage().toString());
		jump.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(500);
		assertEquals(4, reader(a).getDisplayedViewIndex());
	}

	@Test
	public void opensWithACoordFileSubfolderAndFromTheRetainedCore() throws Exception {
		Books.download(BOOK);
		String book = App.getBookDirctory() + BOOK + "/";
		// A folder inside CoordFile must not be counted as a page, so the five pages still give
		// five names.
		assertTrue(new File(book + "CoordFile/more").mkdir());
		ActivityController<QPPDFReaderActivity> c = start();
		assertEquals(5, QPSingleton.getSinglton().coodFileNames.size());
		next(c.get());
		highlight(c.get(), "The island", "d was");

		// a recycled page view takes its new page
		ReaderView rv = reader(c.get());
		View recycled = rv.getAdapter().getView(0, null, rv);
		// getView called with a view to reuse must give that view the new page number.
		rv.getAdapter().getView(3, recycled, rv);
		assertEquals(3, ((PageView) recycled).mPageNumber);

		// a new instance whose PDF cannot be opened reads the retained one
		assertTrue(new File(book + "PDF/book.pdf").delete());
		// The singleton's core outlives the activity, so the recreated reader shows page 2 of 5
		// without the deleted PDF.
		c.recreate();
		settle(3000);
		assertEquals("2/5", ((TextView) c.get().findViewById(R.id.pageNumber)).getText().toString());
	}
}
