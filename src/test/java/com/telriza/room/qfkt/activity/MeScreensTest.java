/*
 * Covers the secondary "me" screens: nickname editing, feedback, messages, rule and task pages,
 * and the agreement and upload texts. save taps the title bar's right-hand view, which these
 * screens use as their submit action. started takes the next started intent and fails if it
 * targets a different class, so each step checks where a tap leads.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

public class MeScreensTest extends AppTestCase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void save(Activity a) {
		a.findViewById(R.id.tv_home_right_view).performClick();
	}

	/**
	 * Throws if nothing was started, since the intent is then null.
	 */
	private Intent started(Class<?> cls) {
		Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void nicknameIsSavedAndEmptyRefused() throws Exception {
		loginAs("1");
		app.setUserName("小明");
		launch(EditUserActivity.class, new Intent()).findViewById(R.id.rl_edituser_name).performClick();
		AlterNameActivity a = launch(AlterNameActivity.class, started(AlterNameActivity.class));
		EditText name = a.findViewById(R.id.et_name);
		assertEquals("小明", name.getText().toString());
		// An empty name is refused with a toast and the screen stays open; a valid one finishes it
		// and is stored both locally and on the server.
		name.setText("");
		save(a);
		assertEquals("请输入有效昵称", ShadowToast.getTextOfLatestToast());
		name.setText("明明");
		save(a);
		waitUntil(a::isFinishing);
		assertEquals("明明", app.getUserName());
		assertTrue(RemoteImpl.getInstance().getUserInfo(app, null).contains("\"nick_name\":\"明明\""));
	}

	@Test
	public void feedbackIsSentFromEitherButton() {
		FeedbackActivity f = launch(FeedbackActivity.class, new Intent());
		// Empty feedback is refused; the bottom submit button then sends the text and finishes the
		// screen.
		save(f);
		assertEquals("提交反馈不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.et_feedback_content)).setText("希望增加英语课");
		f.findViewById(R.id.but_feedback_submit).performClick();
		waitUntil(f::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesListAndOpenInWeb() {
		loginAs("1");
		// The unread flag is set to 1 beforehand so the test can see that opening the messages
		// screen clears it to 0.
		app.setIsNew(1);
		NewsActivity n = launch(NewsActivity.class, new Intent());
		assertEquals(0, app.getIsNew());
		ListView list = n.findViewById(R.id.lv_news_list);
		waitUntil(() -> list.isShown() && list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent web = started(WebActivity.class);
		assertEquals("新课程上架", web.getStringExtra("title"));
		// The first row is message 3, opened in a web page with its title and message-specific
		// URL.
		assertTrue(web.getStringExtra("url").startsWith("https://m.news.example/message/message?msg_id=3&params="));

		ListView info = launch(NewsInfoActivity.class, new Intent()).findViewById(R.id.lv_news_list);
		waitUntil(() -> info.isShown() && info.getChildCount() == 3);
	}

	@Test
	public void rulePagesShowTheirTexts() throws Exception {
		RuleActivity r = launch(RuleActivity.class, new Intent());
		waitUntil(() -> text(r, R.id.tv_rule_get_content).startsWith("每日签到得5金币"));
		assertEquals("金币的用途", text(r, R.id.tv_rule_use_title));
		String get = text(r, R.id.tv_rule_get_content);
		server.stop(); // shown again from the cache
		assertEquals(get, text(launch(RuleActivity.class, new Intent()), R.id.tv_rule_get_content));

		// A new server is started and its base URL stored in "qfkt.api", so later requests reach
		// it and not the stopped one.
		server = ApiServer.start();
		System.setProperty("qfkt.api", server.baseUrl());
		loginAs("1");
		TaskActivity t = launch(TaskActivity.class, new Intent());
		// The task list's first child is the inner ListView that takes item clicks.
		ListView tasks = (ListView) ((ViewGroup) t.findViewById(R.id.lv_task_data)).getChildAt(0);
		waitUntil(() -> tasks.getChildCount() > 1);
		tasks.performItemClick(null, 5, 0); // the share task, after the header and the offer-wall row
		ShareRuleActivity s = launch(ShareRuleActivity.class, started(ShareRuleActivity.class));
		assertTrue(text(s, R.id.tv_rule_get_content).startsWith("在播放页点分享"));

		// The agreement screen's title and the upload screen's content text must both be filled
		// in.
		assertEquals("用户协议", text(launch(ServiceProvisionActivity.class, new Intent()), R.id.tv_home_middle_title));
		assertTrue(text(launch(UploadActivity.class, new Intent()), R.id.tv_content).length() > 0);
	}
}
