package com.allenex.stubserver;

import static com.allenex.stubserver.Server.json;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allenex.stubserver.Server.Reply;
import com.allenex.stubserver.Server.Request;

/**
 * Station messages and the rest of the stand-in for the app's backend server (which can't be
 * had): feedback, exception log, update check and package, log upload, purchase page.
 */
public class Messages {
	/** An empty zip archive: the update package, which never passes the app's signature check. */
	private static final byte[] PACKAGE = Arrays.copyOf(new byte[] { 0x50, 0x4b, 0x05, 0x06 }, 22);

	static void routes() {
		Server.route(Server.MEMBER, "/api/stationMessage.html", Messages::stationMessage);
		Server.route(Server.MEMBER, "/api/delStationMessage.html", Messages::delete);
		Server.route(Server.MEMBER, "/api/saveRetrainServiceFeedback.html", Messages::feedback);
		Server.route(Server.MEMBER, "/api/saveExceptionLog.html", request -> {
			Server.state().exceptionLogs.add(json("params", request.params, "time", Server.now()));
			return json("result", 1);
		});
		Server.route(Server.MEMBER, "/api/buyCourse.html", Messages::buy);
		Server.route("img.app.example", "/appupdate/appupdate/version_android_phone_mc.xml", Messages::update);
		Server.route("img.app.example", "/appupdate/mainclient.apk", request -> new Reply("application/vnd.android.package-archive", PACKAGE));
		Server.route("app-host.example", "/upload_log", Messages::uploadLog);
	}

	/** Sets the version the update check offers; above the app's version code means "new version". */
	public static void setUpdateVersion(int version) {
		synchronized (Server.class) {
			Server.state().update.put("version", version);
		}
	}

	/** With userId: the user's messages, newest first. With only id: marks that message read. */
	static Object stationMessage(Request request) {
		if (request.get("userId") == null) {
			JSONObject message = State.find(Server.state().messages, request.getInt("id", 0));
			if (message == null) {
				return json("result", 0);
			}
			message.put("state", 1);
			return json("result", 1);
		}
		if (Accounts.user(request) == null) {
			return json("result", 0);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object message : Server.state().messages) {
			if (((JSONObject) message).getIntValue("userId") == request.getInt("userId", 0)) {
				list.add((JSONObject) message);
			}
		}
		list.sort((a, b) -> Long.compare(b.getLongValue("createDate"), a.getLongValue("createDate")));
		return json("result", 1, "total", list.size(),
				"list", Answers.page(list, request.getInt("page", 1), request.getInt("pageSize", 50)));
	}

	static Object delete(Request request) {
		String ids = request.get("messageId");
		if (ids == null || ids.trim().isEmpty()) {
			return json("result", 0);
		}
		List<String> list = Arrays.asList(ids.replace(" ", "").split(","));
		Server.state().messages.removeIf(message -> list.contains(((JSONObject) message).getString("id")));
		return json("result", 1);
	}

	static Object feedback(Request request) {
		String message = request.get("message");
		if (message == null || message.trim().isEmpty()) {
			return json("resultCode", 0);
		}
		Object parsed;
		try {
			parsed = JSON.parse(message);
		} catch (RuntimeException e) {
			parsed = message;
		}
		Server.state().feedbacks.add(json("moduletype", request.get("moduletype"), "message", parsed, "time", Server.now()));
		return json("resultCode", 1);
	}

	private static String escape(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Object update(Request request) {
		JSONObject update = Server.state().update;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
		for (String key : new String[] { "version", "name", "url", "enforceUpdate", "content" }) {
			xml.append("\t<").append(key).append('>').append(escape(update.get(key))).append("</").append(key).append(">\n");
		}
		return new Reply("text/xml", xml.append("</update>\n").toString());
	}

	static Object uploadLog(Request request) {
		if (request.body.length == 0) {
			return new Reply("text/plain", "false");
		}
		Server.state().uploadedLogs.add(new String(request.body, StandardCharsets.UTF_8));
		return new Reply("text/plain", "true");
	}

	/** The purchase page of a subject; nothing here sells, so the course stays unbought. */
	static Object buy(Request request) {
		JSONObject subject = Server.state().subject(request.getInt("subjectId", 0));
		String name = subject == null ? "该科目" : escape(subject.get("name")) + " " + subject.get("year");
		return new Reply("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>购买课程</title></head><body>"
				+ "<h1>" + name + "</h1><p id=\"state\">您尚未购买该科目的课程。</p>"
				+ "<p>手机端暂不支持在线购买，请到网站选购课程。</p></body></html>");
	}
}
