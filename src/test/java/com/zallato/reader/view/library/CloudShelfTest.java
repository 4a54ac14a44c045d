/*
 * Checks the library's cloud tab, index 1. Logged out, it toasts cloud_logon and shows an empty
 * grid. Logged in, it pages through the account's server downloads, leaves out books already on
 * this device's shelf, loads the next page after a drag, and moves a tapped book onto the shelf.
 */
package com.zallato.reader.view.library;

import static com.zallato.reader.Books.settle;
import static com.zallato.reader.view.library.AccountTest.string;
import static com.zallato.reader.view.library.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import com.zallato.reader.Books;
import com.zallato.reader.R;
import com.zallato.reader.TestServer;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.model.User;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.view.library.fragment.LibraryUnlocalFragment;

import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 3: the cloud shelf of the logged-in account on a phone. */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfTest {

	@After
	public void logOut() {
		User.getInstance().clear();
	}

	private static LibraryActivity library() {
		return Robolectric.buildActivity(LibraryActivity.class).setup().get();
	}

	private static String title(GridView grid, int position) {
		return ((Product) grid.getAdapter().getItem(position)).getTitle();
	}

	@Test
	public void loggedOutItToasts() throws Exception {
		User.getInstance().clear();
		// Clears ModelManager's static field mManager, so this test does not work with a manager
		// left by an earlier test in the same JVM.
		ReflectionHelpers.setStaticField(ModelManager.class, "mManager", null);
		LibraryActivity lib = library();
		ShadowToast.reset();
		lib.<TabHost>findViewById(R.id.library_tabhost).setCurrentTab(1);
		settle(300);
		assertTrue(ShadowToast.showedCustomToast(string(R.string.cloud_logon), R.id.toast_layout_text));
		// A grid count of 0 shows that no cloud books were listed while logged out.
		assertEquals(0, lib.<GridView>findViewById(R.id.unlocal_shelf_gridview).getCount());
	}

	@Test
	public void showsPagesAndAddsTheAccountsBooksNotOnTheShelf() throws Exception {
		String nick = AccountTest.name();
		String id = AccountTest.register(nick, "secret1", nick + "@mail.example.com");
		// the account downloaded five books elsewhere; 104 is paid and granted
		TestServer.get().grant(id, "104");
		for (String product : new String[] {"103", "101", "104", "102", "105"}) {
			// Each download is recorded on the server under the account id; consume drains the
			// response body so nothing is left unread.
			EntityUtils.consume(ContentService.downloadContent(DeviceInfo.getDeviceId(), "book", product, "product", id));
		}
		// 101 is on this device's shelf already
		Books.download(101);
		// The account is set on User directly rather than through the login screen.
		User.getInstance().setAccount_id(id);
		User.getInstance().setUsername(nick);

		LibraryActivity lib = library();
		LibraryUnlocalFragment cloud = (LibraryUnlocalFragment) lib.getFragmentManager().findFragmentById(R.id.library_unlocal_fragment);
		// pages of 3 instead of 30, as the server has only six books
		ReflectionHelpers.setField(cloud, "pageSize", 3);
		GridView grid = lib.findViewById(R.id.unlocal_shelf_gridview);
		lib.<TabHost>findViewById(R.id.library_tabhost).setCurrentTab(1);
		// Five books were downloaded and 101 is already on the shelf, leaving four; with pages of
		// 3, the first page shows three.
		waitFor(() -> grid.getChildCount() == 3);
		assertEquals("A Short Guide to the Stars", title(grid, 0));
		waitFor(() -> ((Product) grid.getAdapter().getItem(0)).getCoverImage() != null);

		// a drag on a book that ends at the last row loads the next page a second later
		View first = grid.getChildAt(0);
		// The drag starts at the centre of the first book and moves up 10 pixels every 50 ms, six
		// times, ending 60 pixels higher at 350 ms.
		float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 350, MotionEvent.ACTION_UP, x, y - 60, 0));
		settle(1500);
		// The next page adds the one remaining book: 3 + 1 = 4.
		waitFor(() -> grid.getCount() == 4 && grid.getChildCount() == 4);
		assertEquals("Rivers of Glass", title(grid, 2));
		assertEquals("Roads of the Old Empire", title(grid, 3));
		// the new page's covers come as the first page's did
		waitFor(() -> ((Product) grid.getAdapter().getItem(3)).getCoverImage() != null);
		assertEquals(View.GONE, lib.findViewById(R.id.unlocal_shelf_progress_bar).getVisibility());

		// a tap adds the book (103) to the shelf, shows the shelf and downloads it
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(0, lib.<TabHost>findViewById(R.id.library_tabhost).getCurrentTab());
		assertNotNull(ModelManager.getInstance().getBookById(103));
		waitFor(() -> ModelManager.getInstance().getBookById(103).getDownloadState() == 6);

		// back on the cloud shelf it is gone
		lib.<TabHost>findViewById(R.id.library_tabhost).setCurrentTab(1);
		// The cloud list drops the added book, going from four to three, and neither it nor 101 is
		// shown.
		waitFor(() -> grid.getCount() == 3);
		for (int i = 0; i < grid.getCount(); i++) {
			String shown = ((Product) grid.getAdapter().getItem(i)).getProductID();
			assertTrue(!shown.equals("103") && !shown.equals("101"));
		}
	}
}
