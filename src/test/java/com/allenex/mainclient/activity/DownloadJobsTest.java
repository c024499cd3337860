/*
 * Tests courseware downloads end to end with Robolectric. Lessons are queued from a purchased
 * course's detail screen, then checked as files in the download folder, rows in the app's SQLite
 * tables, counts kept by the stub server, and the local-course screens that list, play, pause and
 * delete them. Every test reaches the lesson list through courseDownloads. Rows are found with row
 * and clickChild by group and child, and press answers the latest dialog by button label. Progress
 * is watched by polling percent, and lesson2Served switches the server's handling of lesson 4002
 * to force failures that the shared DownloadRunable records.
 */
package com.allenex.mainclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allenex.mainclient.AppTest;
import com.allenex.mainclient.TestSupport;
import com.allenex.mainclient.db.DBManager;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.stubserver.Server;

/** Courseware downloaded from the course detail, then studied offline. */
public class DownloadJobsTest extends AppTest {

	/**
	 * The folder name is the user, exam, subject, course, section and courseware ids joined by
	 * underscores: 1001, 1, 71634, 301, 401, 4001. Lessons 4002 and 4003 follow the same pattern
	 * below.
	 */
	private static final String LESSON1 = "1001_1_71634_301_401_4001";

	private String folder;

	@Before
	public void freeSpace() {
		folder = FileUtil.getDownloadPath(app());
		ShadowStatFs.registerStats(new File(folder), 1 << 20, 1 << 19, 1 << 19);
	}

	private Activity tab(int radio) {
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		((RadioButton) main.findViewById(radio)).performClick();
		ShadowLooper.idleMainLooper();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Logs in and opens the download tab of course 301 (sections 401: 4001, 4002; 402: 4003); its list. */
	private ExpandableListView courseDownloads() {
		// Course 301 is group 0 of the purchased list, so clicking its first child opens the
		// detail screen.
		TestSupport.logIn("stud01", "pass1234");
		Activity room = tab(R.id.radio_classroom);
		room.findViewById(R.id.ll_kecheng).performClick();
		TestSupport.waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null, 30000);
		MyCourceActicity2 list = next(room, MyCourceActicity2.class);
		ExpandableListView groups = ((com.allenex.mainclient.pulltorefresh.PullToRefreshExpandableListView) list
				.findViewById(R.id.expande_online)).getRefreshableView();
		TestSupport.waitUntil(() -> groups.getExpandableListAdapter().getGroupCount() > 0, 30000);
		clickChild(groups, 0, 0);
		MyCourceDetailActivity detail = next(list, MyCourceDetailActivity.class);
		// The download button switches the detail pager to its download page. Pager child 1 is
		// taken as that page's lesson list.
		detail.findViewById(R.id.btnDownload).performClick();
		ShadowLooper.idleMainLooper();
		return (ExpandableListView) ((ViewGroup) detail.findViewById(R.id.vPager)).getChildAt(1);
	}

