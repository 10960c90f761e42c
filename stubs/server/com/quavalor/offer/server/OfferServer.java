package com.quavalor.offer.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's server (which can't be had): a small HTTP server on loopback that answers
 * each path in the envelope SHAnalyzeFactory reads ({code, message, data, meta}). Its data lives in
 * memory, seeded from stubs/server/offer-data.json. Argument names are matched without regard to
 * case. Each group of paths registers itself from its own class.
 */
public class OfferServer {
	public static final String DATA_FILE = "stubs/server/offer-data.json";

	/** One path's work: returns the reply envelope. */
	public interface Route {
		JSONObject handle(Request request) throws Exception;
	}

	/** A failure that becomes the reply {code, message}. */
	public static class Fail extends Exception {
		final int code;

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The form arguments of one request, with the identification the app sends with each. */
	public class Request {
		final Map<String, String> args = new HashMap<String, String>();
		public final JSONObject identication;
		/** The request body as sent (a multipart upload is not form-encoded). */
		public final byte[] body;

		Request(byte[] body, String type) throws Exception {
			this.body = body;
			String form = type != null && type.startsWith("multipart/") ? "" : new String(body, StandardCharsets.UTF_8);
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					args.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toLowerCase(),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String id = args.get("identication");
			identication = id == null || id.isEmpty() ? new JSONObject() : new JSONObject(id);
		}

		public String arg(String name) {
			return args.get(name.toLowerCase());
		}

		public String arg(String name, String otherwise) {
			String v = arg(name);
			return v == null ? otherwise : v;
		}

		public int intArg(String name) {
			return Integer.parseInt(arg(name).trim());
		}

		/** The session: the SessionId argument, else the identification's. */
		public String session() {
			String s = arg("SessionId");
			return s == null || s.isEmpty() ? identication.optString("SessionId") : s;
		}

		/** The user of the request's session, or null. */
		public JSONObject userOrNull() {
			String userId = sessions.get(session());
			return userId == null ? null : findUser("UserId", userId);
		}

		/** The user of the request's session; a request without a known session fails with -5. */
		public JSONObject user() throws Fail {
			JSONObject user = userOrNull();
			if (user == null) {
				throw new Fail(-5, "登录已失效，请重新登录");
			}
			return user;
		}
	}

	public final JSONObject data;
	final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	/** Uploaded files answered to a GET of their path. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer http;
	private String base;

	public OfferServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		CoreRoutes.register(this);
		HomeRoutes.register(this);
		ResumeRoutes.register(this);
		ResumeCentreRoutes.register(this);
		VideoRoutes.register(this);
		AccountRoutes.register(this);
		LoginRoutes.register(this);
		ShowRoutes.register(this);
		JobRoutes.register(this);
		FairRoutes.register(this);
	}

	public void route(String path, Route route) {
		routes.put(path.toLowerCase(), route);
	}

	/** Starts on 127.0.0.1 at the given port (0: a free one) and returns the base URL. */
	public String start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	/** Keeps an uploaded file to answer at this path and returns its full URL. */
	public String keepFile(String path, byte[] content) {
		files.put(path.toLowerCase(), content);
		return base + "/" + path;
	}

	private synchronized void serve(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("^/+", "").toLowerCase();
		if ("GET".equals(exchange.getRequestMethod()) && files.containsKey(path)) {
			send(exchange, "image/jpeg", files.get(path));
			return;
		}
		JSONObject reply;
		try {
			Route route = routes.get(path);
			if (route == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			reply = route.handle(new Request(exchange.getRequestBody().readAllBytes(),
					exchange.getRequestHeaders().getFirst("Content-Type")));
		} catch (Fail f) {
			reply = fail(f.code, f.getMessage());
		} catch (Exception e) {
			reply = fail(-1, "服务器错误: " + e);
		}
		send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("code", 0).put("message", "成功").put("data", data);
	}

	public static JSONObject fail(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("message", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a session for the user and returns its id. */
	public String openSession(JSONObject user) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, user.optString("UserId"));
		return id;
	}

	public JSONArray table(String name) throws Exception {
		if (!data.has(name)) {
			data.put(name, new JSONArray());
		}
		return data.getJSONArray(name);
	}

	public JSONObject findUser(String key, String value) {
		return find(data.optJSONArray("users"), key, value);
	}

	/** The first row whose key has this value (compared as text), or null. */
	public static JSONObject find(JSONArray rows, String key, String value) {
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (value != null && value.equals(row.optString(key, null))) {
				return row;
			}
		}
		return null;
	}

	/** The next id of a table: one more than the largest of its key. */
	public static int nextId(JSONArray rows, String key) {
		int max = 0;
		for (int i = 0; i < rows.length(); i++) {
			max = Math.max(max, rows.optJSONObject(i).optInt(key));
		}
		return max + 1;
	}

	/** Runs the stand-in until the process is stopped: java ... OfferServer [port]. */
	public static void main(String[] args) throws Exception {
		System.out.println(new OfferServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
