/*
 * Tests the question-and-answer screens while logged in as stud01. tab logs in and opens a
 * main-screen tab, which runs as an embedded activity; answerManager, myQuestions and thread go
 * one level deeper each, and listOf waits until a ListView's adapter holds an exact row count. Ids
 * such as 77, 78, 501 and 9001 belong to the server's seed data, and results are read back from
 * the server's qas list, whose last element is the newest entry.
 */
package com.allenex.mainclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.allenex.mainclient.AppTest;
import com.allenex.mainclient.TestSupport;
import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.stubserver.State;

/** Questions to teachers, featured Q&A and favourites, update reminders. */
public class AnswerJobsTest extends AppTest {

	/** Logs in and opens the given tab of the main screen. */
	private Activity tab(int radio) {
		// Logs in through the login screen first, so each tab opens with a user in GlobalModel.
		TestSupport.logIn("stud01", "pass1234");
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(radio).performClick();
		// Lets the tab switch finish on the main looper before the embedded activity is read.
		ShadowLooper.idleMainLooper();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private AnswerManagerActivity_ answerManager() {
		Activity classroom = tab(R.id.radio_classroom);
		// The classroom tab's ll_answer entry opens the answer manager.
		classroom.findViewById(R.id.ll_answer).performClick();
		return next(classroom, AnswerManagerActivity_.class);
	}

	private static ListView listOf(Activity activity, int id, int rows) {
		ListView list = activity.findViewById(id);
		// Waits for exactly this count; a list that settles at any other count fails after 30
		// seconds with an AssertionError.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 30000);
		return list;
	}

	/** My questions of the first subject (会计 2014), newest first: 78 (locked) and 77 (answered). */
	private AnswerMyListActivity_ myQuestions() {
		AnswerManagerActivity_ manager = answerManager();
		manager.findViewById(R.id.radio_button1).performClick();
		// radio_button1 puts the "my questions" list into the manager.
		AnswerMyListActivity_ mine = (AnswerMyListActivity_) manager.getLocalActivityManager().getCurrentActivity();
		// With newest first, position 1 holds question 78 and position 2 question 77, as the tests
		// below use them.
		listOf(mine, R.id.msList, 2 + 2);
		return mine;
	}

	private AnswerDetailActivity thread(Activity from, int position) {
		((ListView) from.findViewById(R.id.msList)).performItemClick(null, position, 0);
		AnswerDetailActivity detail = next(from, AnswerDetailActivity.class);
		// Waits only for an adapter, not for a row count.
		TestSupport.waitUntil(() -> ((ListView) detail.findViewById(R.id.msList)).getAdapter() != null, 30000);
		return detail;
	}

	/** Clicks a button of the thread's last entry, which holds the follow-up, edit and cancel buttons. */
	private void clickOnLastEntry(AnswerDetailActivity detail, int button) {
		ListView thread = detail.findViewById(R.id.msList);
		// Builds the last row anew with a null convertView and clicks its button, which runs the
		// handler the adapter gave it.
		thread.getAdapter().getView(thread.getAdapter().getCount() - 1, null, thread).findViewById(button).performClick();
	}

	private void ask(AnswerDetailActivity detail, int button, String content) {
		clickOnLastEntry(detail, button);
		AskActivity_ ask = next(detail, AskActivity_.class);
		((EditText) ask.findViewById(R.id.feedback_edit)).setText(content);
		ask.findViewById(R.id.btn_submmit).performClick();
		// The ask screen finishes once the submit succeeds.
		TestSupport.waitUntil(ask::isFinishing, 30000);
	}

	@Test
	public void askATeacherAboutAnExamQuestion() {
		TestSupport.logIn("stud01", "pass1234");
		ExaminationPaper paper = new ExaminationPaper();
		// Uid 501 and subject 71634 select a seeded paper; its first question, index "0", is
		// question 9001, checked below.
		paper.setUid(501);
		paper.setSubjectId(71634);
		paper.setExamType(1);
		((MyApplication) app()).setExaminationPaper(paper);
		QuestionActivity exam = Robolectric.buildActivity(QuestionActivity.class,
				new Intent(app(), QuestionActivity.class).putExtra("index", "0").putExtra("useTime", "0").putExtra("tag", 0))
				.setup().get();
		// Waits until the ask button exists, since the question view is built after loading.
		TestSupport.waitUntil(() -> exam.findViewById(R.id.btn_ask) != null, 30000);
		exam.findViewById(R.id.btn_ask).performClick();

		RelativeAnswerActivity_ relative = next(exam, RelativeAnswerActivity_.class);
		listOf(relative, R.id.msList, 2 + 2);
		relative.findViewById(R.id.originalquestion).performClick();
		QuestionDetailActivity original = next(relative, QuestionDetailActivity.class);
		// The original question must show its single-choice label.
		assertEquals("【单选】", ((TextView) original.findViewById(R.id.tv_questionType)).getText().toString());

		relative.findViewById(R.id.btn_ask).performClick();
		AskActivity_ ask = next(relative, AskActivity_.class);
		((EditText) ask.findViewById(R.id.ask_title)).setText("会计主体的范围");
		((EditText) ask.findViewById(R.id.feedback_edit)).setText("会计主体可以是企业的一个部门吗？");
		ask.findViewById(R.id.btn_submmit).performClick();
		// Submitting a new question opens its thread instead of only finishing, so the test waits
		// for the started intent.
		TestSupport.waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null, 30000);
		// The newest stored question is the last element of qas.
		JSONObject stored = (JSONObject) TestSupport.server().qas.get(TestSupport.server().qas.size() - 1);
		assertEquals(9001, stored.getIntValue("examQuestionId"));

		AnswerDetailActivity detail = next(ask, AnswerDetailActivity.class);
		// A new thread holds one entry.
		listOf(detail, R.id.msList, 1);
		detail.onBackPressed();
		// Back asks for confirmation; the negative button leads to the answer manager.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		AnswerManagerActivity_ manager = next(detail, AnswerManagerActivity_.class);
		// One row more than the 2 + 2 of "my questions" before asking.
		listOf(manager.getLocalActivityManager().getCurrentActivity(), R.id.msList, 3 + 2);

		exam.findViewById(R.id.btn_ask).performClick();
		// The exam's related list keeps its 2 + 2 rows after the new question.
		listOf(next(exam, RelativeAnswerActivity_.class), R.id.msList, 2 + 2);
	}

