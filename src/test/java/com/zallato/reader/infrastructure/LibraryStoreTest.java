/*
 * Exercises the shelf's stored books, bookmarks and highlights, first straight through DBAdapter
 * and then through the ModelManager singleton, whose handler turns download messages into stored
 * states. Before each test the singleton's static field is cleared by reflection, so getInstance
 * builds a new manager, and a new DBAdapter is made on the app context; tests that use db open and
 * close it themselves. Rows for the shelf come from one helper that varies only the server id and
 * the download state.
 */
package com.zallato.reader.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.zallato.reader.infrastructure.database.DBAdapter;
import com.zallato.reader.model.library.core.Book;
import com.zallato.reader.model.library.core.FavoriteInfo;
import com.zallato.reader.model.library.core.HighlightAxeList;
import com.zallato.reader.model.library.core.HighlightInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shelf database through DBAdapter and ModelManager. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStoreTest {

	/**
	 * Reaches the same rows the manager reads: books added here in one test are then listed by the
	 * manager.
	 */
	private DBAdapter db;

	@Before
	public void setUp() throws Exception {
		// ModelManager is a process singleton; each test gets one on its own database
		Field f = ModelManager.class.getDeclaredField("mManager");
		f.setAccessible(true);
		// With the field null, the next getInstance builds a manager, so a shelf list loaded in an
		// earlier test is not reused.
		f.set(null, null);
		db = new DBAdapter(App.getContext());
	}

	/**
	 * Returns an unsaved Book; the state is stored as given, so a test can seed a row in any
	 * download state.
	 */
	private static Book book(int id, int state) {
		Book book = new Book();
		book.setBookServerId(id);
		book.setBookName("Book " + id);
		book.setTotalSize("4096");
		book.setDownloadState(state);
		return book;
	}

	@Test
	public void dbAdapterAddsPagesUpdatesAndDeletesBooks() {
		db.open();
		// addBook gives a positive value for a new server id and -1 for an id already stored, so
		// the duplicate is refused.
		assertTrue(db.addBook(book(1, 1)) > 0);
		assertEquals(-1, db.addBook(book(1, 1)));
		db.addBook(book(2, 2));
		db.addBook(book(3, 6));
		// getBooks takes an offset and a count: of three rows, offset 0 with count 2 gives 2,
		// offset 2 with count 2 gives the 1 left.
		assertEquals(2, db.getBooks(0, 2).size());
		assertEquals(1, db.getBooks(2, 2).size());

		// an interrupted download (1 or 2) shows as paused, a downloaded zip (5) as "unzip"
		db.updateDownloadState(3, 5);
		// The list read rewrites states: books 1 and 2, stored as 1 and 2, come back as 3, and
		// book 3, now 5, comes back as 9.
		for (Book b : db.getBooks(0, 10)) {
			assertEquals(b.getBookServerId() == 3 ? 9 : 3, b.getDownloadState());
			assertEquals("0", b.getDownloadedSize());
		}
		// The read by id returns the stored 5, so the rewriting happens only in the list read.
		assertEquals(5, db.getBookByID(3).getDownloadState());

		// Returns 1 for the one stored row it deletes, after which the id reads back as null.
		assertEquals(1, db.deleteDownloadBook(2));
		assertNull(db.getBookByID(2));
		db.close();
	}

	@Test
	public void modelManagerPagesAndFollowsADownload() {
		db.open();
		// Thirty-five downloaded books, five more than the first page of the shelf.
		for (int id = 1; id <= 35; id++) {
			db.addBook(book(id, 6));
		}
		db.close();
		ModelManager manager = ModelManager.getInstance();
		List<Book> shelf = manager.getLibraryData().getBookList();
		assertEquals(30, shelf.size());
		// Passing the current size as the offset appends the next page to the same list object, so
		// shelf grows from 30 to 35.
		manager.getBooks(shelf.size());
		assertEquals(35, shelf.size());

		// begin, progress, pause: the paused size is kept in the database
		sendBookMessage(manager, HandlerCommand.DOWNLOAD_BEGIN, 7, 0);
		// The begin message alone moves the book to state 2.
		assertEquals(2, manager.getBookById(7).getDownloadState());
		sendBookMessage(manager, HandlerCommand.DOWNLOAD_PROGRESS_CHANGED, 7, 1234);
		sendBookMessage(manager, HandlerCommand.DOWNLOAD_PAUSE, 7, 0);
		// After the pause the book reads back as state 3 with the 1234 bytes carried by the
		// progress message, as the string "1234".
		Book stored = manager.getBookById(7);
		assertEquals(3, stored.getDownloadState());
		assertEquals("1234", stored.getDownloadedSize());

		// Marking book 7 as just read puts it at the front of the list, which is why index 0 is
		// checked next.
		manager.updateBookLastReadTime(7);
		assertEquals(7, shelf.get(0).getBookServerId());
		// Deleting through the manager removes the book from the in-memory list (35 to 34) and
		// from the lookup by id.
		manager.deleteDownloadBook(shelf.get(0));
		assertEquals(34, shelf.size());
		assertNull(manager.getBookById(7));
	}

	/**
	 * Builds the message on the manager's own handler with the bundle keys bookId and
	 * downloadedSize, then runs the main looper until idle so the message has been handled before
	 * the caller checks the book.
	 */
	private static void sendBookMessage(ModelManager manager, int what, int bookId, long size) {
		Message msg = manager.mHandler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putInt("bookId", bookId);
		data.putLong("downloadedSize", size);
		msg.setData(data);
		manager.mHandler.sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void favoritesAndHighlightsAreStoredAndReadBack() {
		ModelManager manager = ModelManager.getInstance();
		FavoriteInfo favorite = new FavoriteInfo();
		favorite.setPageNumber(5);
		favorite.setDescription("chapter 2");
		favorite.setSaveTime("2024-05-01 10:00:00");
		favorite.setActionType(1);
		// Every call here uses book 12 and account 9; action type 1 stores the mark as shown.
		manager.syncFavorite(favorite, 12, 9);
		List<FavoriteInfo> shown = manager.getShowingFavorateList(12, 9);
		assertEquals(1, shown.size());
		assertEquals("chapter 2", shown.get(0).getDescription());
		// a removed bookmark stays stored for the sync but is no longer shown
		favorite.setActionType(2);
		manager.syncFavorite(favorite, 12, 9);
		assertEquals(0, manager.getShowingFavorateList(12, 9).size());
		// The full list is read with get(5), the page number of the mark.
		assertNotNull(manager.getAllFavorateList(12, 9).get(5));

		HighlightAxeList highlight = new HighlightAxeList();
		highlight.setHighlightIdentifier("h1");
		highlight.setBookID(12);
		highlight.setAccountID(9);
		highlight.setPageNumber(3);
		highlight.setColor("250,0,120");
		highlight.setContentText("Once upon");
		highlight.setModifyDate("2024-05-01 10:00:00");
		// Two rectangles at y 20 and 40; read back, their order and y values are kept.
		highlight.setAxeList(Arrays.asList(rect(10.5f, 20f), rect(10.5f, 40f)));
		manager.addHighlight(highlight);
		// The arguments are book, page and account, in that order.
		HighlightAxeList read = manager.getHighlightByPageNum(12, 3, 9).get(0);
		assertEquals("250,0,120", read.getColor());
		assertEquals(2, read.getAxeList().size());
		assertEquals(40f, read.getAxeList().get(1).getY(), 0f);
		// The highlight's content text comes back on its first rectangle.
		assertEquals("Once upon", read.getAxeList().get(0).getText());
		// a deleted highlight leaves the page but waits for upload
		manager.updateDeleteHighlight("h1");
		// A page with no highlight left gives null, not an empty list.
		assertNull(manager.getHighlightByPageNum(12, 3, 9));
		assertEquals(1, manager.getHighlightsNeedUpload(12, 9).size());
	}

	/**
	 * Each rectangle is 100 wide and 12 high at the given position.
	 */
	private static HighlightInfo rect(float x, float y) {
		HighlightInfo info = new HighlightInfo();
		info.setX(x);
		info.setY(y);
		info.setWidth(100f);
		info.setHeight(12f);
		return info;
	}
}
