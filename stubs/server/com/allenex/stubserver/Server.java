package com.allenex.stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's backend server, which can't be had: one HTTP server on 127.0.0.1
 * (port 80, or the system property "stubserver.port" / env STUBSERVER_PORT) that answers every
 * host of the app by Host header and path, with its state in memory, seeded from
 * stubs/server/seed.json. Run alone with: java com.allenex.stubserver.Server [seed.json].
 */
public class Server {
	public static final String MEMBER = "member.studyhub.example";
	public static final String ASK = "ask.studyhub.example";

	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** A parsed request: host without port, path, query and form parameters, raw body. */
	public static class Request {
		public final String host;
		public final String path;
		public final Map<String, List<String>> params;
		public final byte[] body;

		Request(String host, String path, Map<String, List<String>> params, byte[] body) {
			this.host = host;
			this.path = path;
			this.params = params;
			this.body = body;
		}

		public String get(String name) {
			List<String> values = params.get(name);
			return values == null ? null : values.get(0);
		}

		public List<String> all(String name) {
			List<String> values = params.get(name);
			return values == null ? new ArrayList<String>() : values;
		}

		public int getInt(String name, int otherwise) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (RuntimeException e) {
				return otherwise;
			}
		}
	}

	/** A non-JSON answer. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public Reply(String type, byte[] body) {
			this(200, type, body);
		}

		public Reply(String type, String text) {
			this(type + ";charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final Map<String, Handler> routes = new HashMap<String, Handler>();
	private static String seedPath = "stubs/server/seed.json";
	private static State state;
	private static HttpServer httpServer;

	static {
		Accounts.routes();
		Courses.routes();
		Exams.routes();
		Answers.routes();
		Messages.routes();
		Files.routes();
	}

	public static void main(String[] args) throws IOException {
		if (args.length > 0) {
			seedPath = args[0];
		}
		start(port());
		System.out.println("stub server on 127.0.0.1:" + port());
	}

	public static int port() {
		String port = System.getProperty("stubserver.port", System.getenv("STUBSERVER_PORT"));
		return port == null ? 80 : Integer.parseInt(port);
	}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start(int port) throws IOException {
		if (httpServer != null) {
			return;
		}
		reset();
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 64);
		server.createContext("/", Server::exchange);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stubserver");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		httpServer = server;
	}

	public static synchronized boolean isRunning() {
		return httpServer != null;
	}

	/** The live state, for tests to read and change. */
	public static synchronized State state() {
		return state;
	}

	/** Drops all changes and reloads the seed file. */
	public static synchronized void reset() throws IOException {
		state = State.load(seedPath);
	}

	static void route(String host, String path, Handler handler) {
		routes.put(host + path, handler);
	}

	private static void exchange(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		try {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
			String path = exchange.getRequestURI().getPath();
			byte[] requestBody = exchange.getRequestBody().readAllBytes();
			Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(requestBody, StandardCharsets.UTF_8), params);
			}
			Handler handler = routes.get(host + path);
			if (handler == null) {
				handler = routes.get(host + "*");
			}
			synchronized (Server.class) {
				Object result = handler == null ? null : handler.handle(new Request(host, path, params, requestBody));
				if (result instanceof Reply) {
					status = ((Reply) result).status;
					type = ((Reply) result).type;
					body = ((Reply) result).body;
				} else if (result != null) {
					body = JSON.toJSONString(result, SerializerFeature.WriteMapNullValue,
							SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
				} else {
					status = 404;
					type = "text/plain";
					body = "not found".getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		// One request a connection: the app's client never retries a POST on a reused connection
		// that the server has meanwhile closed.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parse(String text, Map<String, List<String>> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
			String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
			params.computeIfAbsent(name, key -> new ArrayList<String>()).add(value);
		}
	}

	/** An ordered JSON object from name, value pairs. */
	public static JSONObject json(Object... pairs) {
		JSONObject object = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2) {
			object.put((String) pairs[i], pairs[i + 1]);
		}
		return object;
	}

	public static long now() {
		return Instant.now().toEpochMilli();
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
