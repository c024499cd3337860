/*
 * Covers the exam features with Robolectric: practice papers, history records and collected
 * questions. examManager logs in, opens the exam entry from the classroom tab and waits for the
 * paper list. The manager's radio buttons switch the local activity it hosts, so views are always
 * looked up through its current activity. Question pages are found by which answer group is
 * visible, because the pager keeps several pages as children at once. Results are checked on
 * screen, in ExamPaperDao, and in the stub server's histories list, which gains a record when an
 * exam is submitted and loses records when history is cleared.
 */
package com.allenex.mainclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.allenex.mainclient.AppTest;
import com.allenex.mainclient.TestSupport;
import com.allenex.mainclient.dao.ExamPaperDao;
import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.R;

/** Practice exam with score card, exam history, collected questions. */
public class ExamJobsTest extends AppTest {

	/** Logs in and opens the exam entry of the classroom tab; waits for the paper list. */
	private ExamManagerActivity examManager() {
		TestSupport.logIn("stud01", "pass1234");
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		((RadioButton) main.findViewById(R.id.radio_classroom)).performClick();
		ShadowLooper.idleMainLooper();
		MyClassRoomActivity room = (MyClassRoomActivity) main.getLocalActivityManager().getCurrentActivity();
		room.findViewById(R.id.ll_exam).performClick();
		TestSupport.waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null, 30000);
		ExamManagerActivity manager = next(room, ExamManagerActivity.class);
		// A non-null adapter on the paper list marks that the list has been filled.
		TestSupport.waitUntil(() -> list(manager).getExpandableListAdapter() != null, 30000);
		return manager;
	}

	private static ExpandableListView list(ExamManagerActivity manager) {
		// The list sits inside whichever tab activity the manager hosts at the moment, so it is
		// looked up again on every call.
		return manager.getLocalActivityManager().getCurrentActivity().findViewById(R.id.el_examList);
	}

	/** The page of the question pager that shows the given answer group. */
	private static View page(QuestionActivity paper, int group) {
		ViewGroup pager = paper.findViewById(R.id.vp_error);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each question page holds every kind of answer group but shows only one, so the first
			// child showing the requested group is returned. If none does, an AssertionError fails
			// the test.
			if (pager.getChildAt(i).findViewById(group).getVisibility() == View.VISIBLE) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page with " + group);
	}

	private static void check(QuestionActivity paper, int group, int option) {
		page(paper, group).findViewById(option).performClick();
	}

	@Test
	public void practiceExamIsDownloadedAnsweredSavedResumedAndScored() {
		ExamManagerActivity manager = examManager();
		assertEquals("会计", text(manager, R.id.tv_filterTitle));
		assertEquals("2014", text(manager, R.id.tv_filterYear));
		ExpandableListView papers = list(manager);
		// There are three groups, and group 0 has one paper. After group 0 is expanded, flat
		// position 0 is its header and position 1 is the paper row clicked below.
		assertEquals(3, papers.getExpandableListAdapter().getGroupCount());
		assertEquals(1, papers.getExpandableListAdapter().getChildrenCount(0));
		papers.expandGroup(0);
		ShadowLooper.idleMainLooper();
		Activity tab = manager.getLocalActivityManager().getCurrentActivity();
		// onNetwork(-1) simulates no connection. Opening a paper that has not been downloaded then
		// only shows a toast.
		onNetwork(-1);
		papers.performItemClick(papers.getChildAt(1), 1, 0);
		assertEquals("您还没下载该套试题", ShadowToast.getTextOfLatestToast());

		onNetwork(ConnectivityManager.TYPE_WIFI);
		// The download control is on group row 0. Completion is polled on the stored paper with
		// uid 501 for user 1001 and subject 71634.
		papers.getChildAt(0).findViewById(R.id.ll_download).performClick();
		ShadowLooper.idleMainLooper();
		TestSupport.startServices();
		ExaminationPaper key = new ExaminationPaper();
		key.setUid(501);
		key.setUserId(1001);
		key.setSubjectId(71634);
		TestSupport.waitUntil(() -> new ExamPaperDao(app()).queryByID(key).isDownloaded(), 30000);

		onNetwork(-1);
		// Offline again, the paper now opens because it has been downloaded.
		papers.performItemClick(papers.getChildAt(1), 1, 0);
		QuestionActivity paper = next(tab, QuestionActivity.class);
		// The title bar doubles as the exam clock and is read after idling the looper for 3000 ms.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertEquals("00:00:02", text(paper, R.id.navbar_title));
		// Question 1 is single choice, answered with option 2. Question 2 is multiple choice,
		// answered with A and C. Backing out through the save button stores the progress and the
		// clock.
		check(paper, R.id.singleradio, R.id.radio_button2);
		paper.findViewById(R.id.rlnext).performClick();
		check(paper, R.id.mradio, R.id.cb_a);
		check(paper, R.id.mradio, R.id.cb_c);
		paper.findViewById(R.id.btnNavBack).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dnext).performClick();
		TestSupport.waitUntil(paper::isFinishing, 30000);
		String saved = text(paper, R.id.navbar_title);

		onNetwork(ConnectivityManager.TYPE_WIFI);
		// Reopening offers to continue. The restored paper must show the saved clock, be at
		// question index 1, and still have C checked.
		papers.performItemClick(papers.getChildAt(1), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_continu).performClick();
		paper = next(tab, QuestionActivity.class);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(saved, text(paper, R.id.navbar_title));
		assertEquals(1, ((ViewPager) paper.findViewById(R.id.vp_error)).getCurrentItem());
		assertTrue(((CompoundButton) page(paper, R.id.mradio).findViewById(R.id.cb_c)).isChecked());
		paper.findViewById(R.id.rlnext).performClick();
		check(paper, R.id.tworadio, R.id.two_a);
		paper.findViewById(R.id.submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dsubmit).performClick();
		TestSupport.waitUntil(paper::isFinishing, 30000);
		ScoreCardActivity card = next(paper, ScoreCardActivity.class);
		// The last server history entry is the one just submitted: paper 501, score 2. The card
		// shows a total of 4, a score of 2 and one wrong answer.
		JSONObject record = (JSONObject) TestSupport.server().histories.get(TestSupport.server().histories.size() - 1);
		assertEquals(501, record.getIntValue("examinationId"));
		assertEquals(2, record.getIntValue("score"));
		assertEquals("4", text(card, R.id.tv_total_score));
		assertEquals("2", text(card, R.id.tv_your_score));
		assertEquals("1", text(card, R.id.tv_error_num));

		card.findViewById(R.id.ll_lookError).performClick();
		// Reviewing errors opens the multiple-choice question with the A C answer, so that is the
		// one marked wrong.
		AnswerRecordActivity review = next(card, AnswerRecordActivity.class);
		assertEquals("多选", text(review, R.id.tv_questionType));
		assertEquals("您的答案：A C", text(review, R.id.tv_youranswer).trim());
		// Child 2 of the card's section list holds the judgement questions. Tapping its first cell
		// opens that question's record, with the answer given through two_a.
		ViewGroup judgements = card.<ViewGroup>findViewById(R.id.ll_customer_addview).getChildAt(2).findViewById(R.id.gd_score_card);
		judgements.getChildAt(0).findViewById(R.id.ll_customer_score).performClick();
		review = next(card, AnswerRecordActivity.class);
		assertTrue(text(review, R.id.tv_questionType).contains("判断"));
		assertEquals("您的答案：对", text(review, R.id.tv_youranswer));
	}

	@Test
	public void examHistoryOpensItsScoreCardAndIsCleared() {
		ExamManagerActivity manager = examManager();
		((RadioButton) manager.findViewById(R.id.radio_button2)).performClick();
		Activity records = manager.getLocalActivityManager().getCurrentActivity();
		ListView list = records.findViewById(R.id.record_learning_lv);
		// Both the adapter count and the laid-out child count must be 1, so the click can target
		// child view 0.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1, 30000);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.ll_right).getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		ScoreCard2Activity card = next(records, ScoreCard2Activity.class);
		// The score card loads asynchronously, and the 00:05:00 used-time text is the signal that
		// it is ready.
		TestSupport.waitUntil(() -> text(card, R.id.tv_use_time).equals("00:05:00"), 30000);
		assertEquals("1", text(card, R.id.tv_your_score));
		assertEquals("1", text(card, R.id.tv_error_num));

		manager.findViewById(R.id.ll_right).performClick();
		// On the clear confirmation, the negative button performs the clear. Afterwards the server
		// list is empty and the clear control is hidden.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitUntil(() -> records.findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 30000);
		assertTrue(TestSupport.server().histories.isEmpty());
		assertEquals(View.INVISIBLE, manager.findViewById(R.id.ll_right).getVisibility());
	}

	@Test
	public void examHistoryClearedOfflineIsDeletedOnTheServerOnceOnline() {
		ExamManagerActivity manager = examManager();
		((RadioButton) manager.findViewById(R.id.radio_button2)).performClick();
		ListView list = manager.getLocalActivityManager().getCurrentActivity().findViewById(R.id.record_learning_lv);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1, 30000);

		onNetwork(-1);
		// Clearing while offline empties the screen but leaves the server's record.
		manager.findViewById(R.id.ll_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, TestSupport.server().histories.size());

		onNetwork(ConnectivityManager.TYPE_WIFI);
		((RadioButton) manager.findViewById(R.id.radio_button1)).performClick();
		((RadioButton) manager.findViewById(R.id.radio_button2)).performClick();
		TestSupport.waitUntil(() -> TestSupport.server().histories.isEmpty(), 30000);
	}

	@Test
	public void collectedQuestionShowsInTheCollection() {
		ExamManagerActivity manager = examManager();
		ExpandableListView papers = list(manager);
		papers.expandGroup(0);
		ShadowLooper.idleMainLooper();
		papers.performItemClick(papers.getChildAt(1), 1, 0);
		QuestionActivity paper = next(manager.getLocalActivityManager().getCurrentActivity(), QuestionActivity.class);
		// Without being downloaded, the paper still opens online. The wait is for the question
		// pager's adapter.
		TestSupport.waitUntil(() -> paper.<ViewPager>findViewById(R.id.vp_error).getAdapter() != null, 30000);
		paper.findViewById(R.id.cb_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		paper.findViewById(R.id.btnNavBack).performClick();

		// A bare ACTION_UP on radio button 3 opens the collection detail screen, while
		// performClick below switches the tab to the collection list instead.
		manager.findViewById(R.id.radio_button3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		CollectQuestionDetailActivity collection = next(manager, CollectQuestionDetailActivity.class);
		assertEquals("单选", text(collection, R.id.tv_questionType));
		assertEquals("(1/1)", text(collection, R.id.tv_current_num));

		((RadioButton) manager.findViewById(R.id.radio_button3)).performClick();
		ListView groups = manager.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_collects);
		assertEquals(View.VISIBLE, groups.getVisibility());
		// Calling getView with a null convertView builds row 0 straight from the adapter, so the
		// check does not depend on the list's layout.
		assertEquals("单选", ((TextView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.tv_type)).getText().toString());
	}

	private static String text(Activity activity, int id) {
		// The id must name a TextView, otherwise the cast throws ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
