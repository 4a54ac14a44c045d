/*
 * Tests the library's local shelf on a Robolectric device, each test starting from
 * Downloads.newDevice, which rebuilds the manager singleton logged out on wifi. The single test
 * downloads one book through Books, writes sixty more rows straight into the database, and clears
 * the manager so that a new library screen reads them. scrollToEnd drags the shelf until more
 * pages arrive, and Downloads.delete removes books through edit mode. The checks cover the shelf's
 * count, a row's text, the manager's list and the files on the card.
 */
package com.zallato.reader.view.library;

import static com.zallato.reader.Books.settle;
import static com.zallato.reader.view.library.Downloads.delete;
import static com.zallato.reader.view.library.Downloads.file;
import static com.zallato.reader.view.library.Downloads.position;
import static com.zallato.reader.view.library.Downloads.row;
import static com.zallato.reader.view.library.Downloads.shelf;
import static com.zallato.reader.view.library.Downloads.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.zallato.reader.Books;
import com.zallato.reader.R;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.infrastructure.database.DBAdapter;
import com.zallato.reader.model.library.core.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;

/** Job 2: the local shelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	@Before
	public void newDevice() throws Exception {
		Downloads.newDevice();
	}

	/** Drags the shelf up with a finger until its last book shows, and lets go there. */
	private static void scrollToEnd(GridView shelf) {
		// The target is fixed before the loop: it drags until the item that was last when
		// scrolling began is visible. Any page that loads meanwhile is left for the next call.
		int last = shelf.getCount() - 1;
		while (shelf.getLastVisiblePosition() < last) {
			long t = SystemClock.uptimeMillis();
			float x = shelf.getWidth() / 2f;
			float from = shelf.getHeight() * 0.9f;
			float to = shelf.getHeight() * 0.1f;
			// One drag is a finger down at 90% of the height, ten moves up to 10% spaced 50 ms
			// apart, and a lift at 1000 ms. settle(200) gives the shelf time to load the next
			// page.
			shelf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int i = 1; i <= 10; i++) {
				shelf.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
			}
			shelf.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
			settle(200);
		}
	}

	/** Books from the database, a page at a time; edit mode selects books and deletes them with their files. */
	@Test
	public void shelfPagesAndEditModeDeletes() throws Exception {
		Books.download(101);
		// 60 more books from earlier days, their downloads paused; one has its part on the card
		DBAdapter db = new DBAdapter(App.getContext());
		db.open();
		for (int id = 1000; id < 1060; id++) {
			Book book = new Book();
			book.setBookServerId(id);
			book.setBookName("Book " + id);
			book.setDownloadState(3);
			book.setTotalSize("4096");
			db.addBook(book);
		}
		db.close();
		// 1024 of the book's 4096 bytes sit on the card as a part file, which is what makes its
		// row read "Tap to continue" further down.
		Files.write(file("1000.zip").toPath(), new byte[1024]);
		// Without this, the next library screen would reuse the manager built before the inserts
		// and miss the sixty rows.
		ReflectionHelpers.setStaticField(ModelManager.class, "mManager", null);

		GridView shelf = shelf();
		// The shelf pages by 30: 30, then 60, then 61, the downloaded book 101 plus the sixty
		// inserted ones.
		assertEquals(30, shelf.getCount());
		scrollToEnd(shelf);
		assertEquals(60, shelf.getCount());
		scrollToEnd(shelf);
		assertEquals(61, shelf.getCount());
		assertEquals("Tap to continue", text(row(shelf, 1000), R.id.library_shelf_tap_value));

		delete(shelf, 101, 1000);
		// Two of the 61 books are deleted, leaving 59.
		assertEquals(59, shelf.getCount());
		assertEquals(-1, position(shelf, 1000));
		assertNull(ModelManager.getInstance().getBookById(101));
		assertFalse(file("101").exists());
		assertFalse(file("1000.zip").exists());
	}
}
