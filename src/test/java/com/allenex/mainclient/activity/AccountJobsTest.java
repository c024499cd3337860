/*
 * Drives the account screens through Robolectric with the server run by AppTest. Each test builds
 * an activity, types into fields by id and clicks, then waits on the main looper with
 * TestSupport.waitUntil for a toast, a finishing screen or a dialog, and follows started intents
 * with next. Results are checked in four places: the server's state, the UserDao store,
 * GlobalModel's user and shared preferences.
 */
package com.allenex.mainclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allenex.mainclient.AppTest;
import com.allenex.mainclient.TestSupport;
import com.allenex.mainclient.dao.TempDowloadDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.R;

/** Register with an SMS code and log in at once, log in and be remembered, log out. */
public class AccountJobsTest extends AppTest {

	/**
	 * A wrong id makes findViewById return null and the cast call throw.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads the newest AlertDialog of the test, so a dialog must have been shown before this is
	 * called.
	 */
	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private LoginActivity loginFromPersonalCentre() {
		// The "from" extra names the personal centre as the caller of the login screen.
		Intent intent = new Intent(app(), LoginActivity.class).putExtra("from", "PersonalCenterActivity");
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Opens registration from the login screen and fills it in with a code the server sent by SMS. */
	private RegisterActivity fillRegistration(String name) {
		LoginActivity login = loginFromPersonalCentre();
		login.findViewById(R.id.btn_register).performClick();
		// next fails unless the last intent login started names RegisterActivity.
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.phone, "13700137000");
		register.findViewById(R.id.send).performClick();
		// Waits for the success toast so the server holds the code for this number before it is
		// read below.
		TestSupport.waitUntil(() -> register.getString(R.string.sendsuccess).equals(ShadowToast.getTextOfLatestToast()), 30000);
		type(register, R.id.rusername, name);
		type(register, R.id.rpassword, "secret9");
		type(register, R.id.email, "new@example.com");
		// Takes the code the server stored for the number, so the test does not depend on how
		// codes are chosen.
		type(register, R.id.code, TestSupport.server().phoneCodes.get("13700137000").getString("code"));
		return register;
	}

	@Test
	public void registerWithAnSmsCodeThenLogInAtOnce() {
		RegisterActivity register = fillRegistration("newbie7");
		String code = ((EditText) register.findViewById(R.id.code)).getText().toString();
		// A code sure to be wrong: "000000", or "000001" when the real code happens to be
		// "000000".
		type(register, R.id.code, code.equals("000000") ? "000001" : "000000");
		register.findViewById(R.id.registernow).performClick();
		assertEquals(register.getString(R.string.notifycodeerror), dialogMessage());

		type(register, R.id.code, code);
		register.findViewById(R.id.registernow).performClick();
		// Registration finishes the screen only once the server accepts it, after which the user
		// must exist there.
		TestSupport.waitUntil(register::isFinishing, 30000);
		assertNotNull(TestSupport.server().userByName("newbie7"));

		RegisterSuccessActivity success = next(register, RegisterSuccessActivity.class);
		success.findViewById(R.id.loginnow).performClick();
		TestSupport.waitUntil(success::isFinishing, 30000);
		MainActivity_ main = next(success, MainActivity_.class);
		// The main screen must be started with the "to" extra set to "freelisten".
		assertEquals("freelisten", main.getIntent().getStringExtra("to"));
		User stored = new UserDao(app()).getLatestUser();
		assertEquals("newbie7", stored.getName());
		// The logged-in uid must be the id the server gave the new user.
		assertEquals(TestSupport.server().userByName("newbie7").getIntValue("id"), GlobalModel.getInstance().getUser().getUid());
	}

	@Test
	public void aTakenUserNameIsRefused() {
		// "stud01" already exists in the server's seed, so registration stays open and a userexist
		// toast appears.
		RegisterActivity register = fillRegistration("stud01");
		register.findViewById(R.id.registernow).performClick();
		TestSupport.waitUntil(() -> register.getString(R.string.userexist).equals(ShadowToast.getTextOfLatestToast()), 30000);
		assertFalse(register.isFinishing());
	}

