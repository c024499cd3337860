package com.allenex.stubserver;

import static com.allenex.stubserver.Server.json;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenex.stubserver.Server.Request;

/**
 * Teacher Q&A of the stand-in for the app's backend server (which can't be had): questions with
 * their follow-ups (parentId), featured and book answers. answer() plays the teacher's side.
 */
public class Answers {
	static void routes() {
		Server.route(Server.ASK, "/askQues.html", Answers::ask);
		Server.route(Server.ASK, "/queryAgain.html", Answers::queryAgain);
		Server.route(Server.ASK, "/edit.html", Answers::edit);
		Server.route(Server.ASK, "/cancelQa.html", Answers::cancel);
		Server.route(Server.ASK, "/qasDetail.html", Answers::detail);
		Server.route(Server.ASK, "/remindQas.html", Answers::remind);
		Server.route(Server.ASK, "/myQas.html", request -> listed(request,
				qa -> qa.getIntValue("userId") == request.getInt("userId", 0) && qa.getIntValue("subjectId") == request.getInt("subjectId", 0)));
		Server.route(Server.ASK, "/examQueQas.html", request -> listed(request,
				qa -> qa.getBooleanValue("essence") && qa.getIntValue("subjectId") == request.getInt("subjectId", 0)));
		Server.route(Server.ASK, "/ask.html", request -> listed(request,
				qa -> qa.getIntValue("examQuestionId") == request.getInt("examQuestionId", 0) && qa.getString("answer") != null));
		Server.route(Server.ASK, "/essenceQas.html", Answers::books);
		Server.route(Server.ASK, "/essenceQasOfMore.html", Answers::books);
	}

	/** The teacher answers a question or follow-up; the asker then sees it as unread. */
	public static void answer(int id, String answer, String teacherName) {
		synchronized (Server.class) {
			JSONObject qa = State.find(Server.state().qas, id);
			qa.put("answer", answer);
			qa.put("answerTime", Server.now());
			qa.put("teacherName", teacherName);
			qa.put("readStatus", 1);
			root(qa).put("readStatus", 1);
		}
	}

	static JSONObject root(JSONObject qa) {
		return qa.getIntValue("parentId") == 0 ? qa : State.find(Server.state().qas, qa.getIntValue("parentId"));
	}

