package com.allenex.stubserver;

import static com.allenex.stubserver.Server.json;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenex.stubserver.Server.Request;

/**
 * Courses, home page and daily exercise of the stand-in for the app's backend server (which can't
 * be had): the course tree, course updates, free lessons, QR knowledge points.
 */
class Courses {
	static final long RECENT = 30 * 86400000L;

	static void routes() {
		Server.route(Server.MEMBER, "/api/getCourseList.html", Courses::courseList);
		Server.route(Server.MEMBER, "/api/allCourseWareByCourseId.html", Courses::courseById);
		Server.route(Server.MEMBER, "/api/updateMsgs.html", Courses::updates);
		Server.route(Server.MEMBER, "/api/countDownload.html", Courses::countDownload);
		Server.route(Server.MEMBER, "/api/getMobileFreeCourseWare.html", Courses::free);
		Server.route(Server.MEMBER, "/api/qrCodeCourse.html", Courses::qrCode);
		Server.route(Server.MEMBER, "/api/firstPageTwo.html", Courses::home);
		Server.route(Server.MEMBER, "/api/everydayExcercise.html",
				request -> json("result", 1, "data", exercises(request.getInt("subjectId", 0), date(request))));
	}

	private static JSONObject without(JSONObject object, String key) {
		JSONObject copy = new JSONObject(true);
		copy.putAll(object);
		copy.remove(key);
		return copy;
	}

	/** Exams, subjects and the given user's courses; with no user, exams and subjects only. */
	static JSONArray tree(JSONObject user) {
		JSONArray data = new JSONArray();
		for (Object exam : Server.state().exams) {
			JSONArray subjects = new JSONArray();
			for (Object subject : State.list(exam, "mobileSubjectList")) {
				JSONObject copy = without((JSONObject) subject, "mobileCourseList");
				if (user != null) {
					JSONArray courses = new JSONArray();
					for (Object course : State.list(subject, "mobileCourseList")) {
						if (Server.state().owns(user, (JSONObject) course)) {
							courses.add(course);
						}
					}
					if (courses.isEmpty()) {
						continue;
					}
					copy.put("mobileCourseList", courses);
				}
				subjects.add(copy);
			}
			if (!subjects.isEmpty()) {
				JSONObject copy = without((JSONObject) exam, "mobileSubjectList");
				copy.put("mobileSubjectList", subjects);
				data.add(copy);
			}
		}
		return data;
	}

	static Object courseList(Request request) {
		JSONObject user = Accounts.user(request);
		boolean valid;
		if (request.get("key") != null) {
			long t = -1;
			try {
				t = Long.parseLong(request.get("t"));
			} catch (RuntimeException e) {
			}
			valid = user != null && (t == 0 || t == user.getLongValue("t"))
					&& Server.md5(user.getIntValue("id") + Accounts.SALT + t).equalsIgnoreCase(request.get("key"));
		} else {
			valid = Accounts.tokenValid(user, request.get("accessToken"));
		}
		if (!valid) {
			return json("resultCode", 2, "verify_result", Accounts.verify(false, "登录已超时，请重新登录"));
		}
		return json("resultCode", 1, "verify_result", Accounts.verify(true, ""), "data", tree(user));
	}

	static Object courseById(Request request) {
		JSONObject course = Server.state().course(request.getInt("courseId", 0));
		if (course == null) {
			return json("result", 0);
		}
		JSONObject exam = Server.state().parent(Server.state().parent(course));
		return json("result", 1, "exam", json("id", exam.get("id"), "name", exam.get("name")), "course", course);
	}

