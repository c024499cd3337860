/*
 * Writes domain objects through each DAO into the app's database and reads them back, checking
 * which fields survive, what updates and deletes change and what queries return. Before every test
 * signIn() sets user 1001 in GlobalModel; downloads are inserted without a user id yet read back
 * under 1001, so at least that DAO takes the user from there. The helpers build courseware,
 * courses, downloads, questions, answers and messages with fixed ids (exam 1, subject 2, course 3,
 * section 4), so each assertion can compare against literal numbers.
 */
package com.allenex.mainclient.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.allenex.mainclient.AppTest;
import com.allenex.mainclient.domain.*;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.entity.Download;
import com.allenex.mainclient.entity.StudyLog;

/** Round trips through the tables of allenex_tables.sql for the stores the jobs rest on. */
public class DaoRoundTripTest extends AppTest {

	/**
	 * The id of the signed-in user, used both in GlobalModel and as the query key.
	 */
	private static final int USER = 1001;

	private final Subject subject = new Subject(2, 2024, "Accounting", USER, 1, 0, 1);

	@Before
	public void signIn() {
		User user = new User();
		user.setUid(USER);
		GlobalModel.getInstance().setUser(user);
	}

	@Test
	public void downloadsKeepTheirIdsAndProgress() {
		DownLoadDao dao = new DownLoadDao(app());
		CourseWare cw = courseWare(5);
		assertFalse(dao.hasDownload(cw));
		// insert returns the new row id, which is positive on success.
		assertTrue(dao.insert(download(cw)) > 0);
		dao.insert(download(courseWare(6)));
		Download first = dao.findAll(USER).get(0);
		// Ids come back in the order they were set, and a new download starts at 0 percent.
		assertEquals(Arrays.asList(USER, 1, 2, 3, 4, 5, 0), Arrays.asList(first.getUserId(), first.getExamId(),
				first.getSubjectId(), first.getCourseId(), first.getSectionId(), first.getCoursewareId(), first.getPercent()));
		DownloadTask task = new DownloadTask();
		task.setCw(cw);
		task.setPercent(100);
		// The row is found through the task's courseware, and the percent is set from the task.
		dao.updatePerc(task);
		assertEquals(100, dao.getDownLoadByid(cw).getPercent());
		assertTrue(dao.hasDownloadFinish(cw));
		assertEquals(5, dao.getFinishedDownload(USER).get(0).getCoursewareId());
		// Courseware 5 is finished after the update, leaving 6 as the only unfinished download.
		assertEquals(6, dao.getAllUnFinishedDownLoad(USER).get(0).getCoursewareId());
		assertEquals(2, dao.getFinishedDownloadCount(course(), USER));
		assertEquals(1, dao.getUnFinishedDownloadCount(course()));
		dao.deleteById(cw);
		assertNull(dao.getDownLoadByid(cw));
		assertEquals(1, dao.findAll(USER).size());
	}

	@Test
	public void studyLogKeepsTheLastPositionOfItsCourseware() {
		StudyLogDao dao = new StudyLogDao(app());
		StudyLog log = new StudyLog();
		log.setUserId(USER);
		log.setExamId(1);
		log.setSubjectId(2);
		log.setCourseId(3);
		log.setSectionId(4);
		log.setCoursewareId(5);
		log.setLogTime("2024-05-02 09:00:00");
		dao.insert(log);
		assertTrue(dao.exist(log));
		// Each update returns one changed row; mode 0 writes the online position 120 and mode 1
		// the offline position 45, and neither overwrites the other.
		assertEquals(1, dao.update(log, 0, 120));
		assertEquals(1, dao.update(log, 1, 45));
		List<StudyLog> logs = dao.queryByUserId(USER);
		StudyLog read = logs.get(0);
		assertEquals(Arrays.asList(1, 1, 2, 3, 4, 5, 120, 1, 45), Arrays.asList(logs.size(), read.getExamId(),
				read.getSubjectId(), read.getCourseId(), read.getSectionId(), read.getCoursewareId(),
				read.getCurPostion(), read.getIntermodule(), read.getCurPostionOffLine()));
		assertEquals("2024-05-02 09:00:00", read.getLogTime());
		// The jump time in the read-back params is the offline position, 45.
		assertEquals(45L, read.getParams().getLong("jumpTime"));
		// The last studied courseware of course 3 is 5.
		assertEquals(Integer.valueOf(5), dao.getLastStudyCwId(course()).get("cwId"));
		dao.deleteById(read.getUid());
		assertFalse(dao.exist(log));
	}

