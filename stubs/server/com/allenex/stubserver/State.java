package com.allenex.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * In-memory data of the stand-in for the app's backend server (which can't be had), loaded from
 * the seed file. Lists hold JSON objects in the shape the app reads; tests may read and change
 * them through Server.state().
 */
public class State {
	private static final Pattern DAY = Pattern.compile("(date|time|ms):today([+-]\\d+)?");

	public final JSONArray users;
	public final JSONArray exams;
	public final JSONArray freeCourseWares;
	public final JSONArray qrCodes;
	public final JSONArray papers;
	public final JSONArray histories;
	public final JSONArray exercises;
	public final JSONArray qas;
	public final JSONArray messages;
	public final JSONObject update;
	public final Map<String, JSONObject> phoneCodes = new HashMap<String, JSONObject>();
	public final JSONArray savedPapers = new JSONArray();
	public final Map<Integer, Integer> downloadCounts = new HashMap<Integer, Integer>();
	public final JSONArray feedbacks = new JSONArray();
	public final JSONArray exceptionLogs = new JSONArray();
	public final List<String> uploadedLogs = new ArrayList<String>();
	private final Map<Object, JSONObject> parents = new IdentityHashMap<Object, JSONObject>();
	private int nextId = 10000;

	static State load(String path) throws IOException {
		String text = new String(java.nio.file.Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		return new State((JSONObject) resolve(JSON.parseObject(text, Feature.OrderedField)));
	}

	private State(JSONObject seed) {
		users = seed.getJSONArray("users");
		exams = seed.getJSONArray("exams");
		freeCourseWares = seed.getJSONArray("freeCourseWares");
		qrCodes = seed.getJSONArray("qrCodes");
		papers = seed.getJSONArray("papers");
		histories = seed.getJSONArray("histories");
		exercises = seed.getJSONArray("exercises");
		qas = seed.getJSONArray("qas");
		messages = seed.getJSONArray("messages");
		update = seed.getJSONObject("update");
		for (Object user : users) {
			((JSONObject) user).put("password", Server.md5(((JSONObject) user).getString("password")));
			((JSONObject) user).put("machineSigns", new JSONArray());
		}
		for (Object exam : exams) {
			for (Object subject : list(exam, "mobileSubjectList")) {
				parents.put(subject, (JSONObject) exam);
				for (Object course : list(subject, "mobileCourseList")) {
					parents.put(course, (JSONObject) subject);
					for (Object section : list(course, "mobileSectionList")) {
						parents.put(section, (JSONObject) course);
						for (Object courseWare : list(section, "mobileCourseWareList")) {
							parents.put(courseWare, (JSONObject) section);
						}
					}
				}
			}
		}
		for (Object history : histories) {
			Exams.score(this, (JSONObject) history);
		}
	}

	/** Replaces "date:today-3", "time:today-3" and "ms:today-3" by that day's date, time or epoch ms. */
	private static Object resolve(Object value) {
		if (value instanceof JSONObject) {
			for (Map.Entry<String, Object> entry : ((JSONObject) value).entrySet()) {
				entry.setValue(resolve(entry.getValue()));
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.size(); i++) {
				array.set(i, resolve(array.get(i)));
			}
		} else if (value instanceof String) {
			Matcher matcher = DAY.matcher((String) value);
			if (matcher.matches()) {
				int days = matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2).replace("+", ""));
				switch (matcher.group(1)) {
				case "date":
					return LocalDate.now().plusDays(days).toString();
				case "time":
					return LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
				default:
					return Server.now() + days * 86400000L;
				}
			}
		}
		return value;
	}

	public synchronized int newId() {
		return nextId++;
	}

	public static JSONArray list(Object object, String key) {
		JSONArray list = ((JSONObject) object).getJSONArray(key);
		return list == null ? new JSONArray() : list;
	}

	public static JSONObject find(JSONArray list, int id) {
		for (Object item : list) {
			if (((JSONObject) item).getIntValue("id") == id) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	/** The section of a courseware, the course of a section, and so on up to the exam. */
	public JSONObject parent(JSONObject child) {
		return child == null ? null : parents.get(child);
	}

	public JSONObject user(int id) {
		return find(users, id);
	}

	public JSONObject userByName(String name) {
		for (Object user : users) {
			if (((JSONObject) user).getString("userName").equals(name)) {
				return (JSONObject) user;
			}
		}
		return null;
	}

	public boolean owns(JSONObject user, JSONObject course) {
		return user != null && course != null && list(user, "courseIds").contains(course.getIntValue("id"));
	}

	/** Objects of the catalogue at one depth: 1 subjects, 2 courses, 3 sections, 4 coursewares. */
	public List<JSONObject> catalogue(int depth) {
		List<JSONObject> level = new ArrayList<JSONObject>();
		for (Object exam : exams) {
			level.add((JSONObject) exam);
		}
		String[] keys = { "mobileSubjectList", "mobileCourseList", "mobileSectionList", "mobileCourseWareList" };
		for (int i = 0; i < depth; i++) {
			List<JSONObject> next = new ArrayList<JSONObject>();
			for (JSONObject object : level) {
				for (Object child : list(object, keys[i])) {
					next.add((JSONObject) child);
				}
			}
			level = next;
		}
		return level;
	}

	public JSONObject subject(int id) {
		for (JSONObject subject : catalogue(1)) {
			if (subject.getIntValue("id") == id) {
				return subject;
			}
		}
		return null;
	}

	public JSONObject course(int id) {
		for (JSONObject course : catalogue(2)) {
			if (course.getIntValue("id") == id) {
				return course;
			}
		}
		return null;
	}

	/** A courseware of the catalogue or a free one. */
	public JSONObject courseWare(int id) {
		for (JSONObject courseWare : catalogue(4)) {
			if (courseWare.getIntValue("id") == id) {
				return courseWare;
			}
		}
		return find(freeCourseWares, id);
	}

	/** A question of any paper. */
	public JSONObject question(int id) {
		for (Object paper : papers) {
			JSONObject question = find(list(paper, "questions"), id);
			if (question != null) {
				return question;
			}
		}
		return null;
	}
}
