// Stand-in API server (part): account, profile, grade choice, histories, tasks, messages, version, feedback.
package server;

import static server.ApiServer.fail;
import static server.ApiServer.obj;
import static server.ApiServer.ok;
import static server.ApiServer.user;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class UserApi {

	private static final int PAGE = 10;

	private UserApi() {
	}

	static void register(Map<String, ApiServer.Api> r) {
		r.put("/user/login", (s, q) -> {
			String openId = q.s("open_id");
			if (openId.isEmpty()) {
				return fail("登录失败，请重试");
			}
			Store.User u = s.byOpenId(openId);
			boolean isNew = u == null;
			if (isNew) {
				u = s.register(openId, q.s("nick_name"), q.s("user_avatar"), q.s("gender"));
			}
			u.token = Store.newToken();
			JsonObject d = obj("token", u.token, "uid", u.uid, "user_avatar", s.avatarUrl(u), "is_register", isNew ? 1 : 0,
					"nick_name", u.nick, "cate_id", u.cateId);
			if (isNew) {
				d.addProperty("register_tip", s.text("register_tip"));
			}
			return ok("登录成功", d);
		});
		r.put("/user/info", user((s, q) -> {
			Store.User u = q.user;
			return ok("", obj("uid", u.uid, "nick_name", u.nick, "user_avatar", s.avatarUrl(u), "gender", u.gender,
					"cate_id", u.cateId, "coin_num", u.coins, "download_num", u.downloads, "mend_num", u.mends,
					"invite_code", u.inviteCode()));
		}));
		r.put("/user/settings", user((s, q) -> {
			Store.User u = q.user;
			String nick = q.s("nick_name").trim();
			if (q.file != null && q.file.length > 0) {
				u.avatarImage = q.file;
				u.avatarVersion++;
				if (!nick.isEmpty()) {
					u.nick = nick;
				}
				return ok("头像修改成功", obj("nick_name", u.nick, "user_avatar", s.avatarUrl(u)));
			}
			if (nick.isEmpty()) {
				return fail("昵称不能为空");
			}
			u.nick = nick;
			return ok("昵称修改成功", obj("nick_name", u.nick));
		}));
		r.put("/user/message", user((s, q) -> {
			Store.User u = q.user;
			long read = u.msgRead;
			try {
				read = Math.max(read, Long.parseLong(q.s("last_time").trim()));
			} catch (NumberFormatException e) {
				// keeps the stored read time
			}
			long newest = 0;
			for (JsonElement m : s.seed.getAsJsonArray("messages")) {
				newest = Math.max(newest, m.getAsJsonObject().get("time").getAsLong());
			}
			return ok("", obj("is_new", newest > read ? 1 : 0, "last_time", String.valueOf(read),
					"banner_pic", s.img(s.text("banner_pic")), "coin_num", u.coins));
		}));
		r.put("/user/login_presend_coin", user((s, q) -> {
			Store.User u = q.user;
			if (Store.today().equals(u.presendDay)) {
				return fail("今日登录奖励已领取");
			}
			u.presendDay = Store.today();
			int coin = s.reward("login_coin");
			s.coin(u, coin, "每日登录");
			return ok("每日登录奖励" + coin + "金币", obj("coin", coin));
		}));
		r.put("/user/my_coin", user((s, q) -> ok("", obj("coin_count", q.user.coins,
				"coin_list", page(q.user.coinLog, q.i("page", 1))))));
		r.put("/user/my_download", user((s, q) -> ok("", obj("download_count", q.user.downloads,
				"download_desc", s.textObj("download_desc"), "download_list", page(q.user.downLog, q.i("page", 1))))));
		r.put("/user/my_mend", user((s, q) -> ok("", obj("mend_count", q.user.mends,
				"mend_desc", s.textObj("mend_desc"), "mend_list", page(q.user.mendLog, q.i("page", 1))))));
		r.put("/user/coin_rule", (s, q) -> ok("", s.seed.getAsJsonObject("coin_rule")));
		r.put("/user/task_list", (s, q) -> {
			JsonArray tasks = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray("tasks")) {
				JsonObject t = e.getAsJsonObject().deepCopy();
				int id = t.get("task_id").getAsInt();
				// An empty action marks a task done today.
				if (q.user != null && (id == 1 && q.user.signed.contains(Store.today())
						|| id == 2 && Store.today().equals(q.user.presendDay))) {
					t.addProperty("action", "");
				}
				tasks.add(t);
			}
			return ok("", obj("task_img", s.img(s.text("task_img")), "share_desc", s.text("share_desc"), "task_list", tasks));
		});
		r.put("/message/list", (s, q) -> {
			JsonArray all = new JsonArray();
			List<JsonElement> msgs = s.seed.getAsJsonArray("messages").asList();
			for (int i = msgs.size() - 1; i >= 0; i--) {
				JsonObject m = msgs.get(i).getAsJsonObject();
				all.add(obj("msg_id", Store.str(m, "msg_id"), "title", Store.str(m, "title"), "desc", Store.str(m, "desc"),
						"thumb_image", s.img(Store.str(m, "thumb_image")), "create_time", Store.time(m.get("time").getAsLong())));
			}
			if (q.user != null) {
				q.user.msgRead = Store.now();
			}
			int from = (Math.max(1, q.i("page", 1)) - 1) * 20;
			JsonArray list = new JsonArray();
			for (int i = from; i < Math.min(all.size(), from + 20); i++) {
				list.add(all.get(i));
			}
			return ok("", list);
		});
		r.put("/message/push_msg", user((s, q) -> {
			if (q.s("channel_id").isEmpty()) {
				return fail("缺少channel_id");
			}
			q.user.channelId = q.s("channel_id");
			return ok("绑定成功", obj("channel_id", q.user.channelId));
		}));
		r.put("/system/check_version", (s, q) -> {
			JsonObject v = s.seed.getAsJsonObject("version");
			boolean old = q.i("version_code", 0) < v.get("version_code").getAsInt();
			return ok("", obj("status", old ? 101 : 100, "msg", Store.str(v, old ? "msg" : "latest_msg"),
					"url", s.base + "/apk/" + Store.str(v, "apk"), "version_code", v.get("version_code").getAsInt(),
					"version_name", Store.str(v, "version_name")));
		});
		r.put("/system/suggest", (s, q) -> {
			String content = q.s("content").trim();
			if (content.isEmpty()) {
				return fail("反馈内容不能为空");
			}
			s.suggestions.add(new String[] {q.user == null ? "0" : q.user.uid, content});
			return ok("反馈成功", obj("count", s.suggestions.size()));
		});
		r.put("/category/list", (s, q) -> ok("", s.seed.getAsJsonArray("categories")));
		r.put("/category/choice", (s, q) -> {
			String id = q.s("cate_id");
			String name = s.cateName(id);
			if (name == null) {
				return fail("年级不存在");
			}
			if (q.user != null) {
				q.user.cateId = id;
			}
			return ok("设置成功", obj("cate_id", id, "cate_name", name));
		});
	}

	/** One page of a history, newest first; null past the end so that the list ends. */
	static JsonArray page(List<Store.Log> log, int page) {
		JsonArray a = new JsonArray();
		int from = (Math.max(1, page) - 1) * PAGE;
		for (int i = log.size() - 1 - from; i >= 0 && a.size() < PAGE; i--) {
			Store.Log l = log.get(i);
			a.add(obj("remark", l.remark, "consume_num", l.num, "create_time", Store.time(l.time)));
		}
		return a.size() == 0 ? null : a;
	}
}
