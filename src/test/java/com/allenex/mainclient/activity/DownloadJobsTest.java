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
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allenex.mainclient.AppTest;
import com.allenex.mainclient.TestSupport;
import com.allenex.mainclient.db.DBManager;
import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.FileUtil;

/** Jobs 13 and 14: courseware downloaded from the course detail, then studied offline. */
public class DownloadJobsTest extends AppTest {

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

	/** Logs in and opens the download tab of course 301 (sections 401: 4001, 4002; 402: 4003). */
	private MyCourceDetailActivity courseDownloads() {
		TestSupport.logIn("stud01", "pass1234");
		Activity room = tab(R.id.radio_classroom);
		room.findViewById(R.id.ll_kecheng).performClick();
		TestSupport.waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null, 10000);
		MyCourceActicity2 list = next(room, MyCourceActicity2.class);
		ExpandableListView groups = ((com.allenex.mainclient.pulltorefresh.PullToRefreshExpandableListView) list
				.findViewById(R.id.expande_online)).getRefreshableView();
		TestSupport.waitUntil(() -> groups.getExpandableListAdapter().getGroupCount() > 0, 10000);
		clickChild(groups, 0, 0);
		MyCourceDetailActivity detail = next(list, MyCourceDetailActivity.class);
		detail.findViewById(R.id.btnDownload).performClick();
		ShadowLooper.idleMainLooper();
		return detail;
	}

	private static View clickChild(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		list.performItemClick(row, flat, 0);
		ShadowLooper.idleMainLooper();
		return row;
	}

	/** The list of the page that holds the given view (the detail screens page two lists alike). */
	private static ExpandableListView pageList(Activity activity, int viewOnPage) {
		return ((View) activity.findViewById(viewOnPage).getParent().getParent()).findViewById(R.id.cwsList);
	}

	private static void button(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private int percent(int courseWareId) {
		try (Cursor c = DBManager.getInstance(app()).getReadableDatabase().rawQuery(
				"select percent from download where courseware_id=? and user_id=1001", new String[] { "" + courseWareId })) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void oneLessonThenAllAreDownloadedIntoTheCourseFolder() {
		MyCourceDetailActivity detail = courseDownloads();
		ExpandableListView lessons = (ExpandableListView) ((ViewGroup) detail.findViewById(R.id.vPager)).getChildAt(1);
		clickChild(lessons, 0, 0);
		TestSupport.waitUntil(() -> percent(4001) == 100, 10000);
		assertEquals("已添加到下载列表中", ShadowToast.getTextOfLatestToast());
		File dir = new File(folder + LESSON1);
		for (String name : new String[] { "video/video.m3u8", "video/seg0.ts", "video/seg2.ts", "lecture/lecture.htm",
				"lecture/lecture.css", "lecture/figure1.png", "lecture/caption.lrc" }) {
			assertTrue(name, new File(dir, name).length() > 0);
		}

		detail.findViewById(R.id.btn_alldownload).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitUntil(() -> percent(4002) == 100 && percent(4003) == 100, 10000);
		assertTrue(new File(folder + "1001_1_71634_301_402_4003/video/seg1.ts").exists());
		assertEquals("{4001=1, 4002=1, 4003=1}", TestSupport.server().downloadCounts.toString());
		assertFalse(detail.findViewById(R.id.btn_alldownload).isEnabled());
	}

	@Test
	public void aDownloadedLessonIsListedPlayedOfflineAndDeleted() throws Exception {
		clickChild((ExpandableListView) ((ViewGroup) courseDownloads().findViewById(R.id.vPager)).getChildAt(1), 0, 0);
		TestSupport.waitUntil(() -> percent(4001) == 100, 10000);

		LocalCourseActivity local = (LocalCourseActivity) tab(R.id.radio_local);
		ExpandableListView courses = local.findViewById(R.id.expande_online);
		View course = clickChild(courses, 0, 0);
		assertEquals("会计 基础班", ((TextView) course.findViewById(R.id.tv_group)).getText().toString());
		assertEquals("1", ((TextView) course.findViewById(R.id.localcource_downlaoded_num)).getText().toString());
		DowmLoadDetailActivity lessons = next(local, DowmLoadDetailActivity.class);
		ExpandableListView done = pageList(lessons, R.id.localcource_downloaded_iv2);
		assertEquals(1, done.getExpandableListAdapter().getChildrenCount(0));

		clickChild(done, 0, 0);
		PlayVideoActivity play = next(lessons, PlayVideoActivity.class);
		String video = shadowOf((android.widget.VideoView) play.findViewById(R.id.surface_view)).getVideoPath();
		assertEquals("http://localhost:12344/" + LESSON1 + "/video/video.m3u8", video);
		assertTrue(get(video).contains("#EXTINF:10.0,\nseg0.ts"));
		assertTrue(get(video.replace("video/video.m3u8", "lecture/lecture.htm")).contains("会计基本假设"));
		assertTrue(FileUtil.readFile(folder + LESSON1 + "/lecture/caption.lrc").contains("欢迎学习会计基本假设"));
		play.finish();

		lessons.findViewById(R.id.localcource_edit).performClick();
		clickChild(done, 0, 0);
		lessons.findViewById(R.id.localcource_delete).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitUntil(() -> percent(4001) == -1 && !new File(folder + LESSON1).exists(), 10000);
		TestSupport.waitUntil(() -> lessons.findViewById(R.id.localcource_downloaded_tv2).getVisibility() == View.VISIBLE, 10000);
	}
}