	@Test
	public void papersKeepTheirGroupsFlagsAndScoreCard() throws Exception {
		Exampaper list = ExaminationPaper.getExamPapersFromJson(new JSONObject("{yearPapers: [{id: 11, name: '2019 paper',"
				+ " examType: 1}], afterClassPapers: [{id: 12, name: 'Chapter 1', examType: 2}], simulatorPapers: [{id: 13,"
				+ " name: 'Mock 1', examType: 3}, {id: 14, name: 'Mock 2', examType: 3}]}"), subject);
		ExamPaperDao papers = new ExamPaperDao(app());
		papers.insert(subject, list);
		// The second insert of the same list does not add rows, so two mock papers are still read
		// back below.
		papers.insert(subject, list);
		Exampaper stored = papers.getExampaper(subject);
		ExaminationPaper paper = stored.getYearPapers().get(0);
		// The paper's name comes back through getSubject.
		assertEquals(Arrays.asList("2019 paper", 1, 12, 2), Arrays.asList(paper.getSubject(), paper.getExamId(),
				stored.getAfterClassPapers().get(0).getUid(), stored.getSimulatorPapers().size()));
		paper.setDownloaded(true);
		papers.update(paper);
		assertTrue(papers.queryByID(list.getYearPapers().get(0)).isDownloaded());
		QuestionDao questions = new QuestionDao(app());
		Question right = question(paper.getUid(), 21, 2, "B");
		Question wrong = question(paper.getUid(), 22, 3, "A,C");
		// Three questions of 5 points each give a paper score of 15; the third has an empty answer
		// and is left unanswered.
		questions.insert(Arrays.asList(right, wrong, question(paper.getUid(), 23, 4, "")));
		right.setAnswerLocal("B");
		// "A" against the real answer "A,C" counts as wrong, while "B" matches exactly.
		wrong.setAnswerLocal("A");
		questions.updateAnswer(right);
		questions.updateAnswer(wrong);
		PaperCardDao card = new PaperCardDao(app());
		// Saves 35 as time used and 2 as the number written, both read back as strings.
		card.doItNextTime(paper, 35, 2);
		Map<String, String> last = card.getLastQUestionIndex(paper);
		assertEquals(Arrays.asList("2", "35"), Arrays.asList(last.get("writenum"), last.get("totaltime")));
		assertFalse(card.isSubmmited(paper));
		// Submitting with 60 replaces the earlier 35 as the total time.
		card.submmit(paper, 60);
		assertTrue(card.isSubmmited(paper));
		Map<String, String> report = card.getReport(paper);
		// One right answer gives 5 points, one right and one wrong give 1 of 2, that is 50%, and
		// the score of 15 is the sum over all three questions.
		assertEquals(Arrays.asList("15", "5", "1", "1", "60", "50%"), Arrays.asList(report.get("qustionscores"),
				report.get("totalpoints"), report.get("rightnum"), report.get("errornum"), report.get("totaltime"),
				report.get("correct")));
		// The record is keyed by choice type, one key for each of the three questions.
		assertEquals("[2, 3, 4]", card.getRecordQuestionsByPaper(paper).keySet().toString());
	}