	private static View row(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		// Idling for 100 ms lets the expanded rows be laid out before they are read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// getChildAt counts only visible rows, so the flat position is offset by the first visible
		// position. With no scrolling, group 0 child 1 is view 2.
		return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child))
				- list.getFirstVisiblePosition());
	}

	private static View clickChild(ExpandableListView list, int group, int child) {
		View row = row(list, group, child);
		// The real row view and its own position are passed, so the click handler receives the row
		// a touch would give it.
		list.performItemClick(row, list.getPositionForView(row), 0);
		ShadowLooper.idleMainLooper();
		return row;
	}

	/** The list on the pager page that holds the given view (both pages' lists have one id). */
	private static ExpandableListView pageList(Activity activity, int viewOnPage) {
		// Two levels above the given view is the container of one pager page. Searching only
		// inside it finds that page's list, whereas searching the whole activity would stop at the
		// first cwsList.
		return ((View) activity.findViewById(viewOnPage).getParent().getParent()).findViewById(R.id.cwsList);
	}

	private static void press(String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Both buttons are tried, and only one whose text equals the label is clicked. If neither
		// matches, nothing is pressed, though the looper is still idled.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			if (label.equals(String.valueOf(dialog.getButton(which).getText()))) {
				dialog.getButton(which).performClick();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static void awaitMobileDataWarning() {
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("您目前为2G/3G连接状态"), 30000);
	}

	/** The server can or can't serve lesson 4002's files. */
	private static void lesson2Served(boolean served) {
		// An empty url leaves lesson 4002 unservable, so its download fails. Passing true restores
		// the address.
		TestSupport.server().courseWare(4002).put("url", served ? "http://videodl.example/cw/4002/" : "");
	}

	private static DownloadRunable awaitFailure() {
		// After the first failure is recorded, the lesson is served again, so a later retry can
		// succeed.
		DownloadRunable downloads = GlobalModel.getInstance().getDownloadRunable();
		TestSupport.waitUntil(() -> !downloads.getFailTasks().isEmpty(), 30000);
		lesson2Served(true);
		return downloads;
	}

	private int count(String sql) {
		try (Cursor c = DBManager.getInstance(app()).getReadableDatabase().rawQuery(sql, null)) {
			// Returns the first column of the first row, or -1 when there is no row. This lets
			// percent tell a lesson never queued (-1) from one queued at 0 percent.
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	private int percent(int courseWareId) {
		return count("select percent from download where user_id=1001 and courseware_id=" + courseWareId);
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response body as UTF-8. It is used to fetch files through the app's
			// local HTTP address.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String state(View row) {
		return ((TextView) row.findViewById(R.id.localcource_downlaod_item_state)).getText().toString();
	}

	@Test
	public void oneLessonThenAllAreDownloadedIntoTheCourseFolder() {
		ExpandableListView lessons = courseDownloads();
		clickChild(lessons, 0, 0);
		// One click queues one lesson, and the wait ends when its download row reaches 100
		// percent.
		TestSupport.waitUntil(() -> percent(4001) == 100, 30000);
		assertEquals("已添加到下载列表中", ShadowToast.getTextOfLatestToast());
		File dir = new File(folder + LESSON1);
		// A finished lesson folder holds the playlist with its segments and the lecture page with
		// its stylesheet, figure and caption file. Each must be non-empty.
		for (String name : new String[] { "video/video.m3u8", "video/seg0.ts", "video/seg2.ts", "lecture/lecture.htm",
				"lecture/lecture.css", "lecture/figure1.png", "lecture/caption.lrc" }) {
			assertTrue(name, new File(dir, name).length() > 0);
		}

		View all = ((Activity) lessons.getContext()).findViewById(R.id.btn_alldownload);
		all.performClick();
		press("确定");
		// Queuing all lessons finishes 4002 and 4003 as well. The server counts show each
		// courseware fetched exactly once, so 4001 was not fetched again, and the download-all
		// button ends up disabled.
		TestSupport.waitUntil(() -> percent(4002) == 100 && percent(4003) == 100, 30000);
		assertTrue(new File(folder + "1001_1_71634_301_402_4003/video/seg1.ts").exists());
		assertEquals("{4001=1, 4002=1, 4003=1}", TestSupport.server().downloadCounts.toString());
		assertFalse(all.isEnabled());
	}

	@Test
	public void aDownloadedLessonIsListedPlayedOfflineAndDeleted() throws Exception {
		clickChild(courseDownloads(), 0, 0);
		TestSupport.waitUntil(() -> percent(4001) == 100, 30000);

		// The local tab lists downloaded courses. Its first row shows the course title and a
		// downloaded count of 1.
		LocalCourseActivity local = (LocalCourseActivity) tab(R.id.radio_local);
		View course = clickChild(local.findViewById(R.id.expande_online), 0, 0);
		assertEquals("会计 基础班", ((TextView) course.findViewById(R.id.tv_group)).getText().toString());
		assertEquals("1", ((TextView) course.findViewById(R.id.localcource_downlaoded_num)).getText().toString());
		DowmLoadDetailActivity lessons = next(local, DowmLoadDetailActivity.class);
		// The lesson screen's downloaded page is the one that contains the downloaded icon, and
		// its list holds a single lesson.
		ExpandableListView done = pageList(lessons, R.id.localcource_downloaded_iv2);
		assertEquals(1, done.getExpandableListAdapter().getChildrenCount(0));

		clickChild(done, 0, 0);
		PlayVideoActivity play = next(lessons, PlayVideoActivity.class);
		String video = shadowOf((android.widget.VideoView) play.findViewById(R.id.surface_view)).getVideoPath();
		// Offline playback goes through an HTTP server on localhost port 12344 that maps the
		// lesson folder name to a path. Fetching the playlist and the lecture page through it
		// shows the stored files are served.
		assertEquals("http://localhost:12344/" + LESSON1 + "/video/video.m3u8", video);
		assertTrue(get(video).contains("#EXTINF:10.0,\nseg0.ts"));
		assertTrue(get(video.replace("video/video.m3u8", "lecture/lecture.htm")).contains("会计基本假设"));
		assertTrue(FileUtil.readFile(folder + LESSON1 + "/lecture/caption.lrc").contains("欢迎学习会计基本假设"));
		play.finish();

		// In edit mode, a click selects the lesson instead of playing it. A confirmed delete
		// removes the table row, which makes percent -1, and the folder, and then the page's
		// empty-state text becomes visible.
		lessons.findViewById(R.id.localcource_edit).performClick();
		clickChild(done, 0, 0);
		lessons.findViewById(R.id.localcource_delete).performClick();
		press("确定");
		TestSupport.waitUntil(() -> percent(4001) == -1 && !new File(folder + LESSON1).exists(), 30000);
		TestSupport.waitUntil(() -> lessons.findViewById(R.id.localcource_downloaded_tv2).getVisibility() == View.VISIBLE, 30000);
	}

	@Test
	public void onMobileDataTheDownloadWaitsForConsentAndAFailedOneResumesOnWifi() {
		ExpandableListView lessons = courseDownloads();
		// On mobile data, cancelling the warning queues nothing, so no row exists and percent is
		// -1.
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		clickChild(lessons, 0, 1);
		awaitMobileDataWarning();
		press("取消");
		assertEquals(-1, percent(4002));

		// With the lesson unserved, consenting queues it but it fails, leaving its row at 0
		// percent.
		lesson2Served(false);
		clickChild(lessons, 0, 1);
		awaitMobileDataWarning();
		press("确定");
		awaitFailure();
		assertEquals(0, percent(4002));

		// Switching to Wi-Fi and broadcasting the connectivity change resumes the failed task.
		// awaitFailure has already restored the server, so the task now reaches 100.
		onNetwork(ConnectivityManager.TYPE_WIFI);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.waitUntil(() -> percent(4002) == 100, 30000);
	}

	@Test
	public void aLessonIsPausedAndResumedInTheLocalCourseDetail() throws Exception {
		app().getSharedPreferences("3gnotify", 0).edit().putBoolean("autoloading", false).commit();
		ExpandableListView online = courseDownloads();
		lesson2Served(false);
		clickChild(online, 0, 1);
		DownloadRunable downloads = awaitFailure();

		LocalCourseActivity local = (LocalCourseActivity) tab(R.id.radio_local);
		clickChild(local.findViewById(R.id.expande_online), 0, 0);
		DowmLoadDetailActivity lessons = next(local, DowmLoadDetailActivity.class);
		// The loading button shows the in-progress page, where the failed lesson's row shows the
		// retry prompt.
		lessons.findViewById(R.id.localcource_loading_bt).performClick();
		ExpandableListView loading = pageList(lessons, R.id.localcource_downloading_iv2);
		ExpandableListView done = pageList(lessons, R.id.localcource_downloaded_iv2);
		assertEquals("连接失败轻点重试", state(row(loading, 0, 0)));
		// Holding the Server class lock stalls the stub server, so the retried task cannot finish
		// while the test pauses it.
		synchronized (Server.class) { // the server stalls, as on a slow network
			clickChild(loading, 0, 0);
			// The first click retries, and the task's state becomes 0. A second click sets state 1
			// and shows the paused label.
			TestSupport.waitUntil(() -> downloads.getTask().getDownloadState() == 0, 30000);
			assertEquals("已暂停", state(clickChild(loading, 0, 0)));
			assertEquals(1, downloads.getTask().getDownloadState());
		}
		File video = new File(folder + "1001_1_71634_301_401_4002/video");
		// Once the lock is released, the playlist may still be written. But 300 ms later no
		// segment has arrived and progress stays at 0, which shows the pause holds.
		TestSupport.waitUntil(() -> new File(video, "video.m3u8").exists(), 30000);
		Thread.sleep(300);
		assertFalse(new File(video, "seg0.ts").exists());
		assertEquals(0, percent(4002));

		// One more click resumes the lesson. At 100 percent it moves to the downloaded page, whose
		// list then has one group.
		clickChild(loading, 0, 0);
		TestSupport.waitUntil(() -> percent(4002) == 100, 30000);
		TestSupport.waitUntil(() -> done.getExpandableListAdapter().getGroupCount() == 1, 30000);
		assertTrue(new File(video, "seg2.ts").exists());
	}

	@Test
	public void theQueueOutlivesALogOutAndIsRestoredAtTheNextStart() throws Exception {
		ExpandableListView lessons = courseDownloads();
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		lesson2Served(false);
		clickChild(lessons, 0, 1);
		awaitMobileDataWarning();
		press("确定");
		awaitFailure();
		// Logging out while a failed task is pending leaves one row for the user in tempdownload.
		tab(R.id.radio_personal).findViewById(R.id.personal_loginout).performClick();
		press("退出");
		assertEquals(1, count("select count(*) from tempdownload where user_id=1001"));

		onNetwork(ConnectivityManager.TYPE_WIFI);
		TestSupport.logIn("stud01", "pass1234");
		// After logging in again on Wi-Fi and restarting, building the main activity brings back
		// the queued lesson. It completes, and tempdownload is emptied.
		restartApp();
		Robolectric.buildActivity(MainActivity_.class).setup();
		TestSupport.waitUntil(() -> percent(4002) == 100, 30000);
		assertEquals(0, count("select count(*) from tempdownload"));
	}
}
