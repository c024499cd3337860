package com.allenex.stubserver;

import static com.allenex.stubserver.Server.json;

import java.security.SecureRandom;
import java.util.UUID;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenex.stubserver.Server.Request;

/**
 * Accounts and subjects of the stand-in for the app's backend server (which can't be had):
 * SMS codes, register, login, token and device checks, the subject lists.
 */
class Accounts {
	static final String SALT = "SALT_PLACEHOLDER";
	private static final long CODE_LIFETIME = 10 * 60 * 1000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	static void routes() {
		Server.route(Server.MEMBER, "/api/getMobileIdentifyingCode.html", Accounts::code);
		Server.route(Server.MEMBER, "/api/mobileRegister.html", Accounts::register);
		Server.route(Server.MEMBER, "/api/login.html", Accounts::login);
		Server.route(Server.MEMBER, "/api/checkAccessToken.html", Accounts::checkAccessToken);
		Server.route(Server.MEMBER, "/api/checkMachineSign.html", Accounts::checkMachineSign);
		Server.route(Server.MEMBER, "/api/userSubject.html", Accounts::userSubject);
		Server.route(Server.MEMBER, "/api/allSubject.html", request -> json("result", 1, "data", Courses.tree(null)));
	}

	static JSONObject user(Request request) {
		return Server.state().user(request.getInt("userId", -1));
	}

	static JSONObject verify(boolean valid, String message) {
		return json("code", valid ? 1 : 0, "message", valid ? "" : message);
	}

	static Object code(Request request) {
		String phone = request.get("phoneNumber");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return json("result", 0);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Server.state().phoneCodes.put(phone, json("code", code, "time", Server.now()));
		return json("result", 1, "code", code);
	}

	static Object register(Request request) {
		State state = Server.state();
		String name = request.get("userName");
		String password = request.get("password");
		String phone = request.get("phoneNumber");
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			return json("result", 0, "reason", 0);
		}
		if (state.userByName(name) != null) {
			return json("result", 0, "reason", 1);
		}
		JSONObject code = state.phoneCodes.get(phone);
		if (code == null || !code.getString("code").equals(request.get("mobileCode"))
				|| Server.now() - code.getLongValue("time") > CODE_LIFETIME) {
			return json("result", 0, "reason", 3);
		}
		state.phoneCodes.remove(phone);
		state.users.add(json("id", state.newId(), "userName", name, "password", Server.md5(password),
				"phoneNumber", phone, "email", request.get("email"), "checked", 0, "boundBooks", 0,
				"courseIds", new JSONArray(), "machineSigns", new JSONArray()));
		return json("result", 1, "reason", 0);
	}

	static Object login(Request request) {
		JSONObject user = Server.state().userByName(request.get("userName"));
		String password = request.get("password");
		if (user == null || password == null || !password.equalsIgnoreCase(user.getString("password"))) {
			return json("resultCode", 0, "mCodeFlag", 0, "message", "用户名或密码错误");
		}
		String machineSign = String.valueOf(request.get("machineSign"));
		if (!user.getJSONArray("machineSigns").contains(machineSign)) {
			user.getJSONArray("machineSigns").add(machineSign);
		}
		user.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
		user.put("t", Server.now());
		return json("resultCode", 1, "mCodeFlag", 1, "userId", user.getIntValue("id"), "t", user.getLongValue("t"),
				"checked", user.getIntValue("checked"), "accessToken", user.getString("accessToken"));
	}

	static boolean tokenValid(JSONObject user, String accessToken) {
		return user != null && accessToken != null && accessToken.equals(user.getString("accessToken"));
	}

	static Object checkAccessToken(Request request) {
		return json("verify_result", verify(tokenValid(user(request), request.get("accessToken")), "登录已失效，请重新登录"));
	}

	static Object checkMachineSign(Request request) {
		JSONObject user = user(request);
		JSONObject result = verify(user != null && user.getJSONArray("machineSigns").contains(String.valueOf(request.get("machineSign"))),
				"本设备未登录该账号，请重新登录后下载");
		return json("check_result", result, "verify_result", result);
	}

	static Object userSubject(Request request) {
		JSONObject user = user(request);
		if (user == null) {
			return json("result", 2, "list", new JSONArray());
		}
		JSONArray list = new JSONArray();
		for (JSONObject subject : Server.state().catalogue(1)) {
			for (Object course : State.list(subject, "mobileCourseList")) {
				if (Server.state().owns(user, (JSONObject) course)) {
					list.add(json("id", subject.get("id"), "name", subject.get("name"), "year", subject.get("year")));
					break;
				}
			}
		}
		return json("result", list.isEmpty() ? 3 : 1, "list", list);
	}
}