	@Test
	public void logInFromThePersonalCentreIsStoredAndRemembered() {
		// The controller is kept so the main screen can be paused and resumed after login, as when
		// the login screen closes over it.
		ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
		MainActivity_ main = controller.get();
		((RadioButton) main.findViewById(R.id.radio_personal)).performClick();
		// The personal tab runs as an embedded activity, reached through the LocalActivityManager.
		PersonalCenterActivity personal = (PersonalCenterActivity) main.getLocalActivityManager().getCurrentActivity();
		personal.findViewById(R.id.personal_tv).performClick();
		LoginActivity login = next(personal, LoginActivity.class);
		type(login, R.id.username, "stud01");
		type(login, R.id.password, "pass1234");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitUntil(login::isFinishing, 30000);
		controller.pause().resume();

		assertEquals("stud01", ((TextView) personal.findViewById(R.id.personal_tv)).getText().toString());
		User stored = new UserDao(app()).getLatestUser();
		// 1001 is the seed's id for stud01.
		assertEquals(1001, stored.getUid());
		assertEquals(1, stored.getChecked());
		String token = TestSupport.server().user(1001).getString("accessToken");
		assertEquals(token, stored.getAccessToken());
		// The token must match the server's in both the UserDao row and the "accessToken"
		// preferences.
		assertEquals(token, app().getSharedPreferences("accessToken", 0).getString("accessToken", null));
		assertEquals(1001, GlobalModel.getInstance().getUser().getUid());

		// A new login screen must come prefilled from the stored user, password included.
		LoginActivity again = loginFromPersonalCentre();
		assertEquals("stud01", ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertEquals("pass1234", ((EditText) again.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void aWrongPasswordFromTheLearningHistoryStoresNothing() {
		// The learning history asks for login at once; its positive button leads to the login
		// screen.
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		assertEquals(record.getString(R.string.loginfirst), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so the login intent is started before next reads it.
		ShadowLooper.idleMainLooper();
		LoginActivity login = next(record, LoginActivity.class);
		type(login, R.id.username, "stud01");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		// A wrong password ends with the networkerror toast.
		TestSupport.waitUntil(() -> login.getString(R.string.networkerror).equals(ShadowToast.getTextOfLatestToast()), 30000);

		assertFalse(login.isFinishing());
		// A failed login must leave no user row, no global user and no "username" in the "user"
		// preferences.
		assertNull(new UserDao(app()).getLatestUser());
		assertNull(GlobalModel.getInstance().getUser());
		assertNull(app().getSharedPreferences("user", 0).getString("username", null));
	}

	@Test
	public void logOutHandsTheDownloadOnAndShowsTheLoginScreen() {
		TestSupport.logIn("stud01", "pass1234");
		// A running task with a known id, so logout has a download to hand on.
		DownloadTask running = new DownloadTask();
		running.setUId("cw-running");
		GlobalModel.getInstance().getDownloadRunable().setTask(running);
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		((RadioButton) main.findViewById(R.id.radio_personal)).performClick();
		PersonalCenterActivity personal = (PersonalCenterActivity) main.getLocalActivityManager().getCurrentActivity();
		personal.findViewById(R.id.personal_loginout).performClick();
		assertEquals(personal.getString(R.string.exitnotify), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the confirm handler's posted work finish before the checks.
		ShadowLooper.idleMainLooper();

		next(personal, LoginActivity.class);
		assertNull(new UserDao(app()).getLatestUser());
		assertNull(GlobalModel.getInstance().getUser());
		// After logout the running task is kept in TempDowloadDao under uid 1001.
		assertEquals("cw-running", new TempDowloadDao(app()).findAll(1001).get(0).getUId());
	}
}
