package com.allenex.mainclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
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

/** Jobs 19-22: teacher Q&A and the update reminders. */
public class AnswerJobsTest extends AppTest {

	@Test
	public void askATeacherAboutAnExamQuestion() {
		TestSupport.logIn("stud01", "pass1234");
		ExaminationPaper paper = new ExaminationPaper();
		paper.setUid(501);
		paper.setSubjectId(71634);
		paper.setExamId(1);
		paper.setExamType(1);
		((MyApplication) app()).setExaminationPaper(paper);
		QuestionActivity exam = Robolectric.buildActivity(QuestionActivity.class,
				new Intent(app(), QuestionActivity.class).putExtra("index", "0").putExtra("useTime", "0").putExtra("tag", 0))
				.setup().get();
		TestSupport.waitUntil(() -> exam.findViewById(R.id.btn_ask) != null, 10000);
		exam.findViewById(R.id.btn_ask).performClick();

		RelativeAnswerActivity_ relative = next(exam, RelativeAnswerActivity_.class);
		ListView related = relative.findViewById(R.id.msList);
		TestSupport.waitUntil(() -> related.getAdapter().getCount() == 2 + 2, 10000);
		relative.findViewById(R.id.originalquestion).performClick();
		QuestionDetailActivity original = next(relative, QuestionDetailActivity.class);
		assertEquals("【单选】", ((TextView) original.findViewById(R.id.tv_questionType)).getText().toString());

		relative.findViewById(R.id.btn_ask).performClick();
		AskActivity_ ask = next(relative, AskActivity_.class);
		((EditText) ask.findViewById(R.id.ask_title)).setText("会计主体的范围");
		((EditText) ask.findViewById(R.id.feedback_edit)).setText("会计主体可以是企业的一个部门吗？");
		ask.findViewById(R.id.btn_submmit).performClick();
		TestSupport.waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null, 10000);
		JSONObject stored = (JSONObject) TestSupport.server().qas.get(TestSupport.server().qas.size() - 1);
		assertEquals(9001, stored.getIntValue("examQuestionId"));

