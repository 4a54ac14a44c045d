/*
 * Starts the app the way a launcher does. It finds the single activity that the manifest lists for
 * MAIN and LAUNCHER, lets that splash finish, and builds the activity the splash started, saving a
 * drawn frame of that screen as a PNG. It then walks the library's three tabs, checking what each
 * one shows to a logged-out user. Finally it presses Back twice under a temporary SecurityManager
 * that turns System.exit into ExitTrapped, so the exit can be observed without ending the test
 * JVM.
 */
package com.zallato.reader.view.library;

import static com.zallato.reader.Books.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallato.reader.Books;
import com.zallato.reader.R;
import com.zallato.reader.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The program's start (job 1): the manifest's launcher activity, its splash, the library screen it
 * opens (written to target/start.png), the library's tabs, and Back twice to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Raised instead of ending the JVM when the app calls System.exit. */
	private static class ExitTrapped extends SecurityException {
	}

	@Test
	@SuppressWarnings("removal")
	public void startsOnTheLibraryAndExitsOnBackTwice() throws Exception {
		TestServer.get();
		Context context = RuntimeEnvironment.getApplication();
		// setPackage limits the query to this app's own activities, so exactly one launcher must
		// match.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, launchers.size());
		Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
		Books.frame(splash);
		// The splash's time passes here; only after that does it finish and start the next
		// activity.
		settle(1500);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The library is built from the exact intent the splash started, so it receives the same
		// component and extras.
		Activity library = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		settle(1000);
		// The first frame and the 200 ms after it let the screen finish drawing; only the second
		// frame is saved.
		Books.frame(library);
		settle(200);
		Bitmap screen = Books.frame(library);
		new File("target").mkdirs();
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// local shelf, cloud shelf (management switch on) and personal centre
		TabHost tabs = library.findViewById(R.id.library_tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals(View.VISIBLE, library.findViewById(R.id.library_view1).getVisibility());
		tabs.setCurrentTab(1);
		settle(200);
		assertEquals(View.VISIBLE, library.findViewById(R.id.library_view2).getVisibility());
		// Opening the cloud tab while logged out shows the cloud_logon toast.
		assertEquals(library.getString(R.string.cloud_logon), toast());
		tabs.setCurrentTab(2);
		settle(200);
		assertEquals(View.VISIBLE, library.findViewById(R.id.library_view4).getVisibility());
		assertEquals(library.getString(R.string.user_center_login),
				((TextView) library.findViewById(R.id.user_center_login_txt)).getText().toString());

		// Back once warns, Back again exits the process. The counter's reset thread sleeps 3 s with
		// SystemClock.sleep, which here returns at once; holding the fake clock's lock keeps it
		// waiting as the three seconds would.
		SecurityManager before = System.getSecurityManager();
		// Only exit is refused. The empty checkPermission allows everything else, including
		// restoring the previous manager in the finally block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new ExitTrapped();
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		boolean exited = false;
		try {
			synchronized (ShadowPausedSystemClock.class) {
				library.onBackPressed();
				assertEquals(library.getString(R.string.double_press_exit_app), ShadowToast.getTextOfLatestToast());
				assertFalse(library.isFinishing());
				// The second Back calls System.exit, so ExitTrapped leaves the synchronized block
				// and exited becomes true.
				library.onBackPressed();
			}
		} catch (ExitTrapped e) {
			exited = true;
		} finally {
			// The previous manager is restored even when an assertion fails, so later tests do not
			// run with exits trapped.
			System.setSecurityManager(before);
		}
		assertTrue(exited);
		assertTrue(library.isFinishing());
	}

	private static String toast() {
		// Asserting first makes a missing toast fail as an assertion rather than as a
		// NullPointerException.
		assertNotNull(ShadowToast.getLatestToast());
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_layout_text)).getText().toString();
	}
}
