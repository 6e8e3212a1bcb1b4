/*
 * Builds and sends the app's API requests. Each public method starts from the device body made by
 * getJson, adds the fields its endpoint needs from the caller's map or from the application, and
 * passes the body's JSON text, a path and a dotted method name to ConnectionManage.dnsPost,
 * returning the response text unchanged. Only uploadUserPic stops short of sending and returns
 * upload parameters instead. The instance holds no request state, since each call builds its own
 * JSONObject, and any JSON or connection failure is thrown to the caller.
 */
package com.telriza.room.qfkt.service.imp;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.service.api.IRemote;
import com.telriza.room.qfkt.util.http.ConnectionManage;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteImpl implements IRemote {

	/**
	 * Created when the class loads; with the private constructor below, this is the only instance,
	 * and getInstance returns it on every call.
	 */
	private static IRemote remote = new RemoteImpl();
	String endDay;
	String arrival;

	private RemoteImpl() {
	}

	public static IRemote getInstance() {
		return remote;
	}

	/**
	 * Casts context to ZnxhBaseApplication, so any other Context fails with ClassCastException
	 * before anything is sent; uId is not read, and the body holds only getJson's fields.
	 */
	@Override
	public String getTest(Context context, String uId) throws Exception {
		ConnectionManage connManage = ConnectionManage.getInstance(context);
		return connManage.dnsPost(context, "/home/index/", "home.index", getJson((ZnxhBaseApplication) context).toString());
	}

	/**
	 * 用户登录 user.login
	 */
	@Override
	public String myLogin(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// The credentials come from the application (getQOpenID, getQToken), not from map, while
		// the other four fields are read from map. org.json's put removes a key whose value is
		// null, so a missing map entry such as gender leaves gender out of the body rather than
		// sending it empty.
		JSONObject json = getJson(application);
		json.put("open_id",application.getQOpenID());
		json.put("access_token",application.getQToken());
		json.put("nick_name",map.get("nick_name"));
		json.put("user_avatar",map.get("user_avatar"));
		json.put("expire_in",map.get("expire_in"));
		json.put("gender",map.get("gender"));
		// A ConnectionManage is fetched with the application as its context on each request rather
		// than kept in a field.
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/user/login", "user.login", json.toString());
	}


	/**
	 * /category/list
	 */
	@Override
	public String getCategory(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// map is never read here, so it may be null; the body is just getJson's device fields and
		// channel.
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/category/list", "category.list", getJson(application).toString());
	}


	/**
	 * Sends nothing beyond getJson's fields; the map argument is ignored.
	 */
	@Override
	public String checkVersion(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/system/check_version", "system.check_version", getJson(application).toString());
	}

	@Override
	public String getSystemCategory(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/system/category", "system.category", getJson(application).toString());
	}

	@Override
	public String setCategoryChoice(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// map must not be null, since map.get would throw NullPointerException; a missing cate_id
		// key only drops cate_id from the body.
		JSONObject json = getJson(application);
		json.put("cate_id",map.get("cate_id"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/category/choice", "category.choice", json.toString());
	}

	@Override
	public String getHomeIndexData(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// Same body as setCategoryChoice, device fields plus cate_id; only the path and method
		// name differ, and getLanguagesData below repeats the pattern for book.list.
		JSONObject json = getJson(application);
		json.put("cate_id",map.get("cate_id"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/home/index", "home.index",json.toString());
	}



	@Override
	public String getLanguagesData(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		json.put("cate_id",map.get("cate_id"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/book/list", "book.list",json.toString());
	}


	@Override
	public String getLanguagesListInfoData(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// Adds only book_id: for example map {book_id=12} yields the device fields plus
		// "book_id":"12", sent as a JSON string, not a number.
		JSONObject json = getJson(application);
		json.put("book_id",map.get("book_id"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/book/chapter", "book.chapter",json.toString());
	}


	@Override
	public String getVideoBookCourse(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// course_id is the only extra field; a null value leaves it out of the body.
		JSONObject json = getJson(application);
		json.put("course_id",map.get("course_id"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/book/course", "book.course",json.toString());
	}

	@Override
	public String getCerebraList(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// All three values are sent as the strings given, so page "2" goes as "2", not 2; any of
		// them missing from map is simply absent from the body.
		JSONObject json = getJson(application);
		json.put("page",map.get("page"));
		json.put("action_type",map.get("action_type"));
		json.put("update_time",map.get("update_time"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/cerebra/list", "cerebra.list",json.toString());
	}

	@Override
	public String getMyGoldList(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// A single page field; getMyDownloadCard, getSignCard and getMessage below build the same
		// body for their own endpoints.
		JSONObject json = getJson(application);
		json.put("page",map.get("page"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/user/my_coin", "user.my_coin",json.toString());
	}

	@Override
	public String getGoldRule(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// No map fields are needed; the body is only getJson's output, as in getGoodsList below.
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/user/coin_rule", "user.coin_rule",getJson(application).toString());
	}

	@Override
	public String getGoodsList(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/shop/goods_list", "shop.goods_list",getJson(application).toString());
	}

	@Override
	public String getCoinConvert(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// goods_id picks the item to convert coins for; it is passed through unchecked.
		JSONObject json = getJson(application);
		json.put("goods_id",map.get("goods_id"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/shop/coin_convert", "shop.coin_convert",json.toString());
	}

	@Override
	public String getMyDownloadCard(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		json.put("page",map.get("page"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/user/my_download", "user.my_download",json.toString());
	}

	@Override
	public String getSignCard(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		json.put("page",map.get("page"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/user/my_mend", "user.my_mend",json.toString());
	}

	@Override
	public String getMessage(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		json.put("page",map.get("page"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/message/list", "message.list",json.toString());
	}

	@Override
	public String getCollectionList(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// Only type is added, so the returned list depends on that value and the device fields
		// alone.
		JSONObject json = getJson(application);
		json.put("type",map.get("type"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/stock/course_list", "stock.course_list",json.toString());
	}

	@Override
	public String addCollectionData(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// Reads the map key "id" but sends it as course_id, so callers must put the id under "id";
		// type is passed through under its own name.
		JSONObject json = getJson(application);
		json.put("course_id",map.get("id"));
		json.put("type",map.get("type"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/stock/add", "stock.add",json.toString());
	}

	@Override
	public String deleteCollectionData(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		// Deletion is keyed by stock_id, not by the id given to addCollectionData, so the caller
		// must supply a stock_id.
		json.put("stock_id",map.get("stock_id"));

		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/stock/delete", "stock.delete",json.toString());
	}

	@Override
	public String getTaskListData(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// map is ignored, like getInviteData below; both send only getJson's fields.
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/user/task_list", "user.task_list",getJson(application).toString());
	}

	@Override
	public String getInviteData(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/invite/home", "invite.home",getJson(application).toString());
	}

	@Override
	public String submitFeedback(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		// The feedback text is sent as content unchanged; JSONObject.toString escapes any quotes
		// or newlines in it.
		json.put("content",map.get("content"));

		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/system/suggest", "system.suggest",json.toString());
	}

	@Override
	public String getSignList(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/sign/list", "sign.list",getJson(application).toString());
	}

	@Override
	public String isAllowDownload(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		json.put("course_id",map.get("course_id"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/book/download", "book.download",json.toString());
	}

	@Override
	public String setSignAction(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// Signing sends no map fields; the body is getJson's alone, as for setMendSignAction
		// below.
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/sign/sign_action", "sign.sign_action",getJson(application).toString());
	}

	@Override
	public String setMendSignAction(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/sign/mend_action", "sign.mend_action",getJson(application).toString());
	}

	@Override
	public String setShareBack(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// Three independent values; for example map {video_id=5, task_id=3} sends video_id "5" and
		// task_id "3" and omits video_type.
		JSONObject json = getJson(application);
		json.put("video_id",map.get("video_id"));
		json.put("video_type",map.get("video_type"));
		json.put("task_id",map.get("task_id"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/share/share", "share.share",json.toString());
	}

	@Override
	public String postInviteShare(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		// invite_code is read from map and sent under the same name.
		json.put("invite_code",map.get("invite_code"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/invite/post_invite", "invite.post_invite",json.toString());
	}

	@Override
	public String getInviteShare(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// getInviteShare, getUserInfo, getPresendCoin and getAllStock all ignore map and post only
		// getJson's fields.
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/invite/get_invite", "invite.get_invite",getJson(application).toString());
	}

	@Override
	public String getUserInfo(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/user/info", "user.info",getJson(application).toString());
	}

	@Override
	public String getUserIsNew(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		// last_time is forwarded as whatever string the caller holds, with no parsing here.
		json.put("last_time",map.get("last_time"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/user/message", "user.message",json.toString());
	}

	@Override
	public String getPresendCoin(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/user/login_presend_coin", "user.login_presend_coin",getJson(application).toString());
	}

	@Override
	public String getAllStock(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/stock/user_all_stock", "stock.user_all_stock",getJson(application).toString());
	}

	@Override
	public String getCerebraPlayUrl(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		// video_id selects what the play request is for; the response text is returned as is.
		json.put("video_id",map.get("video_id"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/cerebra/play", "cerebra.play",json.toString());
	}

	@Override
	public String getCoinExchange(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		// coin_num is sent as the caller's string, with no check here that it is numeric or
		// positive.
		json.put("coin_num",map.get("coin_num"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/ads/coin_exchange", "ads.coin_exchange",json.toString());
	}

	@Override
	public String setUserInfo(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		// Reads "name", not "nick_name", from map and adds nick_name only when it is neither null
		// nor empty; for example {name=""} sends just the device fields, so this path cannot set
		// an empty nick name.
		JSONObject json = getJson(application);
		String nickName = map.get("name");
		if (nickName!=null&&!"".equals(nickName)){
			json.put("nick_name",nickName);
		}
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/user/settings", "user.settings",json.toString());
	}

	@Override
	public RequestParams  uploadUserPic(ZnxhBaseApplication application, Map<String, String> map, File file) throws Exception {
		// map is not read; getUploadParams joins getJson's body with file for the same
		// user.settings endpoint that setUserInfo posts to, and the parameters come back unsent.
		JSONObject json = getJson(application);
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.getUploadParams(application, "/user/settings", "user.settings",json.toString(),file);
	}

	@Override
	public String setChannelId(ZnxhBaseApplication application, Map<String, String> map) throws Exception {
		JSONObject json = getJson(application);
		// channel_id from map is separate from the channel field getJson fills from
		// application.getChannel(); both go into the body.
		json.put("channel_id",map.get("channel_id"));
		ConnectionManage connManage = ConnectionManage.getInstance(application);
		return connManage.dnsPost(application, "/message/push_msg", "message.push_msg",json.toString());
	}

	/**
	 * Builds the base body each request starts from. If any of the four device values is null or
	 * empty, getDeviceInfo() is called once, and all values are then read again from the getters
	 * below, so the body carries whatever they return after that call; channel is not part of the
	 * check.
	 */
	private JSONObject getJson(ZnxhBaseApplication application) throws JSONException {
		String device_type = application.getDeviceType();
		String device_name = application.getDeviceName();
		String system_version = application.getSystemVersion();
		String device_code = application.getDeviceCode();
		if (device_type == null || "".equals(device_type) || device_name == null || "".equals(device_name) || system_version == null || "".equals(system_version) || device_code == null || "".equals(device_code)) {
			application.getDeviceInfo();
		}

		// A fresh object per call, so fields one method adds never reach another request; a value
		// still null here is dropped by put, leaving that key out.
		JSONObject json = new JSONObject();
		json.put("device_type", application.getDeviceType());
		json.put("device_name", application.getDeviceName());
		json.put("system_version", application.getSystemVersion());
		json.put("device_code", application.getDeviceCode());
		json.put("channel", application.getChannel());
		return json;
	}

}