		AnswerDetailActivity detail = next(ask, AnswerDetailActivity.class);
		ListView thread = detail.findViewById(R.id.msList);
		TestSupport.waitUntil(() -> thread.getAdapter() != null && thread.getAdapter().getCount() == 1, 10000);
		detail.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		AnswerManagerActivity_ manager = next(detail, AnswerManagerActivity_.class);
		assertTrue(manager.getLocalActivityManager().getCurrentActivity() instanceof AnswerMyListActivity_);
	}

	private AnswerManagerActivity_ answerManager() {
		TestSupport.logIn("stud01", "pass1234");
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.radio_classroom).performClick();
		ShadowLooper.idleMainLooper();
		Activity classroom = main.getLocalActivityManager().getCurrentActivity();
		classroom.findViewById(R.id.ll_answer).performClick();
		return next(classroom, AnswerManagerActivity_.class);
	}

	/** My questions of the first subject (会计 2014): 78 (locked, newest) and 77 (answered). */
	private AnswerMyListActivity_ myQuestions() {
		AnswerManagerActivity_ manager = answerManager();
		manager.findViewById(R.id.radio_button1).performClick();
		AnswerMyListActivity_ mine = (AnswerMyListActivity_) manager.getLocalActivityManager().getCurrentActivity();
		ListView list = mine.findViewById(R.id.msList);
		try { TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2 + 2, 10000); } catch (AssertionError e) {
			System.out.println("DBG count=" + list.getAdapter().getCount() + " nonet=" + mine.findViewById(R.id.nonet_listening).getVisibility() + " nodata=" + mine.findViewById(R.id.message_nodata).getVisibility() + " title=" + ((TextView) manager.findViewById(R.id.tv_filterTitle)).getText() + " toast=" + ShadowToast.getTextOfLatestToast());
			throw e; }
		return mine;
	}

	private AnswerDetailActivity thread(Activity from, int position) {
		((ListView) from.findViewById(R.id.msList)).performItemClick(null, position, 0);
		AnswerDetailActivity detail = next(from, AnswerDetailActivity.class);
		ListView thread = detail.findViewById(R.id.msList);
		TestSupport.waitUntil(() -> thread.getAdapter() != null, 10000);
		return detail;
	}

	/** Clicks a button of the thread's last entry, where the follow-up, edit and cancel buttons are. */
	private void clickOnLastEntry(AnswerDetailActivity detail, int button) {
		ListView thread = detail.findViewById(R.id.msList);
		thread.getAdapter().getView(thread.getAdapter().getCount() - 1, null, thread).findViewById(button).performClick();
	}

	private AskActivity_ ask(AnswerDetailActivity detail, int button, String content) {
		clickOnLastEntry(detail, button);
		AskActivity_ ask = next(detail, AskActivity_.class);
		((EditText) ask.findViewById(R.id.feedback_edit)).setText(content);
		ask.findViewById(R.id.btn_submmit).performClick();
		TestSupport.waitUntil(ask::isFinishing, 10000);
		return ask;
	}

	@Test
	public void followUpEditAndCancelMyQuestion() {
		AnswerMyListActivity_ mine = myQuestions();
		AnswerDetailActivity detail = thread(mine, 2);
		assertEquals("王老师", ((TextView) ((ListView) detail.findViewById(R.id.msList)).getAdapter().getView(0, null, null)
				.findViewById(R.id.reply_teachername)).getText().toString());

		ask(detail, R.id.btn_ask, "那么分公司算不算会计主体呢？");
		JSONObject followUp = (JSONObject) TestSupport.server().qas.get(TestSupport.server().qas.size() - 1);
		assertEquals(77, followUp.getIntValue("parentId"));

		ask(thread(mine, 2), R.id.btn_alter, "那么子公司算不算会计主体呢？");
		assertEquals("那么子公司算不算会计主体呢？", followUp.getString("content"));

		detail = thread(mine, 2);
		clickOnLastEntry(detail, R.id.btn_cancelalter);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(detail::isFinishing, 10000);
		assertFalse(TestSupport.server().qas.contains(followUp));
	}

	@Test
	public void aLockedQuestionCanBeNeitherEditedNorCancelled() {
		AnswerDetailActivity detail = thread(myQuestions(), 1);
		clickOnLastEntry(detail, R.id.btn_alter);
		assertEquals("老师正在回答您提出的问题。", ShadowToast.getTextOfLatestToast());
		clickOnLastEntry(detail, R.id.btn_cancelalter);
		assertEquals("老师正在回答您提出的问题。", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).peekNextStartedActivity());
	}

	@Test
	public void collectAFeaturedAnswerAndListItOffline() {
		AnswerManagerActivity_ manager = answerManager();
		AnswerChoicenessActivity_ featured = (AnswerChoicenessActivity_) manager.getLocalActivityManager().getCurrentActivity();
		ListView list = featured.findViewById(R.id.msList);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2 + 2, 10000);
		AnswerDetailActivity detail = thread(featured, 2);
		detail.findViewById(R.id.cb_collect).performClick();
		assertTrue(((CheckBox) detail.findViewById(R.id.cb_collect)).isChecked());

		onNetwork(-1);
		manager.findViewById(R.id.radio_button3).performClick();
		ListView favourites = manager.getLocalActivityManager().getCurrentActivity().findViewById(R.id.collect_lv);
		assertEquals(1 + 2, favourites.getAdapter().getCount());
		assertEquals("持续经营假设的意义", ((TextView) favourites.getAdapter().getView(1, null, favourites)
				.findViewById(R.id.reply_item_title_tv)).getText().toString());
	}

	@Test
	public void updateRemindersLeadToTheCourseTheExamQuestionAndTheThread() {
		TestSupport.logIn("stud01", "pass1234");
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.radio_personal).performClick();
		ShadowLooper.idleMainLooper();
		Activity personal = main.getLocalActivityManager().getCurrentActivity();
		personal.findViewById(R.id.updateremind).performClick();
		UpdateRemindActivity remind = next(personal, UpdateRemindActivity.class);

		Activity courses = remind.getLocalActivityManager().getCurrentActivity();
		ListView courseList = courses.findViewById(R.id.courseList);
		try { TestSupport.waitUntil(() -> courseList.getAdapter().getCount() == 2, 10000); } catch (AssertionError e) {
			System.out.println("DBG2 count=" + courseList.getAdapter().getCount() + " " + courses + " nodata=" + courses.findViewById(R.id.message_nodata).getVisibility()+ " net=" + courses.findViewById(R.id.message_net_error).getVisibility() + ShadowToast.getTextOfLatestToast());
			throw e; }
		courseList.performItemClick(null, 0, 0);
		MyCourceDetailActivity course = next(courses, MyCourceDetailActivity.class);

		remind.findViewById(R.id.update_test).performClick();
		Activity questions = remind.getLocalActivityManager().getCurrentActivity();
		ListView questionList = questions.findViewById(R.id.msList);
		TestSupport.waitUntil(() -> questionList.getAdapter().getCount() == 3, 10000);
		questionList.performItemClick(null, 0, 0);
		ExamManagerActivity exam = next(questions, ExamManagerActivity.class);

		remind.findViewById(R.id.update_reply).performClick();
		Activity answered = remind.getLocalActivityManager().getCurrentActivity();
		ListView answeredList = answered.findViewById(R.id.msList);
		TestSupport.waitUntil(() -> answeredList.getAdapter().getCount() == 1, 10000);
		ListView thread = thread(answered, 0).findViewById(R.id.msList);
		assertEquals(1, thread.getAdapter().getCount());
		assertEquals(9, State.find(TestSupport.server().qas, 77).getIntValue("readStatus"));
	}
}
