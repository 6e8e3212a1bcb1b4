package com.telriza.room.qfkt.util;

/**
 * Matches whole strings exactly and case-sensitively, so "//my/set/about" is not caught by the
 * "//my/set" check and order does not matter. Null and unknown values fall through to
 * SetingActivity.
 */
public class SchemeUtils {
	/**
	 * 通过 scheme 获取对应的activity
	 */
	public static String getActivity(String  sheme_value) {
		//我的金币
		if ("//my/my_coin".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.MyGoldActivity";
		}
		//金币规则
		if ("//my/my_coin/rule".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.RuleActivity";
		}
		//商城
		if ("//my/shop".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.ShopingActivity";
		}
		//卡券
		if ("//my/card".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.MyCardActivity";
		}
		//消息
		if ("//my/message".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.NewsActivity";
		}
		//反馈
		if ("//my/feedback".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.FeedbackActivity";
		}
		//下载
		if ("//my/download".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.DownloadActivity";
		}
		//我的收藏
		if ("//my/collect".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.MyCollectionActivity";
		}
		//任务中心
		if ("//my/task".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.TaskActivity";
		}
		//邀请
		if ("//my/invite".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.InvitationActivity";
		}
		//邀请 也是 邀请
		if ("//my/invite/input".equals(sheme_value)) {
			// Both invite schemes open the same activity.
			return "com.telriza.room.qfkt.activity.InvitationActivity";
		}
		//我的票
		if ("//my/m".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.ChoiceActivity";
		}
		//最近播放
		if ("//my/record".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.PlayRecordActivity";
		}
		//设置
		if ("//my/set".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.SetingActivity";
		}
		//关于我们
		if ("//my/set/about".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.AboutUsActivity";
		}
		//服务协议
		if ("//my/set/about/private".equals(sheme_value)) {
			return "com.telriza.room.qfkt.activity.ServiceProvisionActivity";
		}
		// default.
		return "com.telriza.room.qfkt.activity.SetingActivity";
	}
}
