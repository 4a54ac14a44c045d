/*
 * Exercises book downloads in the library through the Downloads helpers. Each test starts from
 * Downloads.newDevice(), opens a store details view, and taps its button. It then follows the book
 * on the shelf grid, in its download state number, in the zip and unzipped files on disk, in
 * toasts, and in the reader or dialog intents started on the application. Book 101 is used
 * throughout, with 102 and 106 where named.
 */
package com.zallato.reader.view.library;

import static com.zallato.reader.Books.settle;
import static com.zallato.reader.view.library.Downloads.book;
import static com.zallato.reader.view.library.Downloads.button;
import static com.zallato.reader.view.library.Downloads.details;
import static com.zallato.reader.view.library.Downloads.downloadEnds;
import static com.zallato.reader.view.library.Downloads.file;
import static com.zallato.reader.view.library.Downloads.holdAtFirstProgress;
import static com.zallato.reader.view.library.Downloads.row;
import static com.zallato.reader.view.library.Downloads.shelf;
import static com.zallato.reader.view.library.Downloads.tap;
import static com.zallato.reader.view.library.Downloads.text;
import static com.zallato.reader.view.library.Downloads.toast;
import static com.zallato.reader.view.library.Downloads.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.model.library.core.BookMetadata;
import com.zallato.reader.view.book.QPPDFReaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 15, 17 and 18: downloads from the store's details, on the shelf, and on a mobile network. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The book behind details("Lighthouse") in these tests; its files are BOOK + ".zip" and the
	 * BOOK directory.
	 */
	private static final int BOOK = 101;

	@Before
	public void newDevice() throws Exception {
		// Run before every test, so no book, file or network setting carries over between tests.
		Downloads.newDevice();
	}

	private static Intent started() {
		// Reads the next activity started on the application; each call takes that intent off the
		// queue, so the next call sees a later start.
		return shadowOf((Application) App.getContext()).getNextStartedActivity();
	}

	private static String string(int id) {
		return App.getContext().getString(id);
	}

	/** Job 15: a free book's details download it; once unzipped, the same button opens it. */
	@Test
	public void detailsDownloadAFreeBookAndOpenIt() throws Exception {
		BookDetailsView details = details("Lighthouse");
		// The button text follows the download: Free before the tap, Downloading while it runs,
		// and Open once state 6 is reached.
		assertEquals("Free", button(details).getText().toString());
		button(details).performClick();
		assertEquals("Downloading", button(details).getText().toString());
		until(() -> book(BOOK).getDownloadState() == 6);
		assertEquals("Open", button(details).getText().toString());
		button(details).performClick();
		Intent reader = started();
		assertEquals(QPPDFReaderActivity.class.getName(), reader.getComponent().getClassName());
		// -1 is the default when the extra is absent, so a missing bookId fails this check.
		assertEquals(BOOK, reader.getIntExtra("bookId", -1));
	}

	/** Job 15's licence gate: a paid book's button shows its price and refuses the download. */
	@Test
	public void paidBookIsRefused() throws Exception {
		BookDetailsView details = details("Harbour");
		assertEquals("¥2.99", button(details).getText().toString());
		button(details).performClick();
		// After settling, the price toast has shown, and neither a model entry for 106 nor its zip
		// exists.
		settle(500);
		assertEquals(string(R.string.download_price), toast());
		assertNull(book(106));
		assertFalse(file("106.zip").exists());
	}

	/**
	 * Job 17: the shelf and the details show the download; the shelf pauses it and resumes it
	 * (the server sends the rest); it unzips with progress, the nested .webzip too; its metaData
	 * is stored; a tap opens it.
	 */
	@Test
	public void shelfPausesResumesAndUnzips() throws Exception {
		BookDetailsView details = details("Lighthouse");
		GridView shelf = shelf();
		// The first lambda starts the download; the second runs the shelf and details checks and
		// then taps the shelf row, which pauses it.
		holdAtFirstProgress(() -> button(details).performClick(), () -> {
			assertEquals("Tap to pause", text(row(shelf, BOOK), R.id.library_shelf_tap_value));
			assertEquals("Downloading", button(details).getText().toString());
			tap(shelf, BOOK);
		});
		View row = row(shelf, BOOK);
		ProgressBar bar = row.findViewById(R.id.library_shelf_download_progress);
		assertEquals("Tap to continue", text(row, R.id.library_shelf_tap_value));
		// Progress equals the zip's length on disk, so the bar counts bytes written; after the
		// pause it lies strictly between 0 and max.
		assertEquals(file(BOOK + ".zip").length(), bar.getProgress());
		assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());

		tap(shelf, BOOK);
		downloadEnds(BOOK);
		// After resuming and finishing, the zip's length equals the bar's max.
		assertEquals(bar.getMax(), file(BOOK + ".zip").length());
		// Waits for state 5 with a zip size other than "0" before reading the unzip label and its
		// percent text.
		until(() -> book(BOOK).getDownloadState() == 5 && !"0".equals(book(BOOK).getHasZipSize()));
		row = row(shelf, BOOK);
		assertEquals("Unzipping", text(row, R.id.library_shelf_unzip_value));
		assertTrue(text(row, R.id.library_shelf_unzip_progress_text).endsWith("%"));
		until(() -> book(BOOK).getDownloadState() == 6);
		assertEquals("", text(row(shelf, BOOK), R.id.library_shelf_unzip_value));
		// The nested webzip was unpacked into Resources/widget and removed, and the downloaded zip
		// was deleted.
		assertTrue(file(BOOK + "/Resources/widget/index.html").exists());
		assertFalse(file(BOOK + "/Resources/widget.webzip").exists());
		assertFalse(file(BOOK + ".zip").exists());
		// no archive stays open once the unzip thread has ended
		for (int i = 0; i < 10 && holdsOpen(file(BOOK + "").getCanonicalPath()); i++) {
			Thread.sleep(50);
		}
		assertFalse(holdsOpen(file(BOOK + "").getCanonicalPath()));
		// The stored metadata's bookmark flag is on for the unchanged archive.
		assertTrue(ModelManager.getInstance().getMetadataById(BOOK).getBookmarkEnable());

		tap(shelf, BOOK);
		assertEquals(BOOK, started().getIntExtra("bookId", -1));
	}

	/** Whether this process holds a file under the path open. */
	private static boolean holdsOpen(String path) {
		// On Linux, each entry in /proc/self/fd is a link to what that descriptor holds open; a
		// target starting with the given canonical path counts as open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().startsWith(path)) {
					return true;
				}
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return false;
	}

	/** Job 17: a second book waits on the shelf while the first downloads, then follows it. */
	@Test
	public void secondBookWaitsForTheFirst() throws Exception {
		BookDetailsView first = details("Lighthouse");
		BookDetailsView second = details("Rivers");
		GridView shelf = shelf();
		button(first).performClick();
		// The second tap comes once the first book has reached state 2, so the second row reads
		// Waiting.
		until(() -> book(BOOK).getDownloadState() == 2);
		button(second).performClick();
		assertEquals("Waiting", text(row(shelf, 102), R.id.library_shelf_tap_value));
		until(() -> book(102).getDownloadState() == 2);
		// By the time the second book reaches state 2 the first is already at 5 or more, so the
		// two downloads do not run side by side.
		assertTrue(book(BOOK).getDownloadState() >= 5);
		until(() -> book(BOOK).getDownloadState() == 6 && book(102).getDownloadState() == 6);
	}

	/** Job 18: the network turns to mobile while a book downloads; the prompt's Cancel pauses it. */
	@Test
	public void mobileNetworkPromptsAndCancelPauses() throws Exception {
		BookDetailsView details = details("Lighthouse");
		holdAtFirstProgress(() -> button(details).performClick(), () -> {
			// Switching the network type, broadcasting CONNECTIVITY_ACTION and idling the main
			// looper delivers the change while the first progress is held.
			Downloads.network(ConnectivityManager.TYPE_MOBILE);
			App.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			Intent prompt = started();
			assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
			assertEquals("mobile", prompt.getStringExtra("networkType"));
			// Each default is the opposite of the expected value, so a missing isScreenLocked or
			// isOnForeground extra fails.
			assertFalse(prompt.getBooleanExtra("isScreenLocked", true));
			assertTrue(prompt.getBooleanExtra("isOnForeground", false));
			// Building the dialog activity from the prompt intent shows its alert, whose negative
			// button is then clicked.
			Robolectric.buildActivity(DialogActivity.class, prompt).setup();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		});
		settle(1000);
		// State 3 is checked both through book() and through ModelManager, and the partial zip
		// must be shorter than totalSize parsed as a long.
		assertEquals(3, book(BOOK).getDownloadState());
		assertEquals(3, ModelManager.getInstance().getBookById(BOOK).getDownloadState());
		assertTrue(file(BOOK + ".zip").length() < Long.parseLong(book(BOOK).getTotalSize()));
	}

	/** A damaged nested archive: the book stays damaged, the shelf shows it, a tap says so; deleted, no file is left. */
	@Test
	public void damagedArchiveShowsItsState() throws Exception {
		BookDetailsView details = details("Lighthouse");
		GridView shelf = shelf();
		button(details).performClick();
		downloadEnds(BOOK);
		// Replaces the nested webzip entry of the finished zip with bytes that do not form a zip.
		Downloads.rewrite(file(BOOK + ".zip"), "Resources/widget.webzip", "not a zip".getBytes(StandardCharsets.UTF_8));
		until(() -> book(BOOK).getDownloadState() == 10);
		settle(1000);
		// The book still holds state 10 after settling, and the row and the tap both report
		// zip_damaged_exception.
		assertEquals(10, ModelManager.getInstance().getBookById(BOOK).getDownloadState());
		assertEquals(string(R.string.zip_damaged_exception), text(row(shelf, BOOK), R.id.library_shelf_unzip_value));
		tap(shelf, BOOK);
		assertEquals(string(R.string.zip_damaged_exception), toast());
		Downloads.delete(shelf, BOOK);
		// Deleting through the shelf removes both the book directory and the zip.
		assertFalse(file(BOOK + "").exists());
		assertFalse(file(BOOK + ".zip").exists());
	}

	/** metaData without a flag: the book is stored with the flag off, and the reader opens it. */
	@Test
	public void metaDataWithoutAFlagOpensInTheReader() throws Exception {
		BookDetailsView details = details("Lighthouse");
		GridView shelf = shelf();
		button(details).performClick();
		downloadEnds(BOOK);
		// The rewritten metaData gives highlightNoteEnabled as the string "true" and no bookmark
		// flag at all.
		Downloads.rewrite(file(BOOK + ".zip"), "metaData", "{\"highlightNoteEnabled\": \"true\"}".getBytes(StandardCharsets.UTF_8));
		until(() -> book(BOOK).getDownloadState() == 6);
		BookMetadata metadata = ModelManager.getInstance().getMetadataById(BOOK);
		assertTrue(metadata.getHighlightEnable());
		// The absent flag is stored as false, while the string "true" turns highlighting on.
		assertFalse(metadata.getBookmarkEnable());
		tap(shelf, BOOK);
		QPPDFReaderActivity reader = Robolectric.buildActivity(QPPDFReaderActivity.class, started()).setup().get();
		// The reader is built from the started intent and given time to load; a page label
		// starting with "1/" shows that it opened on the first page.
		settle(3000);
		assertTrue(((TextView) reader.findViewById(R.id.pageNumber)).getText().toString().startsWith("1/"));
	}
}
