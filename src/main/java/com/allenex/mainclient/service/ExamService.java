/*
 * Links the course tree (exam, subject, course, section, courseware) parsed from server JSON to
 * the user's download records in DownLoadDao and to the task queue of the download runnable kept
 * in GlobalModel. Most methods load the user's download records (all of them, the finished ones or
 * the unfinished ones) and then walk the tree to filter, copy or count coursewares by matching
 * ids. Several methods read the user from GlobalModel.getInstance().getUser() without a null
 * check, so a user must be set before they are called. The JSON helpers at the end hand parsing to
 * the domain classes, and some of them turn empty results into null.
 */
package com.allenex.mainclient.service;

import android.content.Context;
import android.util.Log;

import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.dao.UpdateCourseDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.Exam4Free;
import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.domain.Exampaper;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.Reply;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.UpdateCourse;
import com.allenex.mainclient.domain.UpdateRemind;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.entity.Download;
import com.allenex.mainclient.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 文件名称： ExamService
 * <p/>
 * 文件摘要： 获取考试科目相关信息内容
 */

public class ExamService {

	/**
	 * 获取当前用户可见的课件（未实现，始终返回 null）
	 *
	 * @param course
	 * @param courseWares
	 * @return
	 */
	public List<Exam> getByCoursewareId(List<Exam> course,
                                        List<CourseWare> courseWares) {
		return null;
	}

