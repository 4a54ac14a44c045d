/*
 * Drives the library's account screens through Robolectric. Each test registers accounts on the
 * test server, opens the library on its personal centre tab, and walks the login, register,
 * modify, forgot-password and reset screens by typing into fields, tapping buttons and checking
 * the toast each tap raises. Screens are chained with open(), which stops the tapped screen and
 * builds the one its intent names. When that later screen finishes, the test restarts and resumes
 * the stopped library and then checks its rows against the shared User singleton. That singleton
 * is cleared before and after every test, so each test starts logged out.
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
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.reader.R;
import com.zallato.reader.TestServer;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Jobs 5 to 9 on a phone, from the personal centre against the store server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Appended to each generated nickname and incremented per call, so two calls in one JVM add
	 * different suffixes even when the clock part repeats.
	 */
	private static int count;

	/**
	 * Set fresh for each test in setUp: nick comes from name() and email is built from it; only
	 * the tests that need an existing account register them.
	 */
	private String nick, email;

	@Before
	public void setUp() throws Exception {
		// Clearing the shared User first keeps a login from an earlier test from reaching this
		// one, which the logged-out assertions rely on.
		User.getInstance().clear();
		nick = name();
		email = nick + "@mail.example.com";
	}

	/** Later tests of this JVM start logged out. */
	@After
	public void logOut() {
		User.getInstance().clear();
	}

	/** A nickname no other test of this JVM uses. */
	static String name() {
		// The clock part is nanoTime modulo 100000000, at most eight digits, and count is
		// concatenated after it as text, not added. For example, nanoTime 123456789012 and count 0
		// give "u" + "56789012" + "0" = "u567890120".
		return "u" + System.nanoTime() % 100000000 + (count++);
	}

	/** Registers the account on the server, as another device would have. */
	static String register(String nick, String password, String email) throws Exception {
		TestServer.get();
		// Registers on the server with this device's id; the returned account id is what tests
		// compare with User.getAccount_id() or pass to a grant.
		return ContentService.registerUser(DeviceInfo.getDeviceId(), nick, password, email).getAccountID();
	}

	static void waitFor(BooleanSupplier done) {
		// Polls up to 100 times with settle(100) between checks and stops early once the condition
		// holds; a condition already true returns without settling.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			settle(100);
		}
		// Checked once more after the loop, so a condition that never came true fails the test
		// here instead of letting it run on.
		assertTrue(done.getAsBoolean());
	}

	/** Taps the view and returns the text of the toast that follows. */
	static String toastAfter(Activity a, int id) {
		// Resetting the toast record first stops a toast from an earlier tap from satisfying the
		// wait below.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		Toast t = ShadowToast.getLatestToast();
		// The toast carries a custom view, so its text is read from the toast_layout_text view
		// inside it rather than from the toast itself.
		return ((TextView) t.getView().findViewById(R.id.toast_layout_text)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String string(int id) {
		// Expected messages are resolved from the app's resources, so assertions compare against
		// the same strings the screens show.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The library opened on its personal centre tab (the last one). */
	static ActivityController<LibraryActivity> centre() {
		// setup() takes the activity through create, start and resume, so its tab host exists
		// before a tab is chosen.
		ActivityController<LibraryActivity> c = Robolectric.buildActivity(LibraryActivity.class).setup();
		TabHost tabs = c.get().findViewById(R.id.library_tabhost);
		// Tab count minus one selects the last tab; with three tabs that is index 2, the index
		// login() and the logout step select directly.
		tabs.setCurrentTab(tabs.getTabWidget().getTabCount() - 1);
		// Lets the tab switch and any work it starts run before tests read the centre's rows.
		settle(300);
		return c;
	}

	/** Taps the view and shows the screen that the tap started in front of the stopped one. */
	static <T extends Activity> ActivityController<T> open(ActivityController<?> from, int id, Class<T> type) {
		from.get().findViewById(id).performClick();
		// getNextStartedActivity returns the intent the click started and takes it off the queue,
		// so a later call sees only newer starts.
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		// Fails at once if the tap started a different screen from the one the caller expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The source is paused and stopped, as it would be behind a new screen. Callers bring it
		// back with restart().resume() before reading its updated rows.
		from.pause().stop();
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Logs in from the centre's login row. */
	static void login(ActivityController<LibraryActivity> c, String user, String password) {
		// Index 2 is selected before the tap so that the login row's tab is the one showing.
		c.get().<TabHost>findViewById(R.id.library_tabhost).setCurrentTab(2);
		LoginActivity login = open(c, R.id.user_center_login_layout, LoginActivity.class).get();
		type(login, R.id.login_username_txt, user);
		type(login, R.id.login_password_txt, password);
		// A success toast is required, so a wrong password fails the caller at this line rather
		// than at a later check.
		assertEquals(string(R.string.login_success), toastAfter(login, R.id.login_btn));
		assertTrue(login.isFinishing());
		// The login screen finishes itself; restarting and resuming the stopped library is what
		// lets the following checks see the logged-in centre.
		c.restart().resume();
	}

	@Test
	public void logInFillsTheCentreAndLogOutEmptiesIt() throws Exception {
		// The account is registered before the library opens, so the centre starts logged out
		// while the account already exists on the server.
		String id = register(nick, "secret1", email);
		ActivityController<LibraryActivity> c = centre();
		LibraryActivity lib = c.get();
		assertEquals(string(R.string.user_center_login), text(lib, R.id.user_center_login_txt));

		LoginActivity login = open(c, R.id.user_center_login_layout, LoginActivity.class).get();
		// Checks run in order on one screen. An empty name gives regex_account, a name with no
		// password gives regex_null_password, and a wrong password gives login_invalid.
		assertEquals(string(R.string.regex_account), toastAfter(login, R.id.login_btn));
		type(login, R.id.login_username_txt, nick);
		assertEquals(string(R.string.regex_null_password), toastAfter(login, R.id.login_btn));
		type(login, R.id.login_password_txt, "wrong99");
		assertEquals(string(R.string.login_invalid), toastAfter(login, R.id.login_btn));
		// an e-mail logs in too
		type(login, R.id.login_username_txt, email);
		type(login, R.id.login_password_txt, "secret1");
		assertEquals(string(R.string.login_success), toastAfter(login, R.id.login_btn));
		assertTrue(login.isFinishing());
		c.restart().resume();

		User user = User.getInstance();
		// The id must equal the one registration returned, showing that the e-mail login reached
		// the same account.
		assertEquals(id, user.getAccount_id());
		assertEquals(nick, user.getUsername());
		assertEquals(email, user.getEmail());
		// Once logged in, the rows change roles: the login row reads the modify message, the
		// register row reads logout, and the welcome text names the nickname.
		assertEquals(string(R.string.user_center_modify_msg), text(lib, R.id.user_center_login_txt));
		assertEquals(string(R.string.user_center_logout), text(lib, R.id.user_center_register_txt));
		assertEquals(View.VISIBLE, lib.findViewById(R.id.user_center_welcome_layout).getVisibility());
		assertTrue(text(lib, R.id.user_center_welcome_txt).contains(nick));

		// log out: the register row asks, the confirm button clears the account
		lib.<TabHost>findViewById(R.id.library_tabhost).setCurrentTab(2);
		// Tapping the register row while logged in opens a confirmation dialog; its submit button,
		// found through the dialog's window, performs the logout.
		lib.findViewById(R.id.user_center_register_layout).performClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alert_submmit_btn).performClick();
		// No restart comes before these checks: the resumed library's rows already read as logged
		// out.
		assertNull(user.getAccount_id());
		assertEquals(string(R.string.user_center_login), text(lib, R.id.user_center_login_txt));
		assertEquals(string(R.string.user_center_register), text(lib, R.id.user_center_register_txt));
		assertEquals(View.GONE, lib.findViewById(R.id.user_center_welcome_layout).getVisibility());
	}

	@Test
	public void registerChecksTheFormAndTakenNames() throws Exception {
		// A second account is registered so that the form can hit both the nickname conflict and
		// the e-mail conflict.
		String taken = name();
		register(taken, "secret1", taken + "@mail.example.com");
		ActivityController<LibraryActivity> c = centre();
		RegisterActivity reg = open(c, R.id.user_center_register_layout, RegisterActivity.class).get();

		type(reg, R.id.register_username_txt, nick);
		type(reg, R.id.register_email_txt, "not-an-email");
		// The password is still empty here, yet the bad e-mail is reported, so the e-mail is
		// checked before the password.
		assertEquals(string(R.string.regex_email), toastAfter(reg, R.id.register_btn));
		type(reg, R.id.register_email_txt, email);
		type(reg, R.id.register_password_txt, "abc");
		assertEquals(string(R.string.regex_password), toastAfter(reg, R.id.register_btn));
		type(reg, R.id.register_password_txt, "secret1");
		type(reg, R.id.register_repassword_txt, "secret2");
		assertEquals(string(R.string.regex_not_equal_password), toastAfter(reg, R.id.register_btn));
		type(reg, R.id.register_repassword_txt, "secret1");
		type(reg, R.id.register_username_txt, " ");
		// A single space as nickname gets past the e-mail and password checks and fails only on
		// regex_username.
		assertEquals(string(R.string.regex_username), toastAfter(reg, R.id.register_btn));
		type(reg, R.id.register_username_txt, taken);
		// The taken nickname and the taken e-mail are refused one at a time, each with its own
		// message.
		assertEquals(string(R.string.register_ninkname_exists), toastAfter(reg, R.id.register_btn));
		type(reg, R.id.register_username_txt, nick);
		type(reg, R.id.register_email_txt, taken + "@mail.example.com");
		assertEquals(string(R.string.register_email_exists), toastAfter(reg, R.id.register_btn));
		type(reg, R.id.register_email_txt, email);
		assertEquals(string(R.string.register_success), toastAfter(reg, R.id.register_btn));
		// Registering logs the device in: after the screen finishes and the library resumes, User
		// holds the new nickname and the register row reads logout.
		assertTrue(reg.isFinishing());
		c.restart().resume();

		assertEquals(nick, User.getInstance().getUsername());
		// A server login with the new nickname and password returns code "0" and the same account
		// id that User holds on the device.
		assertEquals("0", ContentService.login(DeviceInfo.getDeviceId(), nick, "secret1").getErrorCode());
		assertEquals(User.getInstance().getAccount_id(),
				ContentService.login(DeviceInfo.getDeviceId(), nick, "secret1").getAccount().getAccount_id());
		assertEquals(string(R.string.user_center_logout), text(c.get(), R.id.user_center_register_txt));
	}

	@Test
	public void modifyChangesNicknameAndPassword() throws Exception {
		String taken = name();
		register(taken, "secret1", taken + "@mail.example.com");
		// Two accounts exist: taken, for the nickname conflict, and nick, which logs in and
		// renames itself.
		register(nick, "secret1", email);
		ActivityController<LibraryActivity> c = centre();
		login(c, nick, "secret1");
		c.get().<TabHost>findViewById(R.id.library_tabhost).setCurrentTab(2);
		// While logged in, the login row leads to ModifyUserActivity, whose nickname field starts
		// with the current name.
		ModifyUserActivity mod = open(c, R.id.user_center_login_layout, ModifyUserActivity.class).get();
		assertEquals(nick, text(mod, R.id.modify_ninkname_txt));
		type(mod, R.id.modify_old_pwd_txt, "wrong99");
		type(mod, R.id.modify_new_pwd_txt, "abc");
		// The new password's format is reported before the wrong old password, and so is the
		// missing repeat; the old-password error comes only once both new fields agree.
		assertEquals(string(R.string.regex_new_password), toastAfter(mod, R.id.modify_btn));
		type(mod, R.id.modify_new_pwd_txt, "better2");
		assertEquals(string(R.string.regex_not_equal_password), toastAfter(mod, R.id.modify_btn));
		type(mod, R.id.modify_new_repeat_pwd_txt, "better2");
		assertEquals(string(R.string.modify_old_pwd_error), toastAfter(mod, R.id.modify_btn));
		type(mod, R.id.modify_ninkname_txt, taken);
		type(mod, R.id.modify_old_pwd_txt, "secret1");
		// With the correct old password, the taken nickname is refused with
		// modify_ninkname_exists.
		assertEquals(string(R.string.modify_ninkname_exists), toastAfter(mod, R.id.modify_btn));
		String renamed = name();
		type(mod, R.id.modify_ninkname_txt, renamed);
		assertEquals(string(R.string.modify_success), toastAfter(mod, R.id.modify_btn));
		assertTrue(mod.isFinishing());
		c.restart().resume();

		assertEquals(renamed, User.getInstance().getUsername());
		assertTrue(text(c.get(), R.id.user_center_welcome_txt).contains(renamed));
		// On the server, the old password no longer returns code "0" for the renamed account,
		// while the new password does.
		assertEquals("2007", ContentService.login(DeviceInfo.getDeviceId(), renamed, "secret1").getErrorCode());
		assertEquals("0", ContentService.login(DeviceInfo.getDeviceId(), renamed, "better2").getErrorCode());

		// a cleared nickname keeps the name and still changes the password
		ModifyUserActivity again = open(c, R.id.user_center_login_layout, ModifyUserActivity.class).get();
		// The nickname button empties the field. An empty nickname is then submitted, the account
		// keeps its renamed nickname, and the password still changes to best333.
		again.findViewById(R.id.modify_ninkname_btn).performClick();
		assertEquals("", text(again, R.id.modify_ninkname_txt));
		type(again, R.id.modify_old_pwd_txt, "better2");
		type(again, R.id.modify_new_pwd_txt, "best333");
		type(again, R.id.modify_new_repeat_pwd_txt, "best333");
		assertEquals(string(R.string.modify_success), toastAfter(again, R.id.modify_btn));
		assertEquals(renamed, User.getInstance().getUsername());
		assertEquals("0", ContentService.login(DeviceInfo.getDeviceId(), renamed, "best333").getErrorCode());
	}

	@Test
	public void forgotPasswordAsksForACodeByNicknameOrEmail() throws Exception {
		register(nick, "secret1", email);
		ActivityController<LibraryActivity> c = centre();
		ActivityController<LoginActivity> login = open(c, R.id.user_center_login_layout, LoginActivity.class);
		ForgotPasswordActivity fp = open(login, R.id.login_forgot_txt, ForgotPasswordActivity.class).get();

		// An empty nickname is refused, and a nickname that was never registered gives
		// forgot_pwd_not_found.
		assertEquals(string(R.string.regex_ninkname_not_null), toastAfter(fp, R.id.forgot_pwd_next_btn));
		type(fp, R.id.forgot_pwd_ninkname_txt, name());
		assertEquals(string(R.string.forgot_pwd_not_found), toastAfter(fp, R.id.forgot_pwd_next_btn));
		type(fp, R.id.forgot_pwd_ninkname_txt, nick);
		// A known nickname swaps the form for the edit layout once the request returns, and the
		// edit text shows the account's e-mail.
		fp.findViewById(R.id.forgot_pwd_next_btn).performClick();
		waitFor(() -> fp.findViewById(R.id.forgot_pwd_eidt_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, fp.findViewById(R.id.forgot_pwd_layout).getVisibility());
		assertTrue(text(fp, R.id.forgot_pwd_edit_txt).contains(email));
		// resetCode is looked up by nickname here and by e-mail in the reset test; the code it
		// returns must have six characters.
		String first = TestServer.get().resetCode(nick);
		assertEquals(6, first.length());

		// back to the form, this time by e-mail
		fp.findViewById(R.id.forgot_pwd_edit_cancel_btn).performClick();
		// Choosing the e-mail radio enables the e-mail field. A bad address fails the same check
		// as in registration, and a known one shows the nickname.
		fp.findViewById(R.id.forgot_pwd_email_radio).performClick();
		assertTrue(fp.findViewById(R.id.forgot_pwd_email_txt).isEnabled());
		type(fp, R.id.forgot_pwd_email_txt, "bad@");
		assertEquals(string(R.string.regex_email), toastAfter(fp, R.id.forgot_pwd_next_btn));
		type(fp, R.id.forgot_pwd_email_txt, email);
		fp.findViewById(R.id.forgot_pwd_next_btn).performClick();
		waitFor(() -> fp.findViewById(R.id.forgot_pwd_eidt_layout).getVisibility() == View.VISIBLE);
		assertTrue(text(fp, R.id.forgot_pwd_edit_txt).contains(nick));

		// "change password" goes on to the reset screen
		fp.findViewById(R.id.forgot_pwd_edit_change_btn).performClick();
		// The change button finishes this screen and starts the reset screen; the intent is read
		// straight from fp's shadow instead of going through open().
		assertTrue(fp.isFinishing());
		assertEquals(ResetPasswordActivity.class.getName(),
				shadowOf(fp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetPasswordWithThePrintedCode() throws Exception {
		register(nick, "secret1", email);
		ActivityController<LibraryActivity> c = centre();
		ActivityController<LoginActivity> login = open(c, R.id.user_center_login_layout, LoginActivity.class);
		// Each open() stops the screen before it, so the library, login and forgot screens are all
		// held as controllers.
		ActivityController<ForgotPasswordActivity> fpc = open(login, R.id.login_forgot_txt, ForgotPasswordActivity.class);
		ForgotPasswordActivity fp = fpc.get();
		type(fp, R.id.forgot_pwd_ninkname_txt, nick);
		fp.findViewById(R.id.forgot_pwd_next_btn).performClick();
		waitFor(() -> fp.findViewById(R.id.forgot_pwd_eidt_layout).getVisibility() == View.VISIBLE);
		// the code that the server printed, read as the user reads it
		String code = TestServer.get().resetCode(email);
		ResetPasswordActivity reset = open(fpc, R.id.forgot_pwd_edit_change_btn, ResetPasswordActivity.class).get();

		reset.findViewById(R.id.reset_pwd_email_radio).performClick();
		type(reset, R.id.reset_pwd_email_txt, email);
		type(reset, R.id.reset_pwd_input_code_txt, "123");
		// A three-character code is refused with reset_code even before the new passwords are
		// filled in.
		assertEquals(string(R.string.reset_code), toastAfter(reset, R.id.reset_pwd_submit_btn));
		// Picks a six-digit code certain to differ from the printed one: "111111" if the server
		// printed "000000", otherwise "000000". The well-formed wrong code then reaches
		// reset_auth_code_invalid.
		type(reset, R.id.reset_pwd_input_code_txt, code.equals("000000") ? "111111" : "000000");
		type(reset, R.id.reset_pwd_new_txt, "fresh33");
		type(reset, R.id.reset_pwd_repeat_txt, "fresh33");
		assertEquals(string(R.string.reset_auth_code_invalid), toastAfter(reset, R.id.reset_pwd_submit_btn));
		type(reset, R.id.reset_pwd_input_code_txt, code);
		reset.findViewById(R.id.reset_pwd_submit_btn).performClick();
		// The correct code brings up a message layout rather than a toast, and User already holds
		// the nickname without any login screen.
		waitFor(() -> reset.findViewById(R.id.reset_pwd_msg_layout).getVisibility() == View.VISIBLE);
		assertEquals(string(R.string.reset_success), text(reset, R.id.reset_pwd_msg_txt));
		assertEquals(nick, User.getInstance().getUsername());
		reset.findViewById(R.id.reset_pwd_msg_close_btn).performClick();
		// Closing the message finishes the reset screen and also the stopped login screen.
		assertTrue(reset.isFinishing());
		assertTrue(login.get().isFinishing());

		// log in again with the new password
		User.getInstance().clear();
		// With User cleared, restarting the library puts the centre back to logged out, so login()
		// can use the login row with the new password.
		c.restart().resume();
		login(c, nick, "fresh33");
		assertEquals(nick, User.getInstance().getUsername());
	}

}