	@Test
	public void followUpEditAndCancelMyQuestion() {
		AnswerMyListActivity_ mine = myQuestions();
		AnswerDetailActivity detail = thread(mine, 2);
		ListView thread = detail.findViewById(R.id.msList);
		assertEquals("王老师", ((TextView) thread.getAdapter().getView(0, null, thread).findViewById(R.id.reply_teachername))
				.getText().toString());

		ask(detail, R.id.btn_ask, "那么分公司算不算会计主体呢？");
		JSONObject followUp = (JSONObject) TestSupport.server().qas.get(TestSupport.server().qas.size() - 1);
		// A follow-up is stored with parentId 77, the question it follows.
		assertEquals(77, followUp.getIntValue("parentId"));

		ask(thread(mine, 2), R.id.btn_alter, "那么子公司算不算会计主体呢？");
		// The same stored object now holds the new text, so editing changed that entry rather than
		// adding one.
		assertEquals("那么子公司算不算会计主体呢？", followUp.getString("content"));

		detail = thread(mine, 2);
		clickOnLastEntry(detail, R.id.btn_cancelalter);
		// The positive button confirms the cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(detail::isFinishing, 30000);
		// The cancelled follow-up must be gone from qas.
		assertFalse(TestSupport.server().qas.contains(followUp));

		((ListView) mine.findViewById(R.id.msList)).performItemClick(null, 2, 0);
		// recreate rebuilds the thread as after a configuration change; it must load again and
		// show the same teacher reply.
		AnswerDetailActivity rotated = Robolectric.buildActivity(AnswerDetailActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().recreate().get();
		ListView again = rotated.findViewById(R.id.msList);
		TestSupport.waitUntil(() -> again.getAdapter() != null, 30000);
		assertEquals("王老师", ((TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.reply_teachername))
				.getText().toString());
	}

	@Test
	public void aLockedQuestionCanBeNeitherEditedNorCancelled() {
		AnswerDetailActivity detail = thread(myQuestions(), 1);
		clickOnLastEntry(detail, R.id.btn_alter);
		// A locked question answers both buttons with the same toast and opens no screen;
		// resetting toasts in between makes the second check see a new one.
		assertEquals("老师正在回答您提出的问题。", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		clickOnLastEntry(detail, R.id.btn_cancelalter);
		assertEquals("老师正在回答您提出的问题。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).peekNextStartedActivity());
	}

	@Test
	public void collectAFeaturedAnswerAndListItOffline() {
		AnswerManagerActivity_ manager = answerManager();
		// The featured list is the manager's first embedded activity.
		AnswerChoicenessActivity_ featured = (AnswerChoicenessActivity_) manager.getLocalActivityManager().getCurrentActivity();
		listOf(featured, R.id.msList, 2 + 2);
		AnswerDetailActivity detail = thread(featured, 2);
		detail.findViewById(R.id.cb_collect).performClick();
		assertTrue(((CheckBox) detail.findViewById(R.id.cb_collect)).isChecked());

		// Offline, the favourites must come from local storage.
		onNetwork(-1);
		manager.findViewById(R.id.radio_button3).performClick();
		// One favourite, at position 1.
		ListView favourites = listOf(manager.getLocalActivityManager().getCurrentActivity(), R.id.collect_lv, 1 + 2);
		assertEquals("持续经营假设的意义", ((TextView) favourites.getAdapter().getView(1, null, favourites)
				.findViewById(R.id.reply_item_title_tv)).getText().toString());
	}

	@Test
	public void updateRemindersLeadToTheCourseTheExamQuestionAndTheThread() {
		Activity personal = tab(R.id.radio_personal);
		personal.findViewById(R.id.updateremind).performClick();
		UpdateRemindActivity remind = next(personal, UpdateRemindActivity.class);

		Activity courses = remind.getLocalActivityManager().getCurrentActivity();
		// Two courses; the first opens its detail page.
		listOf(courses, R.id.courseList, 2).performItemClick(null, 0, 0);
		MyCourceDetailActivity course = next(courses, MyCourceDetailActivity.class);
		assertEquals("会计", ((TextView) course.findViewById(R.id.navbar_title)).getText().toString());

		remind.findViewById(R.id.update_test).performClick();
		Activity questions = remind.getLocalActivityManager().getCurrentActivity();
		// Three questions; the third opens the exam manager, whose filter title is set after
		// loading.
		listOf(questions, R.id.msList, 3).performItemClick(null, 2, 0);
		ExamManagerActivity exam = next(questions, ExamManagerActivity.class);
		TestSupport.waitUntil(() -> "经济法".equals(((TextView) exam.findViewById(R.id.tv_filterTitle)).getText().toString()), 30000);

		remind.findViewById(R.id.update_reply).performClick();
		Activity answered = remind.getLocalActivityManager().getCurrentActivity();
		listOf(answered, R.id.msList, 1);
		AnswerDetailActivity thread = thread(answered, 0);
		listOf(thread, R.id.msList, 1);
		// Opening the answered thread sets question 77's readStatus on the server to 9.
		assertEquals(9, State.find(TestSupport.server().qas, 77).getIntValue("readStatus"));
	}
}