	@Test
	public void savedAnswersKeepTheirDetails() {
		AnswerDao answers = new AnswerDao(app());
		Answer mine = answer(501, "Depreciation?");
		assertTrue(answers.insert(mine) > 0);
		assertTrue(answers.exist(mine));
		mine.setTitle("Straight-line depreciation?");
		// Inserting an answer whose uid is already stored returns 0 and adds no row.
		assertEquals(0, answers.insert(mine));
		AnswerDetailDao details = new AnswerDetailDao(app());
		assertFalse(details.isSaved(mine));
		AnswerDetail detail = new AnswerDetail();
		Answer reply = answer(601, "Re: depreciation");
		detail.setAnswers(Arrays.asList(reply));
		detail.setQuestion(question(11, 701, 2, "B"));
		// Saving stores the question's title as it is now, so the read-back below shows the
		// changed title.
		assertTrue(details.save(detail, mine) > 0);
		assertTrue(details.isSaved(mine));
		assertTrue(details.exist(reply, 501));
		List<Answer> saved = details.getSavedAnswer(AnswerDetailDao.TYPE_SAVED, subject, 0);
		assertEquals(Arrays.<Object>asList(1, 501, "Straight-line depreciation?"),
				Arrays.<Object>asList(saved.size(), saved.get(0).getUid(), saved.get(0).getTitle()));
		// The reply must carry the question's id 501 as its relation for the delete to find its
		// row.
		reply.setRelationId(501);
		assertEquals(1, details.deleteItemById(reply));
		assertFalse(details.isSaved(mine));
	}

	@Test
	public void messagesReadBackInColumnOrderAndChangeState() {
		MessageDao dao = new MessageDao(app());
		dao.insert(message(801, "Welcome"));
		dao.insert(message(802, "Exam date"));
		Message read = dao.findAll(USER).get(0);
		assertEquals(Arrays.<Object>asList(801, 1, "Body of Welcome", 1700000000000L, 1700000001000L, 2, 3, 0, "Welcome", 4),
				Arrays.<Object>asList(read.getUid(), read.getActive(), read.getContent(), read.getCreateAt(),
						read.getCreateDate(), read.getMajor(), read.getRegular(), read.getState(), read.getTitle(), read.getType()));
		read.setState(1);
		assertEquals(1, dao.updateCourse(read));
		// Only the uid is needed to delete, so a message with a null title is enough.
		dao.deleteByid(message(802, null));
		List<Message> left = dao.findAll(USER);
		assertEquals(1, left.size());
		// The state set before the delete stays on the remaining message.
		assertEquals(1, left.get(0).getState());
	}

	private CourseWare courseWare(int uid) {
		CourseWare cw = new CourseWare();
		cw.setUid(uid);
		cw.setUserId(USER);
		cw.setExamId(1);
		cw.setSubjectId(2);
		cw.setCourseId(3);
		cw.setSectionId(4);
		return cw;
	}

	private Course course() {
		Course course = new Course();
		course.setUid(3);
		course.setExamId(1);
		course.setSubjectId(2);
		return course;
	}

	private Download download(CourseWare cw) {
		Download dl = new Download();
		dl.setExamId(cw.getExamId());
		dl.setSubjectId(cw.getSubjectId());
		dl.setCourseId(cw.getCourseId());
		dl.setSectionId(cw.getSectionId());
		dl.setCoursewareId(cw.getUid());
		return dl;
	}

	/**
	 * The paper's uid is stored as the question's exam id, which is how a question is linked to
	 * its paper.
	 */
	private Question question(int paperUid, int uid, int choiceType, String realAnswer) {
		Question question = new Question();
		question.setUid(uid);
		question.setUserId(USER);
		question.setSubjectId(2);
		question.setExamId(paperUid);
		question.setChoiceType(choiceType);
		question.setRealAnswer(realAnswer);
		question.setScore(5);
		return question;
	}

	private Answer answer(int uid, String title) {
		Answer answer = new Answer();
		answer.setUid(uid);
		answer.setUserid(USER);
		answer.setSubjectId(2);
		answer.setType(AnswerDao.TYPE_MYANSWER);
		answer.setTitle(title);
		return answer;
	}

	private Message message(int uid, String title) {
		Message message = new Message();
		message.setUid(uid);
		message.setActive(1);
		message.setContent("Body of " + title);
		message.setCreateAt(1700000000000L);
		message.setCreateDate(1700000001000L);
		message.setMajor(2);
		message.setRegular(3);
		message.setType(4);
		message.setTitle(title);
		return message;
	}
}
