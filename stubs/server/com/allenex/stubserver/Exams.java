package com.allenex.stubserver;

import static com.allenex.stubserver.Server.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenex.stubserver.Server.Request;

/**
 * Practice papers of the stand-in for the app's backend server (which can't be had): paper lists,
 * questions, saved and handed-in papers, history records with score cards computed from the answers.
 */
class Exams {
	private static final String[] GROUPS = { "yearPapers", "afterClassPapers", "simulatorPapers" };

	static void routes() {
		Server.route(Server.MEMBER, "/api/examinationPaper.html", Exams::papers);
		Server.route(Server.MEMBER, "/api/examPaper.html", Exams::questions);
		Server.route(Server.MEMBER, "/api/saveExamPaper.html", Exams::save);
		Server.route(Server.MEMBER, "/api/saveMobileExamPaperRecord.html", Exams::submit);
		Server.route(Server.MEMBER, "/api/examPaperHistory.html", Exams::history);
		Server.route(Server.MEMBER, "/api/detailErrorPractise.html", Exams::scoreCard);
		Server.route(Server.MEMBER, "/api/deleteExaminationHistory.html", Exams::delete);
		Server.route(Server.MEMBER, "/api/api/remindExamination.html", Exams::remind);
	}

	static JSONObject paper(State state, int id) {
		return State.find(state.papers, id);
	}

	static JSONObject summary(JSONObject paper) {
		return json("id", paper.get("id"), "name", paper.get("name"), "examType", paper.get("examType"), "type", paper.get("type"),
				"subjectId", paper.get("subjectId"), "examId", paper.get("examId"), "updateTime", paper.get("updateTime"),
				"questionNum", State.list(paper, "questions").size());
	}

	static Object papers(Request request) {
		if (Accounts.user(request) == null) {
			return json("result", 0);
		}
		JSONObject reply = json("result", 1);
		for (String group : GROUPS) {
			reply.put(group, new JSONArray());
		}
		for (Object paper : Server.state().papers) {
			if (((JSONObject) paper).getIntValue("subjectId") == request.getInt("subjectId", 0)) {
				reply.getJSONArray(GROUPS[((JSONObject) paper).getIntValue("type") - 1]).add(summary((JSONObject) paper));
			}
		}
		return reply;
	}

	/** A question as the app reads it, with the given answer and mark ("0" none, "1" right, "2" wrong). */
	static JSONObject question(JSONObject question, String answerLocal, String answerRight) {
		JSONObject copy = new JSONObject(true);
		copy.putAll(question);
		copy.put("answerLocal", answerLocal);
		copy.put("answerRight", answerRight);
		return copy;
	}

	static Object questions(Request request) {
		JSONObject paper = paper(Server.state(), request.getInt("id", 0));
		if (paper == null) {
			return json("result", 0, "list", new JSONArray());
		}
		JSONArray list = new JSONArray();
		for (Object question : State.list(paper, "questions")) {
			list.add(question((JSONObject) question, "", "0"));
		}
		return json("result", 1, "list", list);
	}

	/** The submitted answers: question id to the value of field "a<id>" or "b<id>". */
	static JSONObject answers(Request request) {
		JSONObject answers = new JSONObject(true);
		for (Map.Entry<String, List<String>> param : request.params.entrySet()) {
			if (param.getKey().matches("[ab]\\d+")) {
				answers.put(param.getKey().substring(1), param.getValue().get(0));
			}
		}
		return answers;
	}

	static JSONObject record(Request request, JSONObject user, JSONObject paper) {
		return json("id", Server.state().newId(), "userId", user.getIntValue("id"), "examinationId", paper.getIntValue("id"),
				"examTimeSec", request.getInt("examTime", 0), "terminateTime", Server.now(), "answers", answers(request));
	}

	static Object save(Request request) {
		JSONObject user = Accounts.user(request);
		JSONObject paper = paper(Server.state(), request.getInt("examinationId", 0));
		if (user == null || paper == null) {
			return json("result", 0);
		}
		Server.state().savedPapers.removeIf(saved -> ((JSONObject) saved).getIntValue("userId") == user.getIntValue("id")
				&& ((JSONObject) saved).getIntValue("examinationId") == paper.getIntValue("id"));
		Server.state().savedPapers.add(record(request, user, paper));
		return json("result", 1);
	}

	private static String normal(String answer, int choiceType) {
		if (choiceType == 3) {
			return answer.trim();
		}
		char[] letters = answer.toUpperCase().replaceAll("[^A-Z]", "").toCharArray();
		Arrays.sort(letters);
		return new String(letters);
	}

