/*
 * Checks the personal centre's side screens: the message centre, settings switches, update check,
 * log upload, feedback, help, and scanning a QR code into a course page. personalCentre() opens
 * that tab inside MainActivity_, settings() opens SettingActivity from its title button, and
 * confirm() presses the latest dialog's positive button and runs the looper. scan() renders a QR
 * code into a grey-level preview frame and hands it straight to CaptureActivity, skipping the real
 * camera. Each test then asserts on views, toasts and dialogs, and on what the stub server
 * recorded in its messages, uploaded logs and feedback lists.
 */
package com.allenex.mainclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.allenex.mainclient.AppTest;
import com.allenex.mainclient.TestSupport;
import com.allenex.mainclient.domain.Message;
import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.UUIDUtil;
import com.allenex.stubserver.Messages;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** QR scan and purchase page, station messages, settings, feedback, help. */
public class MiscJobsTest extends AppTest {

	private PersonalCenterActivity personalCentre() {
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		((RadioButton) main.findViewById(R.id.radio_personal)).performClick();
		// Clicking the personal radio button switches the current activity of the local activity
		// manager to the personal centre.
		return (PersonalCenterActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private SettingActivity settings() {
		PersonalCenterActivity personal = personalCentre();
		personal.findViewById(R.id.title_right_btn).performClick();
		return next(personal, SettingActivity.class);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the looper after the click lets the work the dialog started reach the views
		// before the next assertion.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void messagesListOpenMarksReadAndClearDeletesAll() {
		// The message centre needs a logged-in account before it fetches messages.
		TestSupport.logIn("stud01", "pass1234");
		PersonalCenterActivity personal = personalCentre();
		personal.findViewById(R.id.messagecenter).performClick();
		// The centre is built from its started intent with a kept controller, so it can be paused
		// while the detail is open and resumed afterwards.
		ActivityController<MessageCenterActivity> controller = Robolectric
				.buildActivity(MessageCenterActivity.class, shadowOf(personal).getNextStartedActivity()).setup();
		MessageCenterActivity center = controller.get();
		ListView list = center.findViewById(R.id.msList);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3, 30000);
		assertEquals("课程更新通知", ((Message) list.getAdapter().getItem(0)).getTitle());

		list.performItemClick(null, 0, 0);
		controller.pause();
		MessageDetailActivity detail = next(center, MessageDetailActivity.class);
		assertEquals("课程更新通知", ((TextView) detail.findViewById(R.id.message_titile)).getText().toString());
		// Message 12 on the stub server is the one opened, and its state turning 1 shows the
		// detail reported it as read.
		JSONObject stored = com.allenex.stubserver.State.find(TestSupport.server().messages, 12);
		TestSupport.waitUntil(() -> stored.getIntValue("state") == 1, 30000);
		detail.onBackPressed();
		// Resuming the centre reloads its list, so the first message now carries state 1.
		controller.resume();
		assertEquals(1, ((Message) list.getAdapter().getItem(0)).getState());

		center.findViewById(R.id.messagecenter_delete).performClick();
		confirm();
		// Clearing needs the confirm dialog, then waits for the adapter to empty.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 0, 30000);
		ShadowLooper.idleMainLooper();
		// After the adapter empties, idling the looper lets the list drop its child views.
		assertEquals(0, list.getChildCount());
		assertEquals(View.VISIBLE, center.findViewById(R.id.message_nodata).getVisibility());
		// After clearing, one message still remains in the stub server's list.
		assertEquals(1, TestSupport.server().messages.size());
	}

	private int appVersion() throws Exception {
		return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
	}

	@Test
	public void settingsSwitchesUpdateOfferAndLogUpload() throws Exception {
		SettingActivity settings = settings();
		// Mode 0 is a private preferences file, the same "3gnotify" file the switches write to.
		SharedPreferences sp = app().getSharedPreferences("3gnotify", 0);
		settings.findViewById(R.id.gswitch).performClick();
		// The default true in the read means a false here can only come from the switch having
		// stored it.
		assertFalse(sp.getBoolean("_3gnotify", true));
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		// On a mobile connection the stored false must turn the 3G notice off.
		assertFalse(NetWorkUtil.is3GNotify(app()));
		onNetwork(ConnectivityManager.TYPE_WIFI);
		settings.findViewById(R.id.autoloadingswitch).performClick();
		// The auto-loading switch asks for confirmation before it stores its new value.
		confirm();
		assertFalse(sp.getBoolean("autoloading", true));

		// Setting the server's version one above the installed versionCode is what makes the check
		// offer an update dialog.
		Messages.setUpdateVersion(appVersion() + 1);
		settings.findViewById(R.id.layout4).performClick();
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("发现新版本mainclient.apk"), 30000);

		// The log path is the download folder joined with the device UUID, and it is opened in
		// append mode so earlier content stays.
		File log = new File(FileUtil.getDownloadPath(app()) + UUIDUtil.getDeviceUUID(app()));
		try (FileWriter writer = new FileWriter(log, true)) {
			writer.write("crash at start");
		}
		settings.findViewById(R.id.layout6).performClick();
		TestSupport.waitUntil(() -> "上报成功".equals(ShadowToast.getTextOfLatestToast()), 30000);
		// Passes either when the log file was removed or when it no longer holds the written line.
		assertFalse(log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("crash at start"));
		assertTrue(TestSupport.server().uploadedLogs.get(0).contains("crash at start"));
	}

