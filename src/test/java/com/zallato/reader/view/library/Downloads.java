package com.zallato.reader.view.library;

import static com.zallato.reader.Books.settle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.TestServer;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.DownloadService;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.model.User;
import com.zallato.reader.model.library.core.Book;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Steps of the download tests: store details, the shelf, the device's network, and timing. */
final class Downloads {
	private Downloads() {}

	/** A new device: the manager singleton is built again on it, logged out, on wifi. */
	static void newDevice() throws Exception {
		TestServer.get();
		// Clearing the singleton's static field makes the next ModelManager.getInstance() build a
		// new one, so no book list from an earlier test carries over.
		ReflectionHelpers.setStaticField(ModelManager.class, "mManager", null);
		User.getInstance().clear();
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** Connects the given network type and disconnects the other. */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, type);
		NetworkInfo mobile = info(ConnectivityManager.TYPE_MOBILE, type);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Any type other than TYPE_WIFI makes mobile the active network; for a third type both
		// networks are disconnected and mobile is still the active one.
		shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi : mobile);
	}

	private static NetworkInfo info(int type, int connected) {
		// Both networks are reported available, with subtype 0; only the one matching the wanted
		// type is connected.
		return ShadowNetworkInfo.newInstance(type == connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, type == connected);
	}

	/** A store's search tab: the query's first result opened as details, once loaded. */
	static BookDetailsView details(String query) {
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class).setup().get();
		((TabHost) a.findViewById(R.id.store_tabhost)).setCurrentTab(2);
		EditText input = a.findViewById(R.id.store_search_input_box);
		input.setText(query);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = a.findViewById(R.id.store_search_listview);
		// The results come in through main looper tasks, which until runs; the first result must
		// be there before the click.
		until(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
		// A click on row 0 with no view and id 0 opens the first result.
		results.performItemClick(null, 0, 0);
		// The details are looked for in the window's view tree, not as an activity of their own;
		// find gives null when the tree holds none.
		BookDetailsView details = find(a.getWindow().getDecorView());
		// Empty button text means the details are not loaded yet.
		until(() -> button(details).getText().length() > 0);
		return details;
	}

	private static BookDetailsView find(View v) {
		if (v instanceof BookDetailsView) {
			return (BookDetailsView) v;
		}
		// The instanceof test is part of the loop condition, so a leaf view ends with no rounds;
		// depth first, the first match in child order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			BookDetailsView found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The details' download / open button. */
	static Button button(BookDetailsView details) {
		return details.findViewById(R.id.book_details_opertion_btn);
	}

	/** The local shelf of a new library screen. */
	static GridView shelf() {
		LibraryActivity a = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		return a.findViewById(R.id.library_local_shelf_gradview);
	}

	/** A book's position on the shelf. */
	static int position(GridView shelf, int bookId) {
		for (int i = 0; i < shelf.getCount(); i++) {
			if (((Book) shelf.getItemAtPosition(i)).getBookServerId() == bookId) {
				return i;
			}
		}
		// getCount covers only the pages loaded so far, so a book on a later page also gives -1.
		return -1;
	}

	/** The book's row as the shelf draws it now. */
	static View row(GridView shelf, int bookId) {
		// A null convertView makes the adapter build a new row, so it shows the current state and
		// not a recycled view's.
		return shelf.getAdapter().getView(position(shelf, bookId), null, shelf);
	}

	/** A text of the row, "" while it is hidden. */
	static String text(View row, int id) {
		View v = row.findViewById(id);
		// Hidden means the view or its direct parent is not VISIBLE; higher ancestors are not
		// checked.
		return v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE
				? ((TextView) v).getText().toString() : "";
	}

	/** A tap on the book's cover. */
	static void tap(GridView shelf, int bookId) {
		int i = position(shelf, bookId);
		shelf.performItemClick(shelf.getAdapter().getView(i, null, shelf), i, i);
	}

	/** Edit mode: selects the books, deletes them and confirms. */
	static void delete(GridView shelf, int... bookIds) {
		Activity library = (Activity) shelf.getContext();
		// Edit mode goes on first, so the taps below select the books instead of opening them.
		library.findViewById(R.id.local_shelf_edit_btn).performClick();
		for (int id : bookIds) {
			tap(shelf, id);
		}
		library.findViewById(R.id.local_shelf_delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_submmit_btn).performClick();
		settle(500);
	}

	/** The text of the latest toast. */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_layout_text)).getText().toString();
	}

	/** The book in the manager's list. */
	static Book book(int bookId) {
		for (Book b : ModelManager.getInstance().getLibraryData().getBookList()) {
			if (b.getBookServerId() == bookId) {
				return b;
			}
		}
		return null;
	}

	static File file(String name) {
		// Plain concatenation: no separator is put between the directory string and the name.
		return new File(App.getBookDirctory() + name);
	}

	/** Runs the main looper one message at a time until the condition holds. */
	static void until(BooleanSupplier done) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The deadline is on the real clock, since the loop moves the fake clock itself.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				// With nothing due, the fake clock moves 20 ms so delayed messages come due, and a
				// real 10 ms sleep gives other threads time to post.
				ShadowSystemClock.advanceBy(Duration.ofMillis(20));
				sleep(10);
			} else {
				// One task at a time, so the condition is checked between tasks and the loop stops
				// right after it holds.
				looper.runOneTask();
			}
		}
	}

	/** Waits, with the main looper stopped, until the book's zip is whole and its download thread ended. */
	static void downloadEnds(int bookId) {
		// The book must be in the manager's list with a numeric total size, such as "4096", or
		// this throws.
		long total = Long.parseLong(book(bookId).getTotalSize());
		// A whole file is not enough, as the thread may still be running after the last write.
		// There is no deadline here.
		while (file(bookId + ".zip").length() < total || downloadThread() != null) {
			sleep(10);
		}
	}

	private static Thread downloadThread() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getValue()) {
				// A frame in any nested or anonymous class of DownloadService counts; the first
				// such thread found is returned.
				if (f.getClassName().startsWith(DownloadService.class.getName() + "$")) {
					return e.getKey();
				}
			}
		}
		return null;
	}

	/** Waits on the lock, which lets others have it, until the download thread blocks in the class. */
	private static void waitBlocked(Object lock, Class<?> type) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			assertTrue("download not held", System.currentTimeMillis() < end);
			Thread t = downloadThread();
			StackTraceElement[] stack = t == null ? new StackTraceElement[0] : t.getStackTrace();
			// BLOCKED with the given class's method on top: the thread is waiting to enter a
			// monitor inside that class.
			if (t != null && t.getState() == Thread.State.BLOCKED && stack.length > 0 && stack[0].getClassName().equals(type.getName())) {
				return;
			}
			// wait frees the lock's monitor for up to 10 ms, so the download thread can take it
			// and go on to the next lock; the caller must hold that monitor.
			lock.wait(10);
		}
	}

	/**
	 * Starts a download and holds its thread, as a busy device would, at its first progress
	 * message, once the begin message has been handled; then runs the step. The server answers
	 * only after the queue is held, the begin message waits for the queue, and the progress
	 * message for a Message of the pool.
	 */
	static void holdAtFirstProgress(Runnable start, Runnable step) throws Exception {
		Object server = TestServer.get();
		Object queue = Looper.getMainLooper().getQueue();
		Object pool = ReflectionHelpers.getStaticField(Message.class, "sPoolSync");
		// Reset before the start, so a time left by an earlier download in this JVM does not carry
		// over.
		ReflectionHelpers.setStaticField(DownloadService.class, "lastUpdatedTime", 0L);
		// Held before the start, so the server's answer waits until this thread waits on it below.
		synchronized (server) {
			start.run();
			synchronized (queue) {
				// Waiting on server lets the answer through; this returns once the download thread
				// is blocked on the queue's monitor.
				waitBlocked(server, queue.getClass());
				synchronized (pool) {
					// Waiting on queue lets the begin message in; this returns once the thread is
					// blocked in Message, on the pool lock.
					waitBlocked(queue, Message.class);
					// Monitors are re-entrant, so the main looper still runs on this thread with
					// all three held and handles the begin message.
					shadowOf(Looper.getMainLooper()).idle();
					step.run();
				}
			}
		}
		// All three locks are free here, so the held progress message goes on.
		settle(300);
	}

	/** Replaces one entry of a zip on the device. */
	static void rewrite(File zip, String name, byte[] bytes) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip)); ZipOutputStream z = new ZipOutputStream(out)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// Each entry is copied under a new ZipEntry holding only its name, so times and
				// other fields are lost; order is kept, and an absent name leaves every entry's
				// content as it was.
				z.putNextEntry(new ZipEntry(e.getName()));
				z.write(e.getName().equals(name) ? bytes : in.readAllBytes());
			}
		}
		// Written only after both streams are closed, so the input is no longer read and the
		// output holds the zip's closing directory.
		Files.write(zip.toPath(), out.toByteArray());
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked, so callers such as until need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
