// Stand-in API server: seed data, per-user state, the play_url and coin_num ciphers, and URLs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Store {

	static final ZoneId ZONE = ZoneId.systemDefault();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
	private static final byte[] PLAY_KEY = "qfkt-play-url-01".getBytes(StandardCharsets.UTF_8);
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAMi2zHt36+FAWMa9oJzKSXwuKAFQIIvwG28SkLEfl8c9zVmVcjil/iYNnXadpAEqg4jhFKkMeHFMBpD8fK23nJV9QPJq3y79wlwjU06XF7EeC28LEABUILgpL1v2ui2vIF0TS7qB4KFCQE6CpMNRhmcFcxbOcrfFOLTzhRhtADjPAgMBAAECgYA/5GDHVO9TbuZTrX15K7OkwhSeBmG16iLxgploqMPp+rRptfb8LWrvthnP7nKMpHnmkq+++GdGuYrFkHon2nEPXNMIHKyLk0lBICnyoe8xSTP8PSee75A2EgCGdAOh1YQFdVnWRhCBkRXnLhrUoyObFFt+amYhPZOzeHzUOEAS0QJBAOBoB7EsLLZf5yCpQL51x1BPqv3bs9g4QyQWXRyX2WVBcFT8WWJd2uuhzR2f44/dw7DSLc+7PrtSyhHnL+sWZPsCQQDk+NwA7/G3BFtrhSH/MMI2URy1ax//vB0hrplv3X17GrKcTZ3woCgFfTLJJrVr57vAJBp5M0SrTQGtwWM63Cs9AkBAZpqOhhbu3+b8wJYMEtD4g2SXJg4e50adfK2MHygMnxMV0LX2POku5mhvMAumpgYbILZ0/0+pgsDrEmX2GZ8xAkAGNHhBzj7Opt+TWlhBgiDBOBF/GRgU5hQkBYdC8M2luGN+uNu+2Zg8DdiCevoPoogD/PZ6slj6C2wwOT1nKvBBAkEA26gYP2Z/K+K81mMkwfEglJOwecp/FKm46yYhnp+lW5wqtMuL/wcRCcJYwx8X/jDhllL2CZ8gQ99UDKeS5zbxFQ==";
	/** Bytes of one placeholder HLS segment: 64 MPEG-TS packets of 188 bytes. */
	static final int SEGMENT_BYTES = 64 * 188;

	/** One line of a coin or card history. */
	static final class Log {
		final String remark;
		final int num;
		final long time;

		Log(String remark, int num, long time) {
			this.remark = remark;
			this.num = num;
			this.time = time;
		}
	}

	/** One favourite: type 0 course lesson, 1 language lesson, 2 open-class video. */
	static final class Stock {
		final int id, type, courseId;

		Stock(int id, int type, int courseId) {
			this.id = id;
			this.type = type;
			this.courseId = courseId;
		}
	}

	static final class User {
		String uid, openId, token, nick, avatar, gender, cateId = "", invitedBy, channelId;
		int coins, downloads, mends, avatarVersion, shareCount;
		long created, msgRead;
		LocalDate presendDay, shareDay;
		byte[] avatarImage;
		final Set<LocalDate> signed = new TreeSet<>(), mended = new TreeSet<>();
		final List<Log> coinLog = new ArrayList<>(), downLog = new ArrayList<>(), mendLog = new ArrayList<>();
		final List<Stock> stocks = new ArrayList<>();
		final Set<String> downloaded = new HashSet<>(), exchanged = new HashSet<>();

		String inviteCode() {
			return String.valueOf(Integer.parseInt(uid) + 1000);
		}
	}

	/** A lesson with the book and chapter it sits in. */
	static final class Lesson {
		final JsonObject data, book, chapter;
		final int order;

		Lesson(JsonObject data, JsonObject book, JsonObject chapter, int order) {
			this.data = data;
			this.book = book;
			this.chapter = chapter;
			this.order = order;
		}

		String id() {
			return str(data, "course_id");
		}

		String name() {
			return str(data, "course_name");
		}

		int bookType() {
			return book.get("type").getAsInt();
		}
	}

	final String base;
	final JsonObject seed;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Lesson> lessons = new LinkedHashMap<>();
	final Map<String, JsonObject> books = new LinkedHashMap<>();
	final Map<Integer, JsonObject> videos = new LinkedHashMap<>();
	final List<String[]> suggestions = new ArrayList<>();
	int nextUid, nextStock;

	Store(String base) {
		this.base = base;
		try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
			seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (JsonElement b : seed.getAsJsonArray("books")) {
			JsonObject book = b.getAsJsonObject();
			books.put(str(book, "book_id"), book);
			int order = 0;
			for (JsonElement c : book.getAsJsonArray("chapters")) {
				for (JsonElement l : c.getAsJsonObject().getAsJsonArray("lessons")) {
					Lesson lesson = new Lesson(l.getAsJsonObject(), book, c.getAsJsonObject(), ++order);
					lessons.put(lesson.id(), lesson);
				}
			}
		}
		for (JsonElement v : seed.getAsJsonArray("videos")) {
			videos.put(v.getAsJsonObject().get("id").getAsInt(), v.getAsJsonObject());
		}
		LocalDate today = today();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.uid = str(o, "uid");
			u.openId = str(o, "open_id");
			u.token = str(o, "token");
			u.nick = str(o, "nick_name");
			u.avatar = str(o, "avatar");
			u.gender = str(o, "gender");
			u.cateId = str(o, "cate_id");
			u.invitedBy = o.has("invited_by") ? str(o, "invited_by") : null;
			u.coins = o.get("coins").getAsInt();
			u.downloads = o.get("downloads").getAsInt();
			u.mends = o.get("mends").getAsInt();
			u.created = o.get("created").getAsLong();
			u.msgRead = o.get("msg_read_time").getAsLong();
			for (JsonElement d : o.getAsJsonArray("signed_days_ago")) {
				u.signed.add(today.minusDays(d.getAsInt()));
			}
			for (JsonElement d : o.getAsJsonArray("downloaded")) {
				u.downloaded.add(d.getAsString());
			}
			readLog(o, "coin_log", u.coinLog);
			readLog(o, "download_log", u.downLog);
			readLog(o, "mend_log", u.mendLog);
			for (JsonElement d : o.getAsJsonArray("stocks")) {
				JsonObject st = d.getAsJsonObject();
				u.stocks.add(new Stock(st.get("stock_id").getAsInt(), st.get("type").getAsInt(), st.get("course_id").getAsInt()));
				nextStock = Math.max(nextStock, st.get("stock_id").getAsInt());
			}
			users.put(u.uid, u);
			nextUid = Math.max(nextUid, Integer.parseInt(u.uid));
		}
	}

	private static void readLog(JsonObject o, String key, List<Log> to) {
		for (JsonElement e : o.getAsJsonArray(key)) {
			JsonObject l = e.getAsJsonObject();
			to.add(new Log(str(l, "remark"), l.get("num").getAsInt(), l.get("time").getAsLong()));
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The server's date when a test fixes it (ApiServer.setToday), else null for the real one. */
	static LocalDate fixedToday;

	static LocalDate today() {
		return fixedToday != null ? fixedToday : LocalDate.now(ZONE);
	}

	static String time(long epoch) {
		return TIME.format(Instant.ofEpochSecond(epoch));
	}

	int reward(String key) {
		return seed.getAsJsonObject("rewards").get(key).getAsInt();
	}

	String text(String key) {
		return str(seed.getAsJsonObject("texts"), key);
	}

	JsonObject textObj(String key) {
		return seed.getAsJsonObject("texts").getAsJsonObject(key);
	}

	// Users

	/** The user that uid and token name together, or null for a guest or a stale token. */
	User user(String uid, String token) {
		User u = users.get(uid);
		return u != null && u.token.equals(token) ? u : null;
	}

	User byOpenId(String openId) {
		for (User u : users.values()) {
			if (u.openId.equals(openId)) {
				return u;
			}
		}
		return null;
	}

	User byInviteCode(String code) {
		for (User u : users.values()) {
			if (u.inviteCode().equals(code)) {
				return u;
			}
		}
		return null;
	}

	User register(String openId, String nick, String avatar, String gender) {
		User u = new User();
		u.uid = String.valueOf(++nextUid);
		u.openId = openId;
		u.nick = nick.isEmpty() ? "用户" + u.uid : nick;
		u.avatar = avatar.isEmpty() ? "avatar-default" : avatar;
		u.gender = gender;
		u.created = now();
		users.put(u.uid, u);
		coin(u, reward("register_coin"), "注册奖励");
		u.downloads += reward("register_download");
		u.downLog.add(new Log("注册赠送", reward("register_download"), now()));
		return u;
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	void coin(User u, int num, String remark) {
		u.coins += num;
		u.coinLog.add(new Log(remark, num, now()));
	}

	// Catalogue

	/** The grade name of a cate_id, or null when no grade has it. */
	String cateName(String cateId) {
		for (JsonElement p : seed.getAsJsonArray("categories")) {
			for (JsonElement i : p.getAsJsonObject().getAsJsonArray("item")) {
				if (str(i.getAsJsonObject(), "cate_id").equals(cateId)) {
					return str(i.getAsJsonObject(), "cate_name");
				}
			}
		}
		return null;
	}

	static boolean hasCate(JsonObject o, String cateId) {
		JsonArray ids = o.getAsJsonArray("cate_ids");
		if (ids == null) {
			return true;
		}
		for (JsonElement e : ids) {
			if (e.getAsString().equals(cateId)) {
				return true;
			}
		}
		return false;
	}

	static int segments(JsonObject item) {
		return item.has("segments") ? item.get("segments").getAsInt() : 3;
	}

	static int seconds(String mmss) {
		String[] p = mmss.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/** The lesson or video whose media sit in folder dir: "c" + course_id or "v" + video id. */
	JsonObject media(String dir) {
		if (dir.startsWith("c") && lessons.containsKey(dir.substring(1))) {
			return lessons.get(dir.substring(1)).data;
		}
		if (dir.startsWith("v")) {
			try {
				return videos.get(Integer.parseInt(dir.substring(1)));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	// URLs and ciphers

	String img(String key) {
		return key.startsWith("http") ? key : base + "/img/" + key + ".png";
	}

	String avatarUrl(User u) {
		return u.avatarImage != null ? base + "/avatar/" + u.uid + "-" + u.avatarVersion + ".jpg" : img(u.avatar);
	}

	/** A banner of the seed in BannerBean shape; "web:" urls point at pages served here. */
	JsonObject banner(JsonObject b) {
		String url = str(b, "url");
		return ApiServer.obj("title", str(b, "title"), "image_url", img(str(b, "image")), "action", str(b, "action"),
				"url", url.startsWith("web:") ? base + "/web/" + url.substring(4) : url);
	}

	String playUrl(String dir) {
		return encrypt(base + "/sa/" + dir + "/video.m3u8");
	}

	static String encrypt(String plain) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PLAY_KEY, "AES"));
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** RSA-decrypts a coin_num value; null when it does not decrypt. */
	static String decryptRsa(String b64) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
