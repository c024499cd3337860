/*
 * Drives the home tab end to end under Robolectric, from choosing subjects through the daily
 * exercise, free lessons and book answers. Each test starts from home(), which builds
 * MainActivity_, takes the HomeActivity its local activity manager shows, and waits for the exam
 * countdown text that marks a loaded first page. From there a test clicks a view, follows the
 * started intent into the next activity, and checks shown texts, rows the DAOs stored, or the stub
 * server's state. Helpers read a TextView, format a date shifted by whole days, pump the looper
 * until a question type shows, and find a calendar cell.
 */
package com.allenex.mainclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allenex.mainclient.AppTest;
import com.allenex.mainclient.TestSupport;
import com.allenex.mainclient.dao.ExcerciseDao;
import com.allenex.mainclient.dao.ReplyDao;
import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.pulltorefresh.PullToRefreshListView;
import com.allenex.mainclient.pulltorefresh.PullToRefreshScrollView;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.view.KCalendar;

/** From the home tab: subjects, home page, daily exercise, free lessons, book Q&A. */
public class HomeJobsTest extends AppTest {

	/** The home tab of a started app, once its first page has loaded. */
	private HomeActivity home() {
		// setup() takes the activity through create, start and resume, so the home tab is already
		// created when it is read on the next line.
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
		// The countdown text is filled only after the first page arrives, so waiting for its
		// prefix (up to 30 s) keeps every test from asserting on an empty page.
		TestSupport.waitUntil(() -> text(home, R.id.indexperiod).startsWith("距考试还有"), 30000);
		return home;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String day(int offset) {
		// The offset is multiplied as a long, so large offsets cannot overflow int; for example
		// day(-1) subtracts 86,400,000 ms from now and formats as yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	@Test
	public void choosingSubjectsShowsThemOnTheHomePage() {
		HomeActivity home = home();
		home.findViewById(R.id.plus).performClick();
		// Plus is started for a result, and this same intent is handed back to receiveResult below
		// so home can match the reply to its request.
		Intent toPlus = shadowOf(home).getNextStartedActivityForResult().intent;
		PlusActivity plus = Robolectric.buildActivity(PlusActivity.class, toPlus).setup().get();
		ExpandableListView list = plus.findViewById(R.id.expande_online);
		// Choices may only be clicked once both groups have loaded from the server.
		TestSupport.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2, 30000);
		// groups expanded: 会计职称 at 0, then 会计 (already chosen), 经济法, 会计 2013
		list.performItemClick(null, 2, 0);
		plus.findViewById(R.id.plus_finish).performClick();
		assertTrue(plus.isFinishing());
		// Picking 经济法 on top of the subject already chosen is what makes the saved subject list
		// hold two entries.
		assertEquals(2, FileUtil.getSubjects(app()).size());

		// Delivering plus's result intent to home makes it start a fresh MainActivity_, whose
		// current tab is then checked for one title per subject.
		shadowOf(home).receiveResult(toPlus, Activity.RESULT_OK, shadowOf(plus).getResultIntent());
		Activity tab = next(home, MainActivity_.class).getLocalActivityManager().getCurrentActivity();
		LinearLayout titles = tab.findViewById(R.id.titles);
		assertEquals(2, titles.getChildCount());
		// Each child of titles is a group whose first child holds the subject name, and the second
		// one must be the newly added subject.
		assertEquals("经济法", ((TextView) ((ViewGroup) titles.getChildAt(1)).getChildAt(0)).getText().toString());
	}

	@Test
	public void homePageShowsTheSubjectAndRefreshes() {
		HomeActivity home = home();
		// The countdown must match the stub's exam date here, before the server's date is changed
		// further down.
		assertEquals("距考试还有120天", text(home, R.id.indexperiod));
		showsTheAd(home);
		assertEquals("每日一练：会计要素", text(home, R.id.everydaytitle));
		assertEquals("试听：存货计价", text(home, R.id.course3title));
		assertEquals("李老师", text(home, R.id.courser3author));
		assertEquals("复式记账的原理", text(home, R.id.answertitle1));
		assertEquals("教材第12页例题中的借贷方向", text(home, R.id.answertitle2));

		// Moving the stub's exam date to 100 days ahead means only a refresh that refetches from
		// the server can change the countdown.
		TestSupport.server().subject(71634).put("examDate", day(100));
		((PullToRefreshScrollView) home.findViewById(R.id.content)).setRefreshing(true);
		TestSupport.waitUntil(() -> text(home, R.id.indexperiod).equals("距考试还有100天"), 30000);
	}

	private static void showsTheAd(HomeActivity home) {
		ImageView ad = home.findViewById(R.id.personal_iv);
		// The ad loads asynchronously, so the wait ends only once a decoded bitmap is set; the
		// width check then shows the server's image arrived intact.
		TestSupport.waitUntil(() -> ad.getDrawable() instanceof BitmapDrawable, 30000);
		assertEquals(320, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void offlineTheHomePageShowsWhatWasCached() {
		// Loading once while online is what fills the cache that the offline start below reads
		// back.
		showsTheAd(home());
		// Unlike the TYPE_MOBILE and TYPE_WIFI values used elsewhere, -1 puts the app offline
		// here, so the second MainActivity_ can only show cached data.
		onNetwork(-1);
		HomeActivity home = (HomeActivity) Robolectric.buildActivity(MainActivity_.class).setup().get()
				.getLocalActivityManager().getCurrentActivity();
		// No network fetch is pending offline, so running the queued main-looper work once is
		// enough before asserting.
		ShadowLooper.idleMainLooper();
		assertEquals("距考试还有120天", text(home, R.id.indexperiod));
		showsTheAd(home);
		assertEquals("每日一练：会计要素", text(home, R.id.everydaytitle));
		// The first course slot is checked here, while the online test checks the third.
		assertEquals("试听：会计要素概览", text(home, R.id.course1title));
		assertEquals("复式记账的原理", text(home, R.id.answertitle1));
	}

	@Test
	public void dailyExerciseIsAnsweredAndTheCalendarMarksTheDays() {
		HomeActivity home = home();
		home.findViewById(R.id.everydaycontent).performClick();
		ExercisesActivity2 exercise = next(home, ExercisesActivity2.class);
		shows(exercise, "单项选择题");
		// Opening from the home page shows today's exercise.
		assertEquals(day(0), text(exercise, R.id.date));
		((RadioButton) exercise.findViewById(R.id.rb_a)).performClick();

		// The previous-day control moves the same screen to yesterday's exercise, which is a
		// judgement question answered with the second group's first button.
		exercise.findViewById(R.id.rlprevious).performClick();
		shows(exercise, "判断题");
		((RadioButton) exercise.findViewById(R.id.rb_a2)).performClick();
		exercise.findViewById(R.id.ll_calendar).performClick();
		ExcerciseDao dao = new ExcerciseDao(app());
		// Choosing rb_a stores "A" for today, while on the judgement question rb_a2 stores "1" for
		// yesterday, both under subject 71634.
		assertEquals("A", dao.getExcercise(day(0), 71634).getAnswerloacal());
		assertEquals("1", dao.getExcercise(day(-1), 71634).getAnswerloacal());

		MoreExerciseActivity more = next(exercise, MoreExerciseActivity.class);
		KCalendar calendar = more.findViewById(R.id.calendar);
		TextView yesterday = cell(calendar, day(-1));
		assertEquals(Color.RED, yesterday.getCurrentTextColor());
		// The calendar shows one month and cell() matches by day number only, so today's colour is
		// checked only when today and yesterday share a "yyyy-MM-" prefix; for 2024-05-01 against
		// 2024-04-30 the prefixes differ and the check is skipped.
		if (day(0).startsWith(day(-1).substring(0, 8))) {
			assertEquals(0xFF2E9E3E, cell(calendar, day(0)).getCurrentTextColor());
		}
		yesterday.performClick();
		// Picking a day in the calendar also finishes the exercise screen that opened it, so only
		// the new one for that day is live.
		assertTrue(exercise.isFinishing());
		ExercisesActivity2 past = next(more, ExercisesActivity2.class);
		shows(past, "判断题");
		assertEquals(day(-1), text(past, R.id.date));
		// Yesterday's stored answer is restored as the checked button on reopening.
		assertTrue(((RadioButton) past.findViewById(R.id.rb_a2)).isChecked());
	}

	/** Waits until the exercise screen shows a question of the type; it draws a second after the answer. */
	private static void shows(ExercisesActivity2 exercise, String type) {
		TestSupport.waitUntil(() -> {
			// Each poll advances the main looper clock by 500 ms, so delayed draws run without
			// real waiting.
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			return text(exercise, R.id.tv_questionType).equals(type);
		}, 30000);
	}

	/** The calendar's cell of a date in the month it shows. */
	private static TextView cell(KCalendar calendar, String date) {
		// The calendar is read as 6 rows of 7 day cells, in that child order.
		for (int row = 0; row < 6; row++) {
			ViewGroup line = (ViewGroup) calendar.getChildAt(row);
			for (int col = 0; col < 7; col++) {
				TextView cell = (TextView) line.getChildAt(col);
				// The date's day part is parsed and turned back to text to drop a leading zero, so
				// "2024-05-03" matches a cell reading "3"; the first match in row order is
				// returned.
				if (cell.getText().toString().equals(String.valueOf(Integer.parseInt(date.substring(8))))) {
					return cell;
				}
			}
		}
		// A date with no matching cell fails the test with that date as the message.
		throw new AssertionError(date);
	}

	@Test
	public void freeLessonsPlayFromTheHomePageAndTheTrialList() {
		HomeActivity home = home();
		home.findViewById(R.id.course2).performClick();
		PlayVideoActivity player = next(home, PlayVideoActivity.class);
		ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.surface_view));
		// The course2 slot must start playback of that lesson's m3u8 address.
		assertEquals("http://videodl.example/cw/4102/upload/media/m3u8_10/video.m3u8", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		home.findViewById(R.id.morecourse).performClick();
		MiniCourseActivity trial = next(home, MiniCourseActivity.class);
		assertEquals("会计", text(trial, R.id.subscribe_course_title));
		// Lesson cells sit in container_cource inside the first child of the scroll container.
		ViewGroup row = (ViewGroup) ((ViewGroup) trial.findViewById(R.id.container_scroll)).getChildAt(0)
				.findViewById(R.id.container_cource);
		assertEquals(3, row.getChildCount());
		// The third cell of the row opens the lesson whose address is checked below.
		row.getChildAt(2).performClick();
		player = next(trial, PlayVideoActivity.class);
		video = shadowOf((android.widget.VideoView) player.findViewById(R.id.surface_view));
		assertEquals("http://videodl.example/cw/4103/upload/media/m3u8_10/video.m3u8", video.getVideoPath());
	}

	@Test
	public void bookAnswersListAndOpenOne() {
		HomeActivity home = home();
		home.findViewById(R.id.answercontent1).performClick();
		assertEquals("提问 : 复式记账的原理", text(next(home, ReplyDetailActivity.class), R.id.replydetail_qa));

		home.findViewById(R.id.moreanswer).performClick();
		ReplyActivity replies = next(home, ReplyActivity.class);
		ListView list = ((PullToRefreshListView) replies.findViewById(R.id.msList)).getRefreshableView();
		// The list counts four entries while the answers DAO holds three rows, so both waits are
		// needed before clicking.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 30000);
		ReplyDao stored = new ReplyDao(app());
		TestSupport.waitUntil(() -> stored.queryAllListBySubjectId(71634).size() == 3, 30000);
		// Position and id are both passed as 2, and the detail opened must be the answer titled
		// 教材第12页例题中的借贷方向.
		list.performItemClick(null, 2, 2);
		ReplyDetailActivity detail = next(replies, ReplyDetailActivity.class);
		// The detail content appears only after its load, so the view is waited for before its
		// text is read.
		TestSupport.waitUntil(() -> detail.findViewById(R.id.replydetail_qa) != null, 30000);
		assertEquals("提问 : 教材第12页例题中的借贷方向", text(detail, R.id.replydetail_qa));
		assertEquals("王老师", text(detail, R.id.reply_teachername));

		// No account is logged in during this test, so the fourth entry starts LoginActivity
		// instead of a detail.
		list.performItemClick(null, 3, 3);
		next(replies, LoginActivity.class);
	}
}
