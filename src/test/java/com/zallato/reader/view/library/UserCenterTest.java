/*
 * Robolectric tests of the personal centre tab and the about page it opens. personalCentre starts
 * the test server, builds LibraryActivity, switches its tab host to index 2 and settles. The
 * helpers then click a view and read the intent that the click started from the activity's shadow.
 * logOut clears the shared User singleton after every test, so a login made by a test, even one
 * that fails partway, does not carry into the next.
 */
package com.zallato.reader.view.library;

import static com.zallato.reader.Books.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.TestServer;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Jobs 4 and 10: the personal centre tab and the about page it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	@After
	public void logOut() {
		User.getInstance().clear();
	}

	/** The library with its personal centre tab shown. */
	private static ActivityController<LibraryActivity> personalCentre() throws Exception {
		// Called only for its effect before the activity exists; its return value is not used.
		TestServer.get();
		// setup() takes the activity through create, start and resume, so the first test can later
		// pause and resume it.
		ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class).setup();
		((TabHost) library.get().findViewById(R.id.library_tabhost)).setCurrentTab(2);
		settle(300);
		return library;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The activity that a tap on the view starts. */
	private static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Gives null when the click started nothing, so opens would then fail on getComponent with
		// a NullPointerException rather than an assertion.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String opens(Activity a, int id) {
		return tap(a, id).getComponent().getClassName();
	}

	@Test
	public void rowsOfferLoginOrTheAccountAndTheButtonsSwitchStoreAndShelf() throws Exception {
		ActivityController<LibraryActivity> controller = personalCentre();
		LibraryActivity a = controller.get();
		assertEquals(a.getString(R.string.user_center_login), text(a, R.id.user_center_login_txt));
		assertEquals(a.getString(R.string.user_center_register), text(a, R.id.user_center_register_txt));
		assertEquals(LoginActivity.class.getName(), opens(a, R.id.user_center_login_layout));
		assertEquals(RegisterActivity.class.getName(), opens(a, R.id.user_center_register_layout));
		assertEquals(AboutActivity.class.getName(), opens(a, R.id.user_center_about_layout));
		// On the library's own centre the shelf button is hidden; the store button is tapped
		// further down.
		assertEquals(View.GONE, a.findViewById(R.id.user_center_shelf_btn).getVisibility());

		// logged in while the login page was on top, as LoginActivity leaves the user
		controller.pause();
		// The nanoTime suffix gives each run a new user name, so registering does not clash with
		// an account left on the server by an earlier run.
		String name = "ann" + System.nanoTime();
		ContentService.registerUser("test-device", name, "secret1", name + "@example.com");
		User account = ContentService.login("test-device", name, "secret1").getAccount();
		// Only the id, name and email are copied into the singleton that the centre reads.
		User user = User.getInstance();
		user.setAccount_id(account.getAccount_id());
		user.setUsername(account.getUsername());
		user.setEmail(account.getEmail());
		controller.resume();
		assertEquals(a.getString(R.string.user_center_modify_msg), text(a, R.id.user_center_login_txt));
		assertEquals(a.getString(R.string.user_center_logout), text(a, R.id.user_center_register_txt));
		assertTrue(text(a, R.id.user_center_welcome_txt).contains(name));
		assertEquals(ModifyUserActivity.class.getName(), opens(a, R.id.user_center_login_layout));
		// logout asks first
		a.findViewById(R.id.user_center_register_layout).performClick();
		// Logout only takes effect once the confirm button of the dialog it opened is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_submmit_btn).performClick();
		assertNull(User.getInstance().getAccount_id());
		assertEquals(a.getString(R.string.user_center_login), text(a, R.id.user_center_login_txt));

		// in the store the centre offers the shelf instead of the store
		Intent intent = tap(a, R.id.user_center_store_btn);
		assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
		// The intent from the store button is passed in, so StoreActivity starts with whatever
		// extras the centre put on it.
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
		((TabHost) store.findViewById(R.id.store_tabhost)).setCurrentTab(3);
		settle(300);
		assertEquals(View.GONE, store.findViewById(R.id.user_center_store_btn).getVisibility());
		assertEquals(LibraryActivity.class.getName(), opens(store, R.id.user_center_shelf_btn));
	}

	@Test
	public void aboutPageShowsTheAppsAboutFile() throws Exception {
		LibraryActivity a = personalCentre().get();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tap(a, R.id.user_center_about_layout)).setup().get();
		WebView page = about.findViewById(R.id.about_webview);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		// Reading the asset directly checks that the loaded URL points at a real file with the
		// expected heading.
		try (InputStream in = about.getAssets().open("about.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Reader</h1>"));
		}
		about.findViewById(R.id.about_back_btn).performClick();
		assertTrue(about.isFinishing());
	}
}