	static long updateTime(JSONObject course) {
		return LocalDateTime.parse(course.getString("updateTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** The user's courses updated in the last 30 days. */
	static Object updates(Request request) {
		JSONObject user = Accounts.user(request);
		JSONArray list = new JSONArray();
		for (JSONObject course : Server.state().catalogue(2)) {
			if (Server.state().owns(user, course) && Server.now() - updateTime(course) < RECENT) {
				JSONObject subject = Server.state().parent(course);
				list.add(json("id", course.get("id"), "name", course.get("name"), "progressSuggested", course.get("progressSuggested"),
						"subjectId", subject.get("id"), "subjectName", subject.get("name"), "subjectYear", subject.get("year"),
						"updateTime", updateTime(course)));
			}
		}
		return json("result", user == null ? 0 : 1, "course", list);
	}

	static Object countDownload(Request request) {
		int courseWareId = request.getInt("courseWareId", 0);
		if (Server.state().courseWare(courseWareId) == null) {
			return json("result", 0);
		}
		Server.state().downloadCounts.merge(courseWareId, 1, Integer::sum);
		return json("result", 1);
	}

	static JSONArray freeCourseWares(int subjectId) {
		JSONArray list = new JSONArray();
		for (Object courseWare : Server.state().freeCourseWares) {
			if (((JSONObject) courseWare).getIntValue("subjectId") == subjectId) {
				list.add(courseWare);
			}
		}
		return list;
	}

	static Object free(Request request) {
		JSONArray exams = new JSONArray();
		for (Object exam : tree(null)) {
			JSONArray subjects = new JSONArray();
			for (Object subject : State.list(exam, "mobileSubjectList")) {
				JSONArray courseWares = freeCourseWares(((JSONObject) subject).getIntValue("id"));
				if (!courseWares.isEmpty()) {
					((JSONObject) subject).put("mobileCourseWareList", courseWares);
					subjects.add(subject);
				}
			}
			if (!subjects.isEmpty()) {
				((JSONObject) exam).put("mobileSubjectList", subjects);
				exams.add(exam);
			}
		}
		return exams;
	}

	static Object qrCode(Request request) {
		State state = Server.state();
		JSONObject point = State.find(state.qrCodes, request.getInt("id", 0));
		if (point == null || State.list(point, "courseWares").isEmpty()) {
			return json("mobileCourseWare", new JSONArray(), "progressSuggested",
					point == null ? "未找到该知识点" : point.getString("progressSuggested"));
		}
		JSONObject user = Accounts.user(request);
		JSONArray items = new JSONArray();
		for (Object reference : State.list(point, "courseWares")) {
			JSONObject courseWare = state.courseWare(((JSONObject) reference).getIntValue("id"));
			JSONObject course = state.parent(state.parent(courseWare));
			items.add(json("id", courseWare.get("id"), "name", courseWare.get("name"), "url", courseWare.get("url"),
					"beginSec", ((JSONObject) reference).getLongValue("beginSec"),
					"mobileCourse", json("id", course == null ? 0 : course.get("id"), "name", course == null ? "" : course.get("name"),
							"haveBuy", state.owns(user, course))));
		}
		return json("qrCoedFree", point.getBooleanValue("qrCoedFree"), "subjectId", point.get("subjectId"),
				"prompt", point.get("prompt"), "mobileCourseWare", items);
	}

	static LocalDate date(Request request) {
		try {
			return LocalDate.parse(request.get("date"));
		} catch (RuntimeException e) {
			return LocalDate.now();
		}
	}

	static JSONArray exercises(int subjectId, LocalDate date) {
		JSONArray list = new JSONArray();
		for (Object exercise : Server.state().exercises) {
			if (((JSONObject) exercise).getIntValue("subjectId") == subjectId
					&& date.toString().equals(((JSONObject) exercise).getString("date"))) {
				list.add(exercise);
			}
		}
		return list;
	}

	/** Home page of a subject: exam countdown, the day's exercise, free lessons, featured book Q&A. */
	static Object home(Request request) {
		int subjectId = request.getInt("subjectId", 0);
		JSONObject subject = Server.state().subject(subjectId);
		if (subject == null) {
			return json("result", 0);
		}
		LocalDate date = date(request);
		long leftDays = subject.getString("examDate") == null ? -1
				: ChronoUnit.DAYS.between(date, LocalDate.parse(subject.getString("examDate")));
		List<JSONObject> essence = Answers.roots(qa -> qa.getBooleanValue("book") && qa.getIntValue("subjectId") == subjectId);
		return json("result", 1, "examLeftDays", Math.max(leftDays, 0),
				"leftDay", leftDays < 0 ? "" : "距考试还有<b>" + leftDays + "</b>天",
				"exercise", exercises(subjectId, date),
				"mobileCourseWare", freeCourseWares(subjectId),
				"essenceList", Answers.page(essence, 1, request.getInt("pageSize", 2)));
	}
}
