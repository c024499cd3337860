/*
 * Drives the app through Robolectric as a logged-in student, following each activity a click
 * starts and checking screens, dialogs, toasts and the local study-log table. Every test begins
 * with tab, which builds a fresh main screen and returns the activity hosted by the chosen tab.
 * The course tests then go through myCourses, which opens the purchased-course list and waits for
 * it to fill, and clickChild, which expands a group and clicks one child. The tests share the stub
 * server reached through TestSupport and the StudyLogDao database, so server records are edited
 * before the click that reads them.
 */
package com.allenex.mainclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allenex.mainclient.AppTest;
import com.allenex.mainclient.TestSupport;
import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.entity.StudyLog;
import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.pulltorefresh.PullToRefreshExpandableListView;
import com.alibaba.fastjson.JSONObject;

/** Purchased courses studied online with the study log, and the learning history. */
public class CourseJobsTest extends AppTest {

	/**
	 * Each call builds a new main activity, so tabs from separate calls belong to different main
	 * screens. Idling the main looper lets the tab switch finish before the hosted activity is
	 * read.
	 */
	private Activity tab(int radio) {
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		((RadioButton) main.findViewById(radio)).performClick();
		ShadowLooper.idleMainLooper();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The course entry starts the list activity asynchronously, so the first wait is for a started
	 * intent. The second wait, up to 30 seconds, lasts until the online list has at least one
	 * group, so callers always get loaded data.
	 */
	private MyCourceActicity2 myCourses(Activity room) {
		room.findViewById(R.id.ll_kecheng).performClick();
		TestSupport.waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null, 30000);
		MyCourceActicity2 list = next(room, MyCourceActicity2.class);
		TestSupport.waitUntil(() -> groups(list).getExpandableListAdapter().getGroupCount() > 0, 30000);
		return list;
	}

	private static ExpandableListView groups(MyCourceActicity2 list) {
		// The pull-to-refresh wrapper holds the real expandable list, which owns the adapter and
		// the item clicks.
		return ((PullToRefreshExpandableListView) list.findViewById(R.id.expande_online)).getRefreshableView();
	}

	/**
	 * The group must be expanded first, because a child of a collapsed group has no flat position.
	 * For group 0, child 0, the packed position maps to flat position 1, just below the group
	 * header, and that index is what performItemClick receives.
	 */
	private static void clickChild(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		ShadowLooper.idleMainLooper();
	}