	@Test
	public void updateCheckOffersNothingWhenTheServerVersionIsNotNewer() throws Exception {
		SettingActivity settings = settings();
		assertEquals("v1.0", ((TextView) settings.findViewById(R.id.version_tv)).getText().toString());
		settings.findViewById(R.id.layout4).performClick();
		TestSupport.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 30000);
		// The check button must be enabled again once "already latest" is shown.
		assertTrue(settings.findViewById(R.id.layout4).isEnabled());
	}

	@Test
	public void feedbackNeedsLoginThenIsSentAndThanked() {
		SettingActivity settings = settings();
		settings.findViewById(R.id.layout2).performClick();
		// Without a login, feedback opens LoginActivity first; the second click after logging in
		// reaches the form.
		next(settings, LoginActivity.class);
		TestSupport.logIn("stud01", "pass1234");
		settings.findViewById(R.id.layout2).performClick();
		FeedbackActivity feedback = next(settings, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("视频偶尔卡顿");
		feedback.findViewById(R.id.submit).performClick();
		TestSupport.waitUntil(() -> feedback.getString(R.string.thank).equals(ShadowToast.getTextOfLatestToast()), 30000);
		JSONObject message = TestSupport.server().feedbacks.getJSONObject(0).getJSONObject("message");
		// The stub received the logged-in account's id, 1001.
		assertEquals(1001, message.getIntValue("userId"));
		// The sent text is the typed suggestion followed by "---(-v" and further text.
		assertTrue(message.getString("suggestion").startsWith("视频偶尔卡顿---(-v"));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		TestSupport.logIn("stud01", "pass1234");
		SettingActivity settings = settings();
		settings.findViewById(R.id.layout2).performClick();
		FeedbackActivity feedback = next(settings, FeedbackActivity.class);
		feedback.findViewById(R.id.submit).performClick();
		// An empty submission is answered with a dialog and nothing reaches the server.
		assertEquals(feedback.getString(R.string.messagenull),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(TestSupport.server().feedbacks.isEmpty());
	}

	@Test
	public void helpShowsTheQuestionsAndAnswers() {
		SettingActivity settings = settings();
		settings.findViewById(R.id.layout3).performClick();
		QAActivity qa = next(settings, QAActivity.class);
		assertEquals(qa.getString(R.string.qa_text), ((TextView) qa.findViewById(R.id.qa_text)).getText().toString());
	}

	private CaptureResultActivity scan(Activity from, String text) throws Exception {
		from.findViewById(R.id.orcode).performClick();
		CaptureActivity capture = next(from, CaptureActivity.class);
		// The frame is a 240 x 240 YUV 4:2:0 buffer: 57,600 grey bytes followed by 28,800 colour
		// bytes, 86,400 in all.
		int size = 240;
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		byte[] frame = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Only the grey plane is filled, row by row, with dark modules as 0 and light ones
				// as 255; matrix.get takes column first, then row.
				frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		// The preview size is set to match the frame so the decoder reads the buffer with the same
		// 240 x 240 layout it was written in.
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);
		capture.onPreviewFrame(frame, camera);
		// A successful decode finishes the capture screen and starts the result screen.
		assertTrue(capture.isFinishing());
		return next(capture, CaptureResultActivity.class);
	}

	@Test
	public void scannedBookCodeAsksLoginOffersPurchaseAndPlaysLessons() throws Exception {
		PersonalCenterActivity personal = personalCentre();
		CaptureResultActivity result = scan(personal, "http://member.studyhub.example/qr?id=1018");
		// The id 1018 comes from the query of the scanned URL.
		assertEquals(1018, result.getIntent().getIntExtra("id", 0));
		// The login row is shown because no account is logged in yet.
		TestSupport.waitUntil(() -> result.findViewById(R.id.rllogin).getVisibility() == View.VISIBLE, 30000);
		result.findViewById(R.id.login).performClick();
		Intent login = shadowOf(result).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		TestSupport.logIn("stud01", "pass1234");
		// Returning RESULT_OK from login makes the result page reload, and for the logged-in
		// account it offers the buy button.
		shadowOf(result).receiveResult(login, Activity.RESULT_OK, null);
		TestSupport.waitUntil(() -> result.findViewById(R.id.tv_bugNow).getVisibility() == View.VISIBLE, 30000);

		result.findViewById(R.id.tv_bugNow).performClick();
		WebviewActivity buy = next(result, WebviewActivity.class);
		String page = shadowOf((android.webkit.WebView) buy.findViewById(R.id.buy_webview)).getLastLoadedUrl();
		assertTrue(page.endsWith("buyCourse.html?subjectId=72001"));
		// The purchase page address is opened against the stub server to check what it actually
		// serves.
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("您尚未购买该科目的课程"));
		}

		// A bare number is also accepted as a scanned code and leads to a list of lessons.
		CaptureResultActivity lessons = scan(personal, "1020");
		ListView list = lessons.findViewById(R.id.klist);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2, 30000);
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(lessons).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		// The lesson starts at the saved position of 90000, together with its m3u8 address.
		assertEquals(90000, play.getLongExtra("jumpTime", 0));
		assertTrue(play.getStringExtra("cwUrl").endsWith("upload/media/m3u8_10/video.m3u8"));
	}
}