	/**
	 * json数组解析成exam对象
	 *
	 * @param obj
	 * @return
	 */
	public static List<Exam4Free> Json2Exam(Object obj) {
		// Returns null both for a null argument and when any element fails to parse, so callers
		// cannot tell these cases apart. An empty array gives an empty list, and the elements are
		// parsed in array order.
		List<Exam4Free> exam4FreeList = null;
		if (obj == null) {
			exam4FreeList = null;
			return exam4FreeList;
		}
		try {
			// obj must be an org.json JSONArray; a non-null value of another type fails this cast
			// with a ClassCastException, which is not caught here.
			JSONArray array = (JSONArray) obj;
			exam4FreeList = new ArrayList<Exam4Free>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Exam4Free exam = Exam4Free.creatCource(object);
				exam4FreeList.add(exam);
			}
			return exam4FreeList;
		} catch (JSONException e) {
			// A JSONException from getJSONObject or Exam4Free.creatCource drops the partly built
			// list, and the method falls through to return null.
			Log.e("ExamService", e.getMessage());
		}
		return null;
	}

	/**
	 * Builds a pruned copy of the exam tree that keeps only the subjects, courses, sections and
	 * coursewares that have download records for the latest user. Exams themselves are never
	 * filtered: each input exam yields exactly one output exam, which may have an empty subject
	 * list. A null allExams gives an empty list.
	 */
	public static List<Exam> getExams(Context context, List<Exam> allExams) {
		ArrayList<Exam> mExams = null;
		mExams = new ArrayList<Exam>();

		if (allExams != null) {
			List<Download> mDownloads = null;

			DownLoadDao mDownLoadDao = new DownLoadDao(context);

			// The user comes from UserDao's latest user, not from GlobalModel as in the other
			// methods. With no such user the download list is empty, so every exam comes back with
			// no subjects.
			User latest_user = new UserDao(context).getLatestUser();
			if (latest_user != null) {
				mDownloads = mDownLoadDao.findAll(latest_user.getUid());
			} else {
				mDownloads = new ArrayList<Download>();
			}

			for (int i = 0; i < allExams.size(); i++) {
				Exam tempExam = new Exam();
				Exam meExam = allExams.get(i);

				List<Subject> mSubjects = new ArrayList<Subject>();
				List<Subject> subjects = meExam.getSubject();
				// Each level is matched on its own against the whole download list. A subject
				// passes if any record's subjectId equals its uid, a course if any record's
				// courseId equals its uid, and so on, without checking that the record's parent
				// ids agree. Example: one record with subjectId 3, courseId 7, sectionId 12 and
				// coursewareId 40 keeps subject 3, course 7 inside it, section 12 inside that, and
				// courseware 40.
				for (int j = 0; j < subjects.size(); j++) {
					Subject subject = subjects.get(j);
					List<Course> mCourses = new ArrayList<Course>();
					if (downLoadContainsSubject(mDownloads, subject)) {
						// The copy is added to the list before its fields are filled. This works
						// because the list holds the reference and the setters run later in the
						// same branch.
						Subject tempSubject = new Subject();
						mSubjects.add(tempSubject);

						List<Course> courses = subject.getCourse();
						for (int k = 0; k < courses.size(); k++) {
							Course course = courses.get(k);
							List<Section> msSections = new ArrayList<Section>();
							if (downLoadContainsCource(mDownloads, course)) {
								Course tempCourse = new Course();
								mCourses.add(tempCourse);

								List<Section> sections = course.getSection();
								for (int l = 0; l < sections.size(); l++) {
									Section section = sections.get(l);
									List<CourseWare> mCourseWares = new ArrayList<CourseWare>();
									if (downLoadContainsSection(mDownloads,
											section)) {
										Section tempSection = new Section();
										msSections.add(tempSection);

										ArrayList<CourseWare> courseWares = section.getCourseWare();
										for (int m = 0; m < courseWares.size(); m++) {
											CourseWare courseWare = courseWares
													.get(m);
											if (downloadContainsCourceWare(
													mDownloads, courseWare)) {
												// Coursewares are not copied. The original objects
												// from allExams go into the result, so resetting
												// isChecked to false here also changes the input
												// tree.
												courseWare.isChecked = false;
												mCourseWares.add(courseWare);
											}
										}
										// A section that matched but has none of its coursewares
										// in the downloads still appears, with an empty courseware
										// list. Matched courses and subjects behave the same way.
										tempSection
												.setCourseWare((ArrayList<CourseWare>) mCourseWares);
										tempSection
												.setCourseId(section
														.getCourseId());
										tempSection.setDescription(section
												.getDescription());
										tempSection.setExamId(section
												.getExamId());
										tempSection.setName(section.getName());
										tempSection
												.setOrdering(section.getOrdering());
										tempSection.setSubjectId(section
												.getSubjectId());
										tempSection.setUid(section.getUid());
										tempSection.setUserId(section
												.getUserId());
									}
								}
								tempCourse.setSection(msSections);

								tempCourse.setChapter(course.getChapter());
								tempCourse.setExamId(course.getExamId());
								tempCourse.setName(course.getName());
								tempCourse.setOrdering(course.getOrdering());
								tempCourse.setProgress(course.getProgress());
								tempCourse.setSubjectId(course.getSubjectId());
								tempCourse.setUid(course.getUid());
								tempCourse.setUpdateDate(course.getUpdateDate());
								tempCourse.setCourceCount(course.getCourceCount());
							}
						}
						tempSubject.setCourse(mCourses);
						tempSubject.setExamId(subject.getExamId());
						tempSubject.setName(subject.getName());
						tempSubject.setOrdering(subject.getOrdering());
						tempSubject.setUid(subject.getUid());
						tempSubject.setUserId(subject.getUserId());
						tempSubject.setYear(subject.getYear());
						tempSubject.setTotalCwCount(subject.getTotalCwCount());
					}
				}
				tempExam.setSubject(mSubjects);
				tempExam.setName(meExam.getName());
				tempExam.setOrdering(meExam.getOrdering());
				tempExam.setUid(meExam.getUid());
				tempExam.setUserId(meExam.getUserId());

				mExams.add(tempExam);
			}
		}
		return mExams;
	}

	/**
	 * True when any record's coursewareId equals the courseware's uid. Only the courseware id is
	 * compared, so a record under another section with the same id also matches. An empty list
	 * gives false.
	 */
	private static boolean downloadContainsCourceWare(List<Download> mDownloads, CourseWare courseWare) {
		boolean result = false;
		for(int i = 0; i < mDownloads.size(); i++){
			Download download = mDownloads.get(i);
			if(download.getCoursewareId() == courseWare.getUid()){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Same test as downloadContainsCourceWare. Callers pass the user's full download list here and
	 * the finished or unfinished list to the other helper, which keeps the two roles apart in the
	 * filters below.
	 */
	private static boolean allDownloadContainsCourceWare(List<Download> all, CourseWare courseWare) {
		boolean result = false;
		for(int i = 0; i < all.size(); i++){
			Download download = all.get(i);
			if(download.getCoursewareId() == courseWare.getUid()){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * @param mDownloads
	 * @param section
	 * @return 判断当前用户下载列表中是否包含该章 ，  包含：true， 不包含：false
	 */
	private static boolean downLoadContainsSection(List<Download> mDownloads,
			Section section) {
		// Matches on sectionId alone; the record's course and subject ids are not checked, so a
		// hit only means that some record refers to this section uid.
		boolean result = false;
		for(int i = 0; i < mDownloads.size(); i++){
			Download download = mDownloads.get(i);
			if(download.getSectionId() == section.getUid()){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * @param mDownloads
	 * @param course
	 * @return 判断当前用户下载列表中是否包含该节. 包含：true， 不包含：false
	 */
	private static boolean downLoadContainsCource(List<Download> mDownloads,
			Course course) {
		boolean result = false;
		for(int i = 0; i < mDownloads.size(); i++){
			Download download = mDownloads.get(i);
			if(download.getCourseId() == course.getUid()){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * @param mDownloads
	 * @param subject
	 * @return 判断当前用户下载列表中是否包含该科目  包含：true， 不包含：false
	 */
	private static boolean downLoadContainsSubject(List<Download> mDownloads,
			Subject subject) {
		boolean result = false;
		for(int i = 0; i < mDownloads.size(); i++){
			Download download = mDownloads.get(i);
			if(download.getSubjectId() == subject.getUid()){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 获取节下未完成的下载任务列表
	 * @param context
	 * @param allSections
	 * @return
	 */
	public static ArrayList<Section> getUnFinishedSection(Context context, List<Section> allSections) {
		// A courseware counts as unfinished when it has a record in the user's full download list
		// but none in the finished list. Example: full records for coursewares 40, 41 and 42 plus
		// a finished record for 41 give 40 and 42.
		ArrayList<Section> mSections = new ArrayList<Section>();
		ArrayList<CourseWare> mfinishedCourseWares = new ArrayList<CourseWare>();
		DownLoadDao downLoadDao = new DownLoadDao(context);
		// Both queries read the user from GlobalModel without a null check. They run even when
		// allSections is null or empty, and in that case the method returns an empty list.
		List<Download> all = downLoadDao.findAll(GlobalModel.getInstance().getUser().getUid());
		List<Download> mDownloads = downLoadDao.getFinishedDownload(GlobalModel.getInstance().getUser().getUid());
		if(allSections != null && !allSections.isEmpty()){
			// When the first section has an empty name, only that section is used, and a copy of
			// it is returned even if it has no unfinished coursewares; the rest of the list is
			// ignored. Otherwise only sections with at least one unfinished courseware are
			// returned.
			if(StringUtils.isEmpty(allSections.get(0).getName())){
				Section section = allSections.get(0);
				ArrayList<CourseWare> mCourseWares = section.getCourseWare();
				for(int i = 0; i < mCourseWares.size(); i++){
					CourseWare courseWare = mCourseWares.get(i);
					if(allDownloadContainsCourceWare(all, courseWare)
							&& !downloadContainsCourceWare(mDownloads, courseWare)){
						mfinishedCourseWares.add(courseWare);
					}
				}
				// The copy takes the source section's field values but gets a new courseware list,
				// so the input section's own list is left untouched.
				Section tempSection = new Section();
				tempSection.setCourseWare(mfinishedCourseWares);
				tempSection.setCourseId(section.getCourseId());
				tempSection.setDescription(section.getDescription());
				tempSection.setExamId(section.getExamId());
				tempSection.setName(section.getName());
				tempSection.setOrdering(section.getOrdering());
				tempSection.setSubjectId(section.getSubjectId());
				tempSection.setUid(section.getUid());
				tempSection.setUserId(section.getUserId());
				mSections.add(tempSection);
				return mSections;
			}
			for(int i = 0; i < allSections.size(); i++){
				// flag records whether any courseware passed, so a section with no unfinished work
				// is left out rather than returned with an empty list.
				boolean flag = false;
				Section section = allSections.get(i);
				ArrayList<CourseWare> mfinishedCourseWares1 = new ArrayList<CourseWare>();
				ArrayList<CourseWare> mcCourseWares = section.getCourseWare();
				for(int j = 0; j < mcCourseWares.size(); j++){
					CourseWare courseWare = mcCourseWares.get(j);
					if(allDownloadContainsCourceWare(all, courseWare)
							&& !downloadContainsCourceWare(mDownloads, courseWare)){
						mfinishedCourseWares1.add(courseWare);
						flag = true;
					}
				}
				if(flag){
					Section tempSection = new Section();
					tempSection.setCourseWare(mfinishedCourseWares1);
					tempSection.setCourseId(section.getCourseId());
					tempSection.setDescription(section.getDescription());
					tempSection.setExamId(section.getExamId());
					tempSection.setName(section.getName());
					tempSection.setOrdering(section.getOrdering());
					tempSection.setSubjectId(section.getSubjectId());
					tempSection.setUid(section.getUid());
					tempSection.setUserId(section.getUserId());
					mSections.add(tempSection);
				}
			}
		}
		return mSections;
	}

	/**
	 * 获取所有未完成异步下载任务
	 * @param context
	 * @param allSubjects
	 * @return
	 */
	public static ArrayList<CourseWare> getAllUnFinishedSection(Context context, List<Subject> allSubjects) {
		// Calls getUnFinishedSection once per course, so both download queries run again for every
		// course. The result is one flat list of unfinished coursewares in subject, course and
		// section order. A null subject list gives an empty result.
		ArrayList<CourseWare> mCws = new ArrayList<CourseWare>();
		if(allSubjects != null){
			for(Subject mSubject : allSubjects){
				List<Course> mCourses = mSubject.getCourse();
				for(Course mCourse : mCourses){
					ArrayList<Section> mUnFinishedSections = getUnFinishedSection(context, mCourse.getSection());
					for(Section mSection : mUnFinishedSections){
						ArrayList<CourseWare> courseWares = mSection.getCourseWare();
						mCws.addAll(courseWares);
					}
				}
			}
		}
		return mCws;
	}
	
	/**
	 * 获取所有未完成异步下载任务 4mobile端
	 * @param context
	 * @param allSections
	 * @return
	 */
	public static ArrayList<CourseWare> getAllUnFinishedSection4Phone(Context context, List<Section> allSections) {
		// Flattens the result of getUnFinishedSection for a single section list. The
		// empty-first-name case applies here too, so in that case only the first section's
		// coursewares are returned.
		ArrayList<CourseWare> mCws = new ArrayList<CourseWare>();
		ArrayList<Section> unFinishedSection = getUnFinishedSection(context, allSections);
		for(Section mSection : unFinishedSection){
			ArrayList<CourseWare> courseWares = mSection.getCourseWare();
			mCws.addAll(courseWares);
		}
		return mCws;
	}

	
	/**
	 * Mirrors getUnFinishedSection with the opposite test: a courseware is kept when it has a
	 * record in both the full list and the finished list. Example: full records for 40, 41 and 42
	 * plus a finished record for 41 give only 41. The empty-first-name case and the skipping of
	 * sections with no hits work the same way.
	 */
	public static ArrayList<Section> getFinishedSection(Context context, List<Section> allSections) {
		ArrayList<Section> mSections = new ArrayList<Section>();
		ArrayList<CourseWare> mfinishedCourseWares = new ArrayList<CourseWare>();
		DownLoadDao downLoadDao = new DownLoadDao(context);
		List<Download> all = downLoadDao.findAll(GlobalModel.getInstance().getUser().getUid());
		List<Download> mDownloads = downLoadDao.getFinishedDownload(GlobalModel.getInstance().getUser().getUid());
		if(allSections != null && !allSections.isEmpty()){
			//非手机版
			if(StringUtils.isEmpty(allSections.get(0).getName())){
				Section section = allSections.get(0);
				ArrayList<CourseWare> mCourseWares = section.getCourseWare();
				for(int i = 0; i < mCourseWares.size(); i++){
					CourseWare courseWare = mCourseWares.get(i);
					if(allDownloadContainsCourceWare(all, courseWare) && downloadContainsCourceWare(mDownloads, courseWare)){
						mfinishedCourseWares.add(courseWare);
					}
				}
				Section tempSection = new Section();
				tempSection.setCourseWare(mfinishedCourseWares);
				tempSection.setCourseId(section.getCourseId());
				tempSection.setDescription(section.getDescription());
				tempSection.setExamId(section.getExamId());
				tempSection.setName(section.getName());
				tempSection.setOrdering(section.getOrdering());
				tempSection.setSubjectId(section.getSubjectId());
				tempSection.setUid(section.getUid());
				tempSection.setUserId(section.getUserId());
				mSections.add(tempSection);
				return mSections;
			}
			for(int i = 0; i < allSections.size(); i++){
				boolean flag = false;
				Section section = allSections.get(i);
				ArrayList<CourseWare> mfinishedCourseWares1 = new ArrayList<CourseWare>();
				ArrayList<CourseWare> mcCourseWares = section.getCourseWare();
				for(int j = 0; j < mcCourseWares.size(); j++){
					CourseWare courseWare = mcCourseWares.get(j);
					if(allDownloadContainsCourceWare(all, courseWare) && downloadContainsCourceWare(mDownloads, courseWare)){
						mfinishedCourseWares1.add(courseWare);
						flag = true;
					}
				}
				if(flag){
					Section tempSection = new Section();
					tempSection.setCourseWare(mfinishedCourseWares1);
					tempSection.setCourseId(section.getCourseId());
					tempSection.setDescription(section.getDescription());
					tempSection.setExamId(section.getExamId());
					tempSection.setName(section.getName());
					tempSection.setOrdering(section.getOrdering());
					tempSection.setSubjectId(section.getSubjectId());
					tempSection.setUid(section.getUid());
					tempSection.setUserId(section.getUserId());
					mSections.add(tempSection);
				}
			}
		}
		return mSections;
	}
	
	/**
	 * 返回所有异步下载任务数量 4mobile
	 * @param context
	 * @return
	 */
	public static int getAllDownLoadNum(Context context) {
		// Counts the GlobalModel user's download records, not coursewares in any tree.
		DownLoadDao downLoadDao = new DownLoadDao(context);
		List<Download> mDownloads = downLoadDao.findAll(GlobalModel.getInstance().getUser().getUid());
		return mDownloads.size();
	}
	/**
	 * 返回所有异步下载任务数量
	 * @param context
	 * @param subject
	 * @return
	 */
	public static int getAllDownLoadNum4Phone(Context context, Subject subject) {
		// Counts every courseware under the subject, whether or not it was ever downloaded. The
		// inner loop adds one per element, so size ends up as the sum of the courseware list
		// sizes. Example: sections with 3 and 4 coursewares give 7.
		int size = 0;
		List<Course> course = subject.getCourse();
		for(int i = 0; i < course.size(); i++){
			Course mCourse = course.get(i);
			List<Section> sections = mCourse.getSection();
			for(int j = 0; j < sections.size(); j++){
				Section mSection = sections.get(j);
				ArrayList<CourseWare> courseWares = mSection.getCourseWare();
				for(int k = 0; k < courseWares.size(); k++){
					size ++;
				}
			}
		}
		return size;
	}
	
	/**
	 * 返回所有正在下载的数量 4mobile
	 * @param context
	 * @return
	 */
	public static int getAllUnfinishedDownLoadNum(Context context) {
		DownLoadDao downLoadDao = new DownLoadDao(context);
		List<Download> mAllDownloads = downLoadDao.findAll(GlobalModel.getInstance().getUser().getUid());
		List<Download> mDownloads = downLoadDao.getFinishedDownload(GlobalModel.getInstance().getUser().getUid());
		// The unfinished count is derived as all records minus finished records. Example: 10
		// records with 4 finished give 6. The result is meaningful only when the finished list is
		// a subset of the full list for the same uid.
		return mAllDownloads.size() - mDownloads.size();
	}
	
	/**
	 * 返回所有完成的异步下载任务数量
	 * @param context
	 * @param subject
	 * @return
	 */
	public static int getAllfinishedDownLoadNum4Phone(Context context, Subject subject) {
		// Counts coursewares, not records. A course must share a courseId with some finished
		// record, then one of its sections a sectionId, then a courseware a coursewareId, and each
		// test runs on its own against the same list.
		int size = 0;
		List<Course> courses = subject.getCourse();
		DownLoadDao downLoadDao = new DownLoadDao(context);
		List<Download> mDownloads = downLoadDao.getFinishedDownload(GlobalModel.getInstance().getUser().getUid());
		for(int i = 0; i < courses.size(); i++){
			Course course = courses.get(i);
			if(downLoadContainsCource(mDownloads, course)){
				List<Section> sections = course.getSection();
				for(int j = 0; j < sections.size(); j++){
					Section section = sections.get(j);
					if(downLoadContainsSection(mDownloads, section)){
						ArrayList<CourseWare> courseWares = section.getCourseWare();
						for(int k = 0; k < courseWares.size(); k++){
							CourseWare courseWare = courseWares.get(k);
							if(downloadContainsCourceWare(mDownloads, courseWare)){
								size++;
							}
						}
					}
				}
			}
		}
		
		return size;
	}
	
	/**
	 * 返回所有正在异步下载任务数量 4mobile
	 * @param context
	 * @param subject
	 * @return
	 */
	public static int getAllUnfinishedDownLoadNum4Phone(Context context, Subject subject) {
		
		int size = 0;
		DownLoadDao downLoadDao = new DownLoadDao(context);
		// Same walk as getAllfinishedDownLoadNum4Phone, but it runs against the unfinished records
		// returned by getAllUnFinishedDownLoad.
		ArrayList<Download> mDownloads = downLoadDao.getAllUnFinishedDownLoad(GlobalModel.getInstance().getUser().getUid());
		
		List<Course> courses = subject.getCourse();
		for(int i = 0; i < courses.size(); i++){
			Course course = courses.get(i);
			if(downLoadContainsCource(mDownloads, course)){
				List<Section> sections = course.getSection();
				for(int j = 0; j < sections.size(); j++){
					Section section = sections.get(j);
					if(downLoadContainsSection(mDownloads, section)){
						ArrayList<CourseWare> courseWares = section.getCourseWare();
						for(int k = 0; k < courseWares.size(); k++){
							CourseWare courseWare = courseWares.get(k);
							if(downloadContainsCourceWare(mDownloads, courseWare)){
								size++;
							}
						}
					}
				}
			}
		}
		
		return size;
	}

	/**
	 * 返回已完成下载异步下载任务数量 4mobile
	 * @param context
	 * @return
	 */
	public static int getAllFinishedDownLoadNum(Context context) {
		DownLoadDao downLoadDao = new DownLoadDao(context);
		// Counts the finished download records of the GlobalModel user, over all subjects.
		List<Download> mDownloads = downLoadDao.getFinishedDownload(GlobalModel.getInstance().getUser().getUid());
		return mDownloads.size();
	}

	public static int getCourceTotalNum(Course course) {
		return 0;
	}

	/**
	 * True when every courseware in allSections has a record that matches all five of its ids in
	 * the user's full download list. Returns false when no GlobalModel user is set. Sections
	 * without coursewares, or an empty list, give 0 == 0 and so true; allSections must not be
	 * null.
	 */
	public static boolean isAllDownload(Context context, List<Section> allSections) {
		boolean result = false;
		DownLoadDao downLoadDao = new DownLoadDao(context);
		User user = GlobalModel.getInstance().getUser();
		if(user != null){
			List<Download> mDownloads = downLoadDao.findAll(user.getUid());
			//异步下载章下的课件数量
			int i = 0;
			//课件总数量
			int j = 0;
			for(Section section : allSections){
				ArrayList<CourseWare> courseWares = section.getCourseWare();
				for(CourseWare courseWare : courseWares){
					if(downLoadContainsCw(mDownloads, courseWare)){
						i++;
					}
					j++;
				}
			}
			// Example: 5 coursewares with 5 matches give true, while 5 coursewares with 4 matches
			// give false.
			if(i == j){
				result = true;
			}
			return result;
		}
		return result;
	}

	private static boolean downLoadContainsCw(List<Download> mDownloads,
			CourseWare courseWare) {
		boolean result = false;
		for(Download download : mDownloads){
			// Unlike the single-id helpers above, a record must agree on the exam, subject,
			// course, section and courseware ids at once, so a courseware id reused in another
			// section does not match.
			if(download.getExamId() == courseWare.getExamId() && 
					download.getSubjectId() == courseWare.getSubjectId() &&
					download.getCourseId() == courseWare.getCourseId() &&
					download.getSectionId() == courseWare.getSectionId() &&
					download.getCoursewareId() == courseWare.getUid()){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 获取章下的下载任务列表
	 * @param allSections
	 * @return
	 */
	public static List<DownloadTask> getCourceDownLoadTasks(List<Section> allSections) {
		// Reads the running task and the waiting queue from the download runnable held by
		// GlobalModel. Iterating a LinkedBlockingQueue gives a weakly consistent view, so tasks
		// that the download thread adds or takes during the loop may or may not be seen.
		DownloadTask tasking = GlobalModel.getInstance().getDownloadRunable().getTask();
		LinkedBlockingQueue<DownloadTask> tasks = GlobalModel.getInstance().getDownloadRunable().getTasks();
		List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
		// The result is ordered by section, then courseware, then queue position. A task is added
		// once for each courseware whose key equals its UId, so a repeated courseware adds the
		// same task again.
		for(Section section : allSections){
			ArrayList<CourseWare> wares = section.getCourseWare();
			for(CourseWare courseWare : wares){
				for(DownloadTask task : tasks){
					if(TaskEqualsCourceWare(courseWare, task)){
						downloadTasks.add(task);
					}
				}
			}
		}
		// 当前正在执行的任务，下载状态为 0 时一并返回
		if(tasking != null && tasking.getDownloadState() == 0){
			// The running task is appended last, without being matched against the sections'
			// coursewares.
			downloadTasks.add(tasking);
		}
		return downloadTasks;
	}
	
	/**
	 * 判断任务是否等于课件对象
	 * @param ware
	 * @param task
	 * @return
	 */
	private static boolean TaskEqualsCourceWare(CourseWare ware, DownloadTask task) {
		// Builds the key userId_examId_subjectId_courseId_sectionId_uid and compares it with the
		// task's UId as an exact string. Example: user 5, exam 1, subject 3, course 7, section 12
		// and courseware 40 give 5_1_3_7_12_40.
		String tempUid = new StringBuilder().append(ware.getUserId()).append("_")
				.append(ware.getExamId()).append("_")
				.append(ware.getSubjectId()).append("_")
				.append(ware.getCourseId()).append("_")
				.append(ware.getSectionId()).append("_")
				.append(ware.getUid()).toString();
		return tempUid.equals(task.getUId());
	}


	/**
	 * Writes the reminder's update courses through UpdateCourseDao. A null reminder, a null list
	 * or an empty list writes nothing.
	 */
	public static void insertUpdateRemind(Context context, UpdateRemind updateRemind) {
		UpdateCourseDao updateCourseDao = new UpdateCourseDao(context);
		
		if(updateRemind != null && updateRemind.getUpdateCourses() != null && !updateRemind.getUpdateCourses().isEmpty()){
			updateCourseDao.insert(updateRemind.getUpdateCourses());
		}
	}

	/**
	 * Needs both a non-null "course" entry and a non-null "exam" entry, and returns null
	 * otherwise. The subject passed to Course.getCourseByJsonObject is a stub that carries only
	 * the subject id from updateCourse and the exam's "id". getInt throws JSONException when that
	 * id is missing or not a number.
	 */
	public static Course getCourse(JSONObject jsonObject,
			UpdateCourse updateCourse) throws JSONException {
		if(jsonObject.has("course") && !jsonObject.isNull("course")){
			JSONObject courseJson = jsonObject.getJSONObject("course");
			Subject subject = new Subject();
			if(jsonObject.has("exam") && !jsonObject.isNull("exam")){
				JSONObject examJson = jsonObject.getJSONObject("exam");
				int examId = examJson.getInt("id");
				subject.setUid(updateCourse.getSubject_id());
				subject.setExamId(examId);
				return Course.getCourseByJsonObject(courseJson, subject);
			}
		}
		return null;
	}

	
	/**
	 * json返回所有科目 及其下所有课件（包括章节、节）
	 * @param resultJson
	 * @return
	 * @throws JSONException 
	 */
	public static ArrayList<Exam> getAllSubjects(JSONObject resultJson) throws JSONException {
		// Parsing of the whole tree is left to Exam.getExamsByJson, and its list is returned
		// unchanged.
		ArrayList<Exam> examsByJson = Exam.getExamsByJson(resultJson);
		return examsByJson;
	}

	/**
	 * <p>
	 * 功能说明：根据传入的json解析出答疑列表
	 */
	public static List<Reply> getRepliesByJson(JSONObject json)throws JSONException {
		
		// Parsing is left to Reply.getReplysByJson, and its result is returned unchanged.
		List<Reply> replys = Reply.getReplysByJson(json);

		return replys;
	}
	
	/**
	 * <p>
	 * 功能说明：获取结构里面所有的免费答疑 
	 */
	public static List<Reply> getFreeReplies(List<Reply> replys)throws JSONException {
		// Keeps the replies whose mobileShow value is exactly 1, in their original order. An empty
		// list gives an empty list.
		List<Reply> freeReplyList = new ArrayList<Reply>();
		for(int i = 0; i < replys.size(); i++){
			Reply reply = replys.get(i);
			if(reply.getMobileShow() == 1){
				freeReplyList.add(reply);
			}
		}
		return freeReplyList;
	}

	/**
	 * <p>
	 * @param context
	 * @param uid 
	 * @return
	 * <p>
	 * <p>参数 uid 当前登陆用户的id
	 * 功能说明：判断该用户是否没有未完成的下载
	 */
	public static boolean isDownloadEmpty(Context context, int uid) {
		// Asks the DAO for this uid's unfinished records; true means none are pending.
		DownLoadDao mDao = new DownLoadDao(context);
		ArrayList<Download> mDownloads = mDao.getAllUnFinishedDownLoad(uid);
		return mDownloads.isEmpty();
	}

	/**
	 * Returns false for a null course, so null does not count as having no pending downloads.
	 * Otherwise it is true only when the DAO's unfinished count for the course is 0.
	 */
	public static boolean isDownloadEmpty(Context context, Course course) {
		boolean result = false;
		if(course != null){
			DownLoadDao mDao = new DownLoadDao(context);
			int count = mDao.getUnFinishedDownloadCount(course);
			if(count == 0){
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Finds the course whose subject uid equals updateCourse's subject id and whose own uid equals
	 * updateCourse's uid. Before returning, it writes into the course the subject's position in
	 * allSbujects and the course's position within its subject, which changes the object inside
	 * the list. Example: the third subject's second course gets group 2 and child 1. Null inputs
	 * or no match give null.
	 */
	public static Course getCourseFromSubjects(List<Subject> allSbujects,
			UpdateCourse updateCourse) {
		if(allSbujects == null || updateCourse == null){
			return null;
		}
		for(Subject subject : allSbujects){
			if(subject.getUid() == updateCourse.getSubject_id()){
				List<Course> courses = subject.getCourse();
				for(Course course : courses){
					if(course.getUid() == updateCourse.getUid()){
						// indexOf compares with equals, so if an earlier element is equal, the
						// stored index is that earlier position.
						course.setGroupIndex(allSbujects.indexOf(subject));
						course.setChildIndex(courses.indexOf(course));
						return course;
					}
				}
			}
		}
		return null;
	}

	
	/**
	 * 请求json数据转换成Subject对象 4 考试页面
	 * @param exampaperJson
	 * @return
	 * @throws JSONException
	 */
	public static List<Subject> getSubjectsFromJson(JSONObject exampaperJson, Context context) throws JSONException {
		ArrayList<Subject> subjects = null;
		if(exampaperJson == null){
			return null;
		}
		// Returns null both for null input and for an empty parse result, so callers must check
		// for null rather than for an empty list.
		subjects = Subject.getSubjectsByJsonObject4ExamPaper(exampaperJson, context);
		if(subjects.isEmpty()){
			subjects = null;
		}
		return subjects;
	}
	
	/**
	 * 请求json数据转试卷List
	 * @param exampaperJson
	 * @param subject
	 * @return
	 * @throws JSONException
	 */
	public static Exampaper getExamPapersFromJson(JSONObject exampaperJson, Subject subject)
			throws JSONException {
		Exampaper exampaper = null;
		if(exampaperJson == null){
			return null;
		}
		// No emptiness check is made here; the result of ExaminationPaper.getExamPapersFromJson is
		// returned as is, including null.
		exampaper = ExaminationPaper.getExamPapersFromJson(exampaperJson, subject);
		if(exampaper == null){
			exampaper = null;
		}
		return exampaper;
	}

	/**
	 * ExaminationPaper转换为Question对象
	 * 
	 * @param exampaperJson
	 * @param examinationPaper
	 * @return
	 * @throws JSONException
	 */
	public static List<Question> getExamPaperDetailJson(JSONObject exampaperJson, ExaminationPaper examinationPaper) throws JSONException {
		List<Question> questions = null;
		if(exampaperJson == null){
			return null;
		}
		// Null JSON and an empty question list both give null.
		questions = Question.getQuestionsFromJson(exampaperJson, examinationPaper);
		if(questions.isEmpty()){
			questions = null;
		}
		return questions;
	}
	
	/**
	 * Works like the two-argument overload but passes answersMap through to
	 * Question.getQuestionsFromJson; an empty result again becomes null.
	 */
	public static List<Question> getExamPaperDetailJson(JSONObject exampaperJson, ExaminationPaper examinationPaper, Map<String, String> answersMap) throws JSONException {
		List<Question> questions = null;
		if(exampaperJson == null){
			return null;
		}
		questions = Question.getQuestionsFromJson(exampaperJson, examinationPaper, answersMap);
		if(questions.isEmpty()){
			questions = null;
		}
		return questions;
	}
	
	/**
	 * Builds the questions from an existing list through Question.getQuestionsFromList instead of
	 * from JSON; an empty result becomes null.
	 */
	public static List<Question> getExamPaperDetailList(List<Question> qlist, ExaminationPaper examinationPaper, Map<String, String> answersMap) throws JSONException {
		List<Question> questions = Question.getQuestionsFromList(qlist, examinationPaper, answersMap);
		if(questions.isEmpty()){
			questions = null;
		}
		return questions;
	}
	
	

}
