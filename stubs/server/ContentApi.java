// Stand-in API server (part): page types, grade home pages, books, lessons, open-class feed, favourites.
package server;

import static server.ApiServer.fail;
import static server.ApiServer.obj;
import static server.ApiServer.ok;
import static server.ApiServer.user;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ContentApi {

	private ContentApi() {
	}

	static void register(Map<String, ApiServer.Api> r) {
		r.put("/system/category", (s, q) -> {
			String cate = q.user == null ? "" : q.user.cateId;
			JsonObject reply = ok("", s.seed.getAsJsonArray("system_category"));
			reply.addProperty("cate_id", cate.isEmpty() ? 0 : Integer.parseInt(cate));
			reply.addProperty("cate_name", cate.isEmpty() ? "" : s.cateName(cate));
			return reply;
		});
		r.put("/home/index", (s, q) -> {
			String cate = q.s("cate_id");
			String name = s.cateName(cate);
			if (name == null) {
				return fail("年级不存在");
			}
			JsonArray banners = new JsonArray();
			for (JsonElement b : s.seed.getAsJsonArray("banners")) {
				if (Store.hasCate(b.getAsJsonObject(), cate)) {
					banners.add(s.banner(b.getAsJsonObject()));
				}
			}
			return ok("", obj("cate_name", name, "book_top_title", Store.str(s.seed.getAsJsonObject(), "book_top_title"),
					"banner_data", banners, "book_data", sections(s, cate, 0)));
		});
		r.put("/book/list", (s, q) -> s.cateName(q.s("cate_id")) == null ? fail("年级不存在")
				: ok("", sections(s, q.s("cate_id"), 1)));
		r.put("/book/chapter", (s, q) -> {
			JsonObject book = s.books.get(q.s("book_id"));
			if (book == null) {
				return fail("课程不存在");
			}
			JsonArray list = new JsonArray();
			int c = 0;
			for (JsonElement ch : book.getAsJsonArray("chapters")) {
				JsonObject chapter = ch.getAsJsonObject();
				JsonArray items = new JsonArray();
				for (JsonElement l : chapter.getAsJsonArray("lessons")) {
					Store.Lesson lesson = s.lessons.get(Store.str(l.getAsJsonObject(), "course_id"));
					items.add(obj("code", String.valueOf(lesson.order), "chapter_id", Store.str(chapter, "chapter_id"),
							"chapter_name", Store.str(chapter, "chapter_name"), "course_id", lesson.id(), "course_name", lesson.name()));
				}
				// Course books list their lessons flat, language books group them by chapter.
				if (book.get("type").getAsInt() == 0) {
					list.addAll(items);
				} else {
					list.add(obj("code", String.valueOf(++c), "chapter_id", Store.str(chapter, "chapter_id"),
							"chapter_name", Store.str(chapter, "chapter_name"), "item", items));
				}
			}
			JsonObject detail = obj("book_id", Store.str(book, "book_id"), "book_name", Store.str(book, "book_name"),
					"chapter_num", String.valueOf(lessonCount(book)), "online_study_num", Store.str(book, "online_study_num"),
					"book_desc", Store.str(book, "book_desc"), "user_avatar", s.img(Store.str(book, "user_avatar")),
					"user_desc", Store.str(book, "user_desc"), "user_name", Store.str(book, "user_name"));
			return ok("", obj("book_detail", detail, "chapter_list", list));
		});
		r.put("/book/course", (s, q) -> {
			Store.Lesson l = s.lessons.get(q.s("course_id"));
			if (l == null) {
				return fail("视频不存在");
			}
			return ok("", obj("course_id", l.id(), "play_url", s.playUrl("c" + l.id()), "video_time", Store.str(l.data, "video_time"),
					"video_size", String.valueOf(Store.segments(l.data) * Store.SEGMENT_BYTES),
					"is_ads", l.data.has("is_ads") ? l.data.get("is_ads").getAsInt() : 0));
		});
		r.put("/cerebra/list", (s, q) -> {
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject v : s.videos.values()) {
				all.add(v);
			}
			all.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
			int size = s.seed.get("videos_page_size").getAsInt();
			String action = q.s("action_type");
			long cursor = 0;
			try {
				cursor = Long.parseLong(q.s("update_time").trim());
			} catch (NumberFormatException e) {
				// no cursor: start from the newest
			}
			List<JsonObject> page = new ArrayList<>();
			if ("default".equals(action) || cursor <= 0) {
				page.addAll(all.subList(0, Math.min(size, all.size())));
			} else if ("push".equals(action)) {
				for (JsonObject v : all) {
					if (v.get("create_time").getAsLong() < cursor && page.size() < size) {
						page.add(v);
					}
				}
			} else {
				// pull: the videos just newer than the cursor, still newest first
				for (int i = all.size() - 1; i >= 0 && page.size() < size; i--) {
					if (all.get(i).get("create_time").getAsLong() > cursor) {
						page.add(0, all.get(i));
					}
				}
			}
			if (page.isEmpty()) {
				return fail("暂无新数据");
			}
			JsonArray list = new JsonArray();
			for (JsonObject v : page) {
				list.add(video(s, v));
			}
			return ok("", list);
		});
		r.put("/cerebra/play", (s, q) -> {
			JsonObject v = s.videos.get(q.i("video_id", -1));
			return v == null ? fail("视频不存在") : ok("", obj("play_url", s.playUrl("v" + v.get("id").getAsInt())));
		});
		r.put("/stock/add", user((s, q) -> {
			int type = q.i("type", -1);
			int id = q.i("course_id", -1);
			Store.Lesson l = s.lessons.get(String.valueOf(id));
			boolean exists = type == 2 ? s.videos.containsKey(id) : (type == 0 || type == 1) && l != null && l.bookType() == type;
			if (!exists) {
				return fail("收藏的内容不存在");
			}
			for (Store.Stock st : q.user.stocks) {
				if (st.type == type && st.courseId == id) {
					return ok("已收藏", obj("stock_id", st.id));
				}
			}
			Store.Stock st = new Store.Stock(++s.nextStock, type, id);
			q.user.stocks.add(st);
			return ok("收藏成功", obj("stock_id", st.id));
		}));
		r.put("/stock/delete", user((s, q) -> {
			int removed = 0;
			for (String id : q.s("stock_id").split(",")) {
				for (Iterator<Store.Stock> it = q.user.stocks.iterator(); it.hasNext(); ) {
					if (String.valueOf(it.next().id).equals(id.trim())) {
						it.remove();
						removed++;
					}
				}
			}
			return removed == 0 ? fail("收藏不存在") : ok("取消收藏成功", obj("count", removed));
		}));
		r.put("/stock/user_all_stock", user((s, q) -> {
			JsonArray[] byType = {new JsonArray(), new JsonArray(), new JsonArray()};
			for (Store.Stock st : q.user.stocks) {
				byType[st.type].add(obj("course_id", st.courseId, "stock_id", st.id));
			}
			return ok("", obj("k12", byType[0], "dd", byType[1], "cerebra", byType[2]));
		}));
		r.put("/stock/course_list", user((s, q) -> {
			int type = q.i("type", 0);
			JsonArray list = new JsonArray();
			for (int i = q.user.stocks.size() - 1; i >= 0; i--) {
				Store.Stock st = q.user.stocks.get(i);
				if (st.type != type) {
					continue;
				}
				if (type == 2) {
					JsonObject v = s.videos.get(st.courseId);
					list.add(obj("stock_id", String.valueOf(st.id), "book_id", "", "book_name", "体验课", "course_id", String.valueOf(st.courseId),
							"type", type, "course_name", Store.str(v, "title"), "chapter_name", "", "play_time", Store.str(v, "video_time"),
							"play_url", s.playUrl("v" + st.courseId), "image", s.img("video-" + st.courseId)));
				} else {
					Store.Lesson l = s.lessons.get(String.valueOf(st.courseId));
					list.add(obj("stock_id", String.valueOf(st.id), "book_id", Store.str(l.book, "book_id"),
							"book_name", Store.str(l.book, "book_name"), "course_id", l.id(), "type", type, "course_name", l.name(),
							"chapter_name", Store.str(l.chapter, "chapter_name"), "play_time", Store.str(l.data, "video_time"),
							"play_url", s.playUrl("c" + l.id()), "image", s.img(Store.str(l.book, "banner"))));
				}
			}
			return ok("", list);
		}));
	}

	/** The books of one kind for a grade, by subject and then by version (BookBean list). */
	private static JsonArray sections(Store s, String cate, int type) {
		Map<Integer, JsonObject> subjects = new LinkedHashMap<>();
		for (JsonObject book : s.books.values()) {
			if (book.get("type").getAsInt() != type || !Store.hasCate(book, cate)) {
				continue;
			}
			int subject = book.get("subject_id").getAsInt();
			JsonObject section = subjects.computeIfAbsent(subject,
					k -> obj("cate_id", k, "cate_name", Store.str(book, "subject"), "book_list", new JsonArray()));
			String version = Store.str(book, "version_name");
			JsonObject group = null;
			for (JsonElement g : section.getAsJsonArray("book_list")) {
				if (Store.str(g.getAsJsonObject(), "version_name").equals(version)) {
					group = g.getAsJsonObject();
				}
			}
			if (group == null) {
				group = obj("version_name", version, "version_data", new JsonArray());
				section.getAsJsonArray("book_list").add(group);
			}
			group.getAsJsonArray("version_data").add(obj("book_id", Store.str(book, "book_id"), "book_name", Store.str(book, "book_name"),
					"banner", s.img(Store.str(book, "banner")), "chapter_num", String.valueOf(lessonCount(book)),
					"online_study_num", Store.str(book, "online_study_num"), "is_free", Store.str(book, "is_free"),
					"version_name", version));
		}
		JsonArray a = new JsonArray();
		subjects.values().forEach(a::add);
		return a;
	}

	private static int lessonCount(JsonObject book) {
		int n = 0;
		for (JsonElement c : book.getAsJsonArray("chapters")) {
			n += c.getAsJsonObject().getAsJsonArray("lessons").size();
		}
		return n;
	}

	private static JsonObject video(Store s, JsonObject v) {
		int id = v.get("id").getAsInt();
		return obj("id", id, "title", Store.str(v, "title"), "create_time", Store.str(v, "create_time"),
				"description", Store.str(v, "description"), "url", s.playUrl("v" + id), "image", s.img("video-" + id),
				"video_time", Store.str(v, "video_time"), "video_size", String.valueOf(Store.segments(v) * Store.SEGMENT_BYTES),
				"username", Store.str(v, "username"), "user_avatar", s.img(Store.str(v, "user_avatar")));
	}
}