	/** Questions (not follow-ups) that match, newest first. */
	static List<JSONObject> roots(Predicate<JSONObject> filter) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object qa : Server.state().qas) {
			if (((JSONObject) qa).getIntValue("parentId") == 0 && filter.test((JSONObject) qa)) {
				list.add((JSONObject) qa);
			}
		}
		list.sort((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
		return list;
	}

	static JSONArray page(List<JSONObject> list, int page, int pageSize) {
		JSONArray items = new JSONArray();
		for (int i = Math.max(page - 1, 0) * pageSize; i < list.size() && items.size() < pageSize; i++) {
			items.add(list.get(i));
		}
		return items;
	}

	static Object listed(Request request, Predicate<JSONObject> filter) {
		List<JSONObject> list = roots(filter);
		return json("result", list.isEmpty() ? 2 : 1,
				"list", page(list, request.getInt("page", 1), request.getInt("pageSize", 10)));
	}

	static JSONObject item(Request request, JSONObject user, JSONObject parent) {
		return json("id", Server.state().newId(), "parentId", parent == null ? 0 : parent.get("id"), "userId", user.get("id"),
				"subjectId", parent == null ? request.getInt("subjectId", 0) : parent.get("subjectId"),
				"examQuestionId", parent == null ? request.getInt("examQuestionId", 0) : parent.get("examQuestionId"),
				"examinationId", parent == null ? request.getInt("examinationId", 0) : parent.get("examinationId"),
				"askType", parent == null ? request.getInt("askType", 0) : parent.get("askType"), "essence", false, "book", false,
				"title", request.get("title"), "finalTitle", request.get("title"), "content", request.get("content"),
				"answer", null, "teacherName", "", "askStudentName", user.get("userName"), "sectionName", "", "sourceName", "",
				"createTime", Server.now(), "answerTime", null, "lockedNow", false, "readStatus", 0);
	}

	static Object ask(Request request) {
		JSONObject user = Accounts.user(request);
		if (user == null) {
			return json("result", 2);
		}
		if (request.get("content") == null || request.get("content").trim().isEmpty()) {
			return json("result", 0);
		}
		JSONObject qa = item(request, user, null);
		JSONObject question = Server.state().question(request.getInt("examQuestionId", 0));
		JSONObject paper = Exams.paper(Server.state(), request.getInt("examinationId", 0));
		qa.put("sectionName", question == null ? "" : question.getString("tag"));
		qa.put("sourceName", paper == null ? "" : paper.getString("name"));
		Server.state().qas.add(qa);
		return json("result", 1, "id", qa.get("id"));
	}

	static Object queryAgain(Request request) {
		JSONObject user = Accounts.user(request);
		JSONObject parent = State.find(Server.state().qas, request.getInt("id", 0));
		if (user == null) {
			return json("result", 2);
		}
		if (parent == null) {
			return json("result", 3);
		}
		if (parent.getIntValue("parentId") != 0) {
			return json("result", 4);
		}
		JSONObject qa = item(request, user, parent);
		qa.put("sectionName", parent.get("sectionName"));
		qa.put("sourceName", parent.get("sourceName"));
		Server.state().qas.add(qa);
		parent.put("readStatus", 0);
		return json("result", 1, "id", qa.get("id"));
	}

	static boolean answered(JSONObject qa) {
		return qa.getString("answer") != null && !qa.getString("answer").isEmpty();
	}

	static Object edit(Request request) {
		JSONObject qa = State.find(Server.state().qas, request.getInt("id", 0));
		if (qa == null) {
			return json("result", 3);
		}
		if (answered(qa) || qa.getBooleanValue("lockedNow")) {
			return json("result", 0);
		}
		qa.put("content", request.get("cacontent_modify"));
		qa.put("title", request.get("title"));
		qa.put("finalTitle", request.get("title"));
		return json("result", 1);
	}

	static Object cancel(Request request) {
		JSONObject qa = State.find(Server.state().qas, request.getInt("id", 0));
		if (qa == null) {
			return json("result", 3);
		}
		if (qa.getIntValue("userId") != request.getInt("userId", 0) || answered(qa) || qa.getBooleanValue("lockedNow")) {
			return json("result", 0);
		}
		Server.state().qas.removeIf(item -> item == qa || ((JSONObject) item).getIntValue("parentId") == qa.getIntValue("id"));
		return json("result", 1);
	}

	/** The thread of a question; the asker's unread answers become read. */
	static Object detail(Request request) {
		JSONObject qa = State.find(Server.state().qas, request.getInt("id", 0));
		if (qa == null) {
			return json("result", 2);
		}
		JSONObject root = root(qa);
		JSONObject user = Accounts.user(request);
		JSONArray list = new JSONArray();
		for (Object item : Server.state().qas) {
			JSONObject entry = (JSONObject) item;
			if (entry == root || entry.getIntValue("parentId") == root.getIntValue("id")) {
				if (user != null && user.getIntValue("id") == root.getIntValue("userId") && entry.getIntValue("readStatus") == 1) {
					entry.put("readStatus", 9);
				}
				JSONObject copy = new JSONObject(true);
				copy.putAll(entry);
				copy.put("boundBooks", user == null ? 0 : user.getIntValue("boundBooks"));
				list.add(copy);
			}
		}
		JSONObject reply = json("result", 1, "list", list);
		JSONObject question = Server.state().question(root.getIntValue("examQuestionId"));
		if (question != null) {
			reply.put("question", Exams.question(question, "", "0"));
		}
		return reply;
	}

	/** The user's questions with an answer not yet read. */
	static Object remind(Request request) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object item : Server.state().qas) {
			JSONObject qa = (JSONObject) item;
			JSONObject root = root(qa);
			if (qa.getIntValue("userId") == request.getInt("userId", 0) && qa.getIntValue("readStatus") == 1 && !list.contains(root)) {
				list.add(root);
			}
		}
		return json("result", 1, "list", list);
	}

	/** Book Q&A of a subject; boundBooks says whether the user may open the ones not shown free. */
	static Object books(Request request) {
		JSONObject user = Accounts.user(request);
		int boundBooks = user == null ? 0 : user.getIntValue("boundBooks");
		JSONArray list = new JSONArray();
		for (Object qa : page(roots(qa -> qa.getBooleanValue("book") && qa.getIntValue("subjectId") == request.getInt("subjectId", 0)),
				request.getInt("page", 1), request.getInt("pageSize", 100))) {
			JSONObject copy = new JSONObject(true);
			copy.putAll((JSONObject) qa);
			copy.put("boundBooks", boundBooks);
			list.add(copy);
		}
		return json("result", 1, "boundBooks", boundBooks, "essenceList", list);
	}
}