	private static void touch(View row, int action, float x) {
		// Down time and event time are both the current uptime, and y stays at 10. Only x varies,
		// so a later event with a smaller x simulates a leftward swipe.
		row.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	/**
	 * Idling after the click lets the dialog's handlers run before the caller asserts.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void boughtCourseIsPlayedOnlineAndTheStudyLogFindsItAgain() {
		TestSupport.logIn("stud01", "pass1234");
		MyCourceActicity2 list = myCourses(tab(R.id.radio_classroom));
		ExpandableListView groups = groups(list);
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		// Loading the list also leaves a file named after user id 1001 in the app's private files.
		assertTrue(app().getFileStreamPath("1001.link").exists());

		// Robolectric does not launch started activities, so the detail screen is built from the
		// intent that the list recorded.
		clickChild(groups, 0, 0);
		ActivityController<MyCourceDetailActivity> detail = Robolectric
				.buildActivity(MyCourceDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		assertEquals("会计 基础班", ((TextView) detail.get().findViewById(R.id.mycource_tv_title)).getText().toString());
		// Child 1 of section 0 is the second lesson, courseware 4002, which the log assertion
		// below expects.
		clickChild(detail.get().findViewById(R.id.vPager).findViewById(R.id.cwsList), 0, 1);
		ActivityController<PlayVideoActivity> play = Robolectric
				.buildActivity(PlayVideoActivity.class, shadowOf(detail.get()).getNextStartedActivity()).setup();
		// The detail screen is paused while the player runs and resumed afterwards, so its resume
		// label is read after a return to the foreground.
		detail.pause();
		io.vov.vitamio.widget.VideoView video = play.get().findViewById(R.id.surface_view);
		// With a 600000 ms duration, seeking to 95000 ms puts playback at 1:35. The study log is
		// checked only after the player has been paused, stopped and destroyed.
		shadowOf(video).setDuration(600000);
		video.seekTo(95000L);
		play.pause().stop().destroy();

		// Exactly one log is expected for user 1001, for courseware 4002. The resume label shows
		// lesson 2 at 01:35, which is 95000 ms as minutes and seconds.
		List<StudyLog> logs = new StudyLogDao(app()).queryByUserId(1001);
		assertEquals(1, logs.size());
		assertEquals(4002, logs.get(0).getCoursewareId());
		detail.resume();
		TextView resume = detail.get().findViewById(R.id.vPager).findViewById(R.id.tvContine);
		assertEquals("上次学习到第2讲  01:35", resume.getText().toString());
	}

	@Test
	public void anExpiredLoginLeadsBackToTheLoginScreen() {
		TestSupport.logIn("stud01", "pass1234");
		// Changing the access token in the server's user record makes the token the app holds stop
		// matching, without a logout.
		JSONObject user = TestSupport.server().user(1001);
		String token = user.getString("accessToken");
		user.put("accessToken", "elsewhere");
		Activity room = tab(R.id.radio_classroom);
		room.findViewById(R.id.ll_kecheng).performClick();
		TestSupport.waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null, 30000);
		// A token mismatch opens the login screen directly, with a toast, and the course list is
		// never started.
		assertEquals(LoginActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

		// The original token is restored, but the t value is raised by one. Now the list does
		// open, and then shows the timeout dialog. Its expected text comes from the app's string
		// resources.
		user.put("accessToken", token);
		user.put("t", user.getLongValue("t") + 1);
		room.findViewById(R.id.ll_kecheng).performClick();
		TestSupport.waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null, 30000);
		MyCourceActicity2 list = next(room, MyCourceActicity2.class);
		String timeout = list.getString(R.string.timeout);
		TestSupport.waitUntil(() -> timeout.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 30000);
		confirm();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onMobileDataTheCourseListOpensOnlyAfterConsent() {
		TestSupport.logIn("stud01", "pass1234");
		Activity room = tab(R.id.radio_classroom);
		// On mobile data, the course entry first asks for consent.
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		AlertDialog declined = mobileDataWarning(room, null);
		// On this warning the positive button declines. After it, and after pending requests
		// settle, no activity has been started.
		declined.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		TestSupport.settleRequests();
		assertNull(shadowOf(room).getNextStartedActivity());

		// Passing the declined dialog makes the helper wait for a new warning rather than return
		// the old one. On the new warning, the negative button goes on to the course list.
		mobileDataWarning(room, declined).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MyCourceActicity2.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the course entry and waits for a mobile-data warning other than the one given. */
	private static AlertDialog mobileDataWarning(Activity room, AlertDialog earlier) {
		String warning = room.getString(R.string.tip_3gchangeonlogining);
		room.findViewById(R.id.ll_kecheng).performClick();
		// The wait needs both a dialog other than earlier and the mobile-data message, so a
		// leftover dialog from an earlier tap cannot satisfy it. On the first tap, earlier is
		// null.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != earlier
				&& warning.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 30000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void historyListsResumesDeletesAndClears() {
		TestSupport.logIn("stud01", "pass1234");
		// The course list is loaded before the logs are inserted. The history rows below show
		// lesson titles, which the inserted logs do not set themselves.
		myCourses(tab(R.id.radio_classroom));
		StudyLogDao dao = new StudyLogDao(app());
		// Each entry holds a section id, a courseware id and a playback position in ms. The log
		// date comes from the section id: 401 gives day 1 and 402 gives day 2, so the 402 entry is
		// the newer one.
		int[][] played = { { 401, 4001, 95000 }, { 402, 4003, 30000 } };
		for (int[] p : played) {
			StudyLog log = new StudyLog();
			log.setUserId(1001);
			log.setExamId(1);
			log.setSubjectId(71634);
			log.setCourseId(301);
			log.setSectionId(p[0]);
			log.setCoursewareId(p[1]);
			log.setCurPostion(p[2]);
			log.setLogTime("2014-05-0" + (p[0] - 400) + " 10:00:00");
			dao.insert(log);
		}

		Activity personal = tab(R.id.radio_personal);
		personal.findViewById(R.id.studylog).performClick();
		RecordActivity record = next(personal, RecordActivity.class);
		ShadowLooper.idleMainLooper();
		ListView rows = record.findViewById(R.id.record_learning_lv);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 1 holds the older entry, courseware 4001, so the history is listed newest first.
		View basics = rows.getChildAt(1);
		assertEquals("会计基本假设", ((TextView) basics.findViewById(R.id.rtv_name)).getText().toString());

		// A down and an up at the same x form a tap, which opens the player at the stored 95000 ms
		// position.
		touch(basics, MotionEvent.ACTION_DOWN, 10);
		touch(basics, MotionEvent.ACTION_UP, 10);
		PlayVideoActivity play = next(record, PlayVideoActivity.class);
		assertEquals(95000, ((io.vov.vitamio.widget.VideoView) play.findViewById(R.id.surface_view)).getCurrentPosition());

		View last = rows.getChildAt(0);
		// Moving from x 300 to x 100 is a leftward swipe that exposes the row's delete button.
		// After confirming, the entry is gone from both the table and the adapter.
		touch(last, MotionEvent.ACTION_DOWN, 300);
		touch(last, MotionEvent.ACTION_MOVE, 100);
		last.findViewById(R.id.recorddel).performClick();
		confirm();
		assertEquals(1, dao.queryByUserId(1001).size());
		assertEquals(1, rows.getAdapter().getCount());

		// Delete-all, once confirmed, empties the user's logs and shows the empty-state view.
		record.findViewById(R.id.btnDeleteall).performClick();
		confirm();
		assertEquals(0, dao.queryByUserId(1001).size());
		assertEquals(View.VISIBLE, record.findViewById(R.id.norecord).getVisibility());
	}
}
