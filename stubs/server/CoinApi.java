// Stand-in API server (part): coins and cards: shop, sign-in calendar, downloads, shares, points, invitations.
package server;

import static server.ApiServer.fail;
import static server.ApiServer.obj;
import static server.ApiServer.ok;
import static server.ApiServer.user;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CoinApi {

	private CoinApi() {
	}

	static void register(Map<String, ApiServer.Api> r) {
		r.put("/shop/goods_list", (s, q) -> {
			JsonArray banners = new JsonArray();
			for (JsonElement b : s.seed.getAsJsonArray("shop_banners")) {
				banners.add(s.banner(b.getAsJsonObject()));
			}
			JsonArray goods = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray("goods")) {
				JsonObject g = e.getAsJsonObject();
				goods.add(obj("consume_coin", g.get("consume_coin").getAsInt(), "goods_id", Store.str(g, "goods_id"),
						"goods_name", Store.str(g, "goods_name"), "image", s.img(Store.str(g, "image")), "goods_type", Store.str(g, "goods_type")));
			}
			return ok("", obj("coin_count", q.user == null ? 0 : q.user.coins, "banner", banners, "goods_list", goods));
		});
		r.put("/shop/coin_convert", user((s, q) -> {
			JsonObject g = goods(s, q.s("goods_id"));
			if (g == null) {
				return fail("商品不存在");
			}
			Store.User u = q.user;
			int price = g.get("consume_coin").getAsInt();
			if (u.coins < price) {
				return fail("金币不足，还差" + (price - u.coins) + "金币");
			}
			String name = Store.str(g, "goods_name");
			int count = g.get("count").getAsInt();
			s.coin(u, -price, "兑换" + name);
			if ("1".equals(Store.str(g, "goods_type"))) {
				u.downloads += count;
				u.downLog.add(new Store.Log("兑换" + name, count, Store.now()));
			} else {
				u.mends += count;
				u.mendLog.add(new Store.Log("兑换" + name, count, Store.now()));
			}
			return ok("兑换成功", obj("coin_count", u.coins, "download_num", u.downloads, "mend_num", u.mends));
		}));
		r.put("/book/download", user((s, q) -> {
			Store.Lesson l = s.lessons.get(q.s("course_id"));
			if (l == null) {
				return fail("视频不存在");
			}
			Store.User u = q.user;
			int type;
			String tip, action = "";
			if ("1".equals(Store.str(l.book, "is_free"))) {
				type = 3;
				tip = "免费课程，开始下载";
			} else if (u.downloaded.contains(l.id())) {
				type = 3;
				tip = "已下载过的视频，免费再次下载";
			} else if (u.downloads > 0) {
				type = 0;
				u.downloads--;
				u.downloaded.add(l.id());
				u.downLog.add(new Store.Log("下载《" + l.name() + "》", -1, Store.now()));
				tip = "已使用1张下载券，还剩" + u.downloads + "张";
			} else if (u.coins >= cheapestCard(s)) {
				return ok("", obj("type", 1, "tip", "下载券不足，可用金币到商城兑换下载券", "action", "去兑换"));
			} else {
				return ok("", obj("type", 2, "tip", "下载券和金币都不足，去完成任务赚金币吧", "action", "去做任务"));
			}
			return ok("", obj("type", type, "tip", tip, "action", action, "video_time", Store.str(l.data, "video_time"),
					"video_size", Store.segments(l.data) * Store.SEGMENT_BYTES, "download_url", s.playUrl("c" + l.id())));
		}));
		r.put("/sign/list", user((s, q) -> {
			Store.User u = q.user;
			LocalDate today = Store.today();
			String desc = "+" + s.reward("sign_coin");
			JsonArray month = new JsonArray();
			int done = 0;
			for (LocalDate d = today.withDayOfMonth(1); d.getMonth() == today.getMonth(); d = d.plusDays(1)) {
				int isSign;
				String type;
				if (u.signed.contains(d) || u.mended.contains(d)) {
					isSign = u.signed.contains(d) ? 1 : 2;
					type = "1";
					done++;
				} else if (d.isAfter(today)) {
					isSign = 0;
					type = "4";
				} else if (d.equals(today)) {
					isSign = 0;
					type = "1";
				} else if (mendable(u, d)) {
					isSign = 3;
					type = "2";
				} else {
					isSign = 4;
					type = "3";
				}
				month.add(obj("day", String.valueOf(d.getDayOfMonth()), "desc", desc, "is_sign", isSign, "type", type));
			}
			int missed = missed(u).size();
			boolean signed = u.signed.contains(today);
			JsonObject mend = missed == 0 ? obj("desc", "无需补签", "type", 0)
					: u.mends > 0 ? obj("desc", "补签", "type", 1) : obj("desc", "兑换补签卡", "type", 2);
			JsonObject icon = new JsonObject();
			for (String k : new String[] {"sign_in", "download", "gift", "coin"}) {
				icon.add(k, obj("mdpi", s.img("icon-" + k + "-mdpi"), "hdpi", s.img("icon-" + k + "-hdpi"),
						"xhdpi", s.img("icon-" + k + "-xhdpi"), "xxhdpi", s.img("icon-" + k + "-xxhdpi")));
			}
			return ok("", obj("count", obj("sign_desc", "本月已签到" + done + "天",
					"mend_desc", "补签卡" + u.mends + "张，本月可补签" + missed + "天"),
					"month_list", month, "icon", icon, "rule", s.textObj("sign_rule"),
					"button", obj("sign_button", obj("desc", signed ? "今日已签到" : "签到", "type", signed ? 0 : 1), "mend_button", mend)));
		}));
		r.put("/sign/sign_action", user((s, q) -> {
			Store.User u = q.user;
			if (!u.signed.add(Store.today())) {
				return fail("今天已经签到过了");
			}
			int coin = s.reward("sign_coin");
			s.coin(u, coin, "每日签到");
			return ok("签到成功", obj("h1", "获得" + coin + "金币", "coin", coin));
		}));
		r.put("/sign/mend_action", user((s, q) -> {
			Store.User u = q.user;
			List<LocalDate> missed = missed(u);
			if (missed.isEmpty()) {
				return fail("本月没有需要补签的日子");
			}
			if (u.mends <= 0) {
				return fail("补签卡不足，请到商城兑换");
			}
			LocalDate d = missed.get(missed.size() - 1);
			String day = d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
			u.mends--;
			u.mendLog.add(new Store.Log("补签" + day, -1, Store.now()));
			u.mended.add(d);
			int coin = s.reward("sign_coin");
			s.coin(u, coin, "补签");
			return ok("补签成功", obj("h1", "已补签" + day + "，获得" + coin + "金币", "coin", coin));
		}));
		r.put("/share/share", user((s, q) -> {
			int type = q.i("video_type", -1);
			Store.Lesson l = s.lessons.get(q.s("video_id"));
			boolean exists = type == 2 ? s.videos.containsKey(q.i("video_id", -1)) : (type == 0 || type == 1) && l != null && l.bookType() == type;
			if (!exists) {
				return fail("分享的视频不存在");
			}
			Store.User u = q.user;
			if (!Store.today().equals(u.shareDay)) {
				u.shareDay = Store.today();
				u.shareCount = 0;
			}
			if (u.shareCount >= s.reward("share_daily")) {
				return fail("分享成功，今日分享奖励已领完");
			}
			u.shareCount++;
			int coin = s.reward("share_coin");
			s.coin(u, coin, "分享视频");
			return ok("分享成功，获得" + coin + "金币", obj("coin", coin));
		}));
		r.put("/ads/coin_exchange", user((s, q) -> {
			String plain = Store.decryptRsa(q.s("coin_num"));
			JsonObject p;
			try {
				p = JsonParser.parseString(plain).getAsJsonObject();
			} catch (RuntimeException e) {
				return fail("参数错误");
			}
			Store.User u = q.user;
			String number = Store.str(p, "number");
			int coin;
			long time;
			try {
				coin = (int) (Float.parseFloat(number) / s.reward("points_per_coin"));
				time = Long.parseLong(Store.str(p, "time"));
			} catch (NumberFormatException e) {
				return fail("参数错误");
			}
			if (coin <= 0) {
				return fail("积分不足");
			}
			// Two screens report the same balance at once, each stamped when its request goes out:
			// the same number within 5 s is exchanged once.
			for (long t = time - 5; t <= time + 5; t++) {
				if (u.exchanged.contains(number + "@" + t)) {
					return fail("该笔积分已兑换");
				}
			}
			u.exchanged.add(number + "@" + time);
			s.coin(u, coin, "积分兑换");
			return ok("兑换成功", obj("coin", coin, "coin_msg", "积分兑换成功，获得" + coin + "金币"));
		}));
		r.put("/invite/home", user((s, q) -> {
			Store.User u = q.user;
			List<Store.User> top = new ArrayList<>();
			for (Store.User o : s.users.values()) {
				if (invitees(s, o) > 0) {
					top.add(o);
				}
			}
			top.sort((a, b) -> invitees(s, b) - invitees(s, a));
			JsonArray items = new JsonArray();
			for (Store.User o : top) {
				items.add(obj("username", o.nick, "total", invitees(s, o), "user_avatar", s.avatarUrl(o), "invite_uid", o.uid));
			}
			int n = invitees(s, u);
			return ok("", obj("top", obj("title", s.text("invite_top_title"), "item", items),
					"h1", "已邀请" + n + "位好友", "h2", "共获得" + n * s.reward("inviter_coin") + "金币",
					"share_title", s.text("invite_share_title"), "share_desc", s.text("invite_share_desc") + "，邀请码" + u.inviteCode(),
					"share_img", s.img(s.text("invite_share_img")), "action_desc", s.text("invite_action_desc"),
					"action_img", s.img(s.text("invite_action_img")), "invite_code", u.inviteCode()));
		}));
		r.put("/invite/get_invite", user((s, q) -> {
			Store.User u = q.user;
			return u.invitedBy != null
					? ok("", obj("tip", "你已填写过邀请码，你的邀请码是" + u.inviteCode(), "is_input", 0))
					: ok("", obj("tip", "填写好友的邀请码，立即获得" + s.reward("invitee_coin") + "金币", "is_input", 1));
		}));
		r.put("/invite/post_invite", user((s, q) -> {
			Store.User u = q.user;
			if (u.invitedBy != null) {
				return fail("你已经填写过邀请码");
			}
			String code = q.s("invite_code").trim();
			Store.User from = s.byInviteCode(code);
			if (from == null) {
				return fail("邀请码不存在");
			}
			if (from == u) {
				return fail("不能填写自己的邀请码");
			}
			u.invitedBy = from.uid;
			s.coin(u, s.reward("invitee_coin"), "填写邀请码奖励");
			s.coin(from, s.reward("inviter_coin"), "邀请好友奖励");
			return ok("领取成功", obj("h1", "邀请码填写成功", "h2", "你获得了" + s.reward("invitee_coin") + "金币",
					"h3", "邀请人" + from.nick + "获得了" + s.reward("inviter_coin") + "金币",
					"h4", "把你的邀请码" + u.inviteCode() + "分享给好友，还能赚更多金币"));
		}));
	}

	private static JsonObject goods(Store s, String id) {
		for (JsonElement e : s.seed.getAsJsonArray("goods")) {
			if (Store.str(e.getAsJsonObject(), "goods_id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int cheapestCard(Store s) {
		int min = Integer.MAX_VALUE;
		for (JsonElement e : s.seed.getAsJsonArray("goods")) {
			if ("1".equals(Store.str(e.getAsJsonObject(), "goods_type"))) {
				min = Math.min(min, e.getAsJsonObject().get("consume_coin").getAsInt());
			}
		}
		return min;
	}

	/** A day of this month before today, not before the account existed, neither signed nor mended. */
	private static boolean mendable(Store.User u, LocalDate d) {
		LocalDate created = Instant.ofEpochSecond(u.created).atZone(Store.ZONE).toLocalDate();
		return d.isBefore(Store.today()) && !d.isBefore(created) && !u.signed.contains(d) && !u.mended.contains(d);
	}

	private static List<LocalDate> missed(Store.User u) {
		List<LocalDate> days = new ArrayList<>();
		for (LocalDate d = Store.today().withDayOfMonth(1); d.isBefore(Store.today()); d = d.plusDays(1)) {
			if (mendable(u, d)) {
				days.add(d);
			}
		}
		return days;
	}

	private static int invitees(Store s, Store.User u) {
		int n = 0;
		for (Store.User o : s.users.values()) {
			if (u.uid.equals(o.invitedBy)) {
				n++;
			}
		}
		return n;
	}
}