	/** Marks each answer of a history record and adds the paper's name, subject and totals. */
	static void score(State state, JSONObject record) {
		JSONObject paper = paper(state, record.getIntValue("examinationId"));
		JSONObject answers = record.getJSONObject("answers");
		JSONArray results = new JSONArray();
		int score = 0, totalScore = 0, rightNum = 0, errorNum = 0;
		for (Object item : State.list(paper, "questions")) {
			JSONObject question = (JSONObject) item;
			String answer = answers.getString(question.getString("id"));
			int choiceType = question.getIntValue("choiceType");
			boolean objective = choiceType == 1 || choiceType == 2 || choiceType == 3 || choiceType == 11;
			String mark = "0";
			if (objective) {
				totalScore += question.getIntValue("score");
				if (answer != null && !answer.trim().isEmpty()) {
					if (normal(answer, choiceType).equals(normal(question.getString("realAnswer"), choiceType))) {
						mark = "1";
						rightNum++;
						score += question.getIntValue("score");
					} else {
						mark = "2";
						errorNum++;
					}
				}
			}
			results.add(json("id", question.get("id"), "answerLocal", answer == null ? "" : answer, "answerRight", mark));
		}
		record.put("examinationName", paper.get("name"));
		record.put("subjectId", paper.get("subjectId"));
		record.put("examType", paper.get("examType"));
		record.put("results", results);
		record.put("score", score);
		record.put("totalScore", totalScore);
		record.put("rightNum", rightNum);
		record.put("errorNum", errorNum);
	}

	static Object submit(Request request) {
		State state = Server.state();
		JSONObject user = Accounts.user(request);
		JSONObject paper = paper(state, request.getInt("examinationId", request.getInt("id", 0)));
		if (user == null || paper == null) {
			return json("result", 0);
		}
		JSONObject record = record(request, user, paper);
		score(state, record);
		state.histories.add(record);
		state.savedPapers.removeIf(saved -> ((JSONObject) saved).getIntValue("userId") == user.getIntValue("id")
				&& ((JSONObject) saved).getIntValue("examinationId") == paper.getIntValue("id"));
		return json("result", 1, "id", record.get("id"), "score", record.get("score"), "totalScore", record.get("totalScore"));
	}

	static List<JSONObject> records(int userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object record : Server.state().histories) {
			if (((JSONObject) record).getIntValue("userId") == userId) {
				list.add((JSONObject) record);
			}
		}
		return list;
	}

	static Object history(Request request) {
		if (Accounts.user(request) == null) {
			return json("result", 0);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject record : records(request.getInt("userId", 0))) {
			if (record.getIntValue("subjectId") == request.getInt("subjectId", 0)) {
				list.add(0, json("id", record.get("id"), "examinationId", record.get("examinationId"),
						"examinationName", record.get("examinationName"), "terminateTime", record.get("terminateTime"),
						"subjectId", record.get("subjectId"), "score", record.get("score")));
			}
		}
		return json("result", 1, "list", Answers.page(list, request.getInt("page", 1), request.getInt("pageSize", 50)));
	}

	static Object scoreCard(Request request) {
		JSONObject record = null;
		for (JSONObject candidate : records(request.getInt("userId", 0))) {
			if (candidate.getIntValue("id") == request.getInt("id", 0)) {
				record = candidate;
			}
		}
		if (record == null) {
			return json("result", 0);
		}
		JSONArray paperList = new JSONArray();
		JSONArray historyList = new JSONArray();
		for (Object question : State.list(paper(Server.state(), record.getIntValue("examinationId")), "questions")) {
			JSONObject result = State.find(record.getJSONArray("results"), ((JSONObject) question).getIntValue("id"));
			paperList.add(question((JSONObject) question, "", "0"));
			historyList.add(question((JSONObject) question, result == null ? "" : result.getString("answerLocal"),
					result == null ? "0" : result.getString("answerRight")));
		}
		JSONObject summary = new JSONObject(true);
		summary.putAll(record);
		summary.remove("answers");
		summary.remove("results");
		return json("result", 1, "examPaperRecord", summary, "paperList", paperList, "historyList", historyList);
	}

	static Object delete(Request request) {
		if (Accounts.user(request) == null) {
			return json("result", 0);
		}
		List<String> ids = request.all("ids");
		Server.state().histories.removeIf(record -> ((JSONObject) record).getIntValue("userId") == request.getInt("userId", 0)
				&& ids.contains(((JSONObject) record).getString("id")));
		return json("result", 1);
	}

	/** Papers of the user's subjects changed in the last 30 days, as a top-level array. */
	static Object remind(Request request) {
		JSONObject user = Accounts.user(request);
		JSONArray list = new JSONArray();
		if (user == null) {
			return list;
		}
		JSONObject subjects = (JSONObject) Accounts.userSubject(request);
		for (Object paper : Server.state().papers) {
			JSONObject summary = summary((JSONObject) paper);
			boolean enrolled = false;
			for (Object subject : subjects.getJSONArray("list")) {
				enrolled |= ((JSONObject) subject).getIntValue("id") == summary.getIntValue("subjectId");
			}
			if (enrolled && Server.now() - summary.getLongValue("updateTime") < Courses.RECENT) {
				list.add(summary);
			}
		}
		return list;
	}
}
