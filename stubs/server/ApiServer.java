// Stand-in API server: HTTP plumbing, router and reply helpers (JDK HttpServer on 127.0.0.1).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

	/** One endpoint: computes the reply from the request and the store. */
	interface Api {
		JsonObject call(Store s, Req q);
	}

	/** A posted request: its JSON body, the user it names (null for a guest) and an uploaded file. */
	static final class Req {
		final JsonObject body;
		final Store.User user;
		final byte[] file;

		Req(JsonObject body, Store store, byte[] file) {
			this.body = body;
			this.file = file;
			user = store.user(s("uid"), s("token"));
		}

		String s(String key) {
			JsonElement e = body.get(key);
			if (e == null || e.isJsonNull()) {
				return "";
			}
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(s(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Store store;
	private final Map<String, Api> routes = new HashMap<>();

	private ApiServer(HttpServer http) {
		this.http = http;
		store = new Store(baseUrl());
		UserApi.register(routes);
		ContentApi.register(routes);
		CoinApi.register(routes);
	}

	public static ApiServer start() {
		Store.fixedToday = null;
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			ApiServer s = new ApiServer(http);
			http.createContext("/", s::handle);
			http.setExecutor(s.pool);
			http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Sets the newest app version that system.check_version offers. */
	public void setLatestVersionCode(int versionCode) {
		synchronized (store) {
			store.seed.getAsJsonObject("version").addProperty("version_code", versionCode);
		}
	}

	/** Fixes the server's date, for the sign-in calendar. */
	public void setToday(LocalDate today) {
		Store.fixedToday = today;
	}

	/** Publishes one more open-class video, newer than every other. */
	public void addVideo(String title) {
		synchronized (store) {
			int id = store.videos.size() + 1;
			store.videos.put(id, obj("id", id, "title", title, "create_time", Store.now(), "video_time", "01:00"));
		}
	}

	/** The push channel a user registered through message.push_msg, or null. */
	public String channelId(String uid) {
		synchronized (store) {
			Store.User u = store.users.get(uid);
			return u == null ? null : u.channelId;
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Api api = routes.get(path);
			if (api != null && "POST".equals(ex.getRequestMethod())) {
				JsonObject reply = post(api, ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(ex.getRequestMethod())) {
				Media.serve(store, ex, path);
			} else {
				send(ex, api == null ? 404 : 405, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JsonObject post(Api api, String type, byte[] raw) {
		String json;
		byte[] file = null;
		if (type != null && type.startsWith("multipart/form-data")) {
			Map<String, byte[]> parts = multipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			json = parts.containsKey("data") ? new String(parts.get("data"), StandardCharsets.UTF_8) : "{}";
			file = parts.get("file");
		} else {
			json = new String(raw, StandardCharsets.UTF_8);
		}
		JsonObject body;
		try {
			body = JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return fail("请求格式错误");
		}
		synchronized (store) {
			return api.call(store, new Req(body, store, file));
		}
	}

	/** Splits a multipart body into its named parts. */
	private static Map<String, byte[]> multipart(byte[] raw, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(raw, sep, 0);
		while (at >= 0) {
			int start = at + sep.length;
			int next = indexOf(raw, sep, start);
			if (next < 0) {
				break;
			}
			int head = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head > 0 && head < next) {
				String headers = new String(raw, start, head - start, StandardCharsets.UTF_8);
				int n = headers.indexOf("name=\"");
				if (n >= 0) {
					String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
					int end = next - 2; // the CRLF before the boundary
					byte[] value = new byte[Math.max(0, end - (head + 4))];
					System.arraycopy(raw, head + 4, value, 0, value.length);
					parts.put(name, value);
				}
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	// Reply helpers shared by the handler groups.

	/** An object from key/value pairs; a null value leaves its key out. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add(k, (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty(k, (Number) v);
			} else if (v != null) {
				o.addProperty(k, v.toString());
			}
		}
		return o;
	}

	static JsonObject ok(String msg, JsonElement data) {
		return obj("code", 0, "msg", msg, "data", data);
	}

	static JsonObject fail(String msg) {
		return obj("code", 1, "msg", msg);
	}

	/** Wraps an endpoint that needs a signed-in user. */
	static Api user(Api api) {
		return (s, q) -> q.user == null ? fail("请先登录") : api.call(s, q);
	}
}
