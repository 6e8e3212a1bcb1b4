/*
 * Tests the "me" page, index 0 of the home screen's fragments. openMe() selects grade 20, launches
 * HomeActivity, waits for fragment 0's view, clicks the me tab and stores that view in me; text()
 * reads a TextView on it and tap() clicks a view and returns the next started intent. One test
 * seeds a play record and a logged-in user with a name and avatar, checks the dashboard, then
 * opens a recent play and the collection screen. The other checks that a guest is sent to login
 * from the collection tile but reaches settings directly.
 */
package com.telriza.room.qfkt.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.activity.IjkPlayActivity;
import com.telriza.room.qfkt.activity.LoginActivity;
import com.telriza.room.qfkt.activity.MyCollectionActivity;
import com.telriza.room.qfkt.activity.SetingActivity;
import com.telriza.room.qfkt.bean.PlayRecordBean;
import com.telriza.room.qfkt.db.DbManage;

import org.junit.Test;

public class FragmentMeTest extends AppTestCase {
	private View me;

	/**
	 * Callers that want a logged-in page call loginAs before this; the guest test calls it without
	 * logging in.
	 */
	private void openMe() {
		app.setCateId("20");
		app.setCateName("三年级");
		HomeActivity home = launch(HomeActivity.class, new Intent());
		waitUntil(() -> home.fragmentList.size() == 3 && home.fragmentList.get(0).getView() != null);
		home.findViewById(R.id.rb_home_me).performClick();
		me = home.fragmentList.get(0).getView();
	}

	private String text(int id) {
		return ((TextView) me.findViewById(id)).getText().toString();
	}

	private Intent tap(int id) {
		me.findViewById(id).performClick();
		return nextStarted();
	}

	@Test
	public void dashboardShowsLoginServerStateAndRecentPlays() {
		PlayRecordBean record = new PlayRecordBean();
		record.setCourseId("1011");
		record.setBookid("101");
		record.setKmName("燕子");
		record.setEpisodes(2);
		// Saved before the page opens so the recent-play grid shows it; bookid 101 and episodes 2
		// come back later as the bookid and playPosition extras.
		DbManage.getInstance().save(record);
		loginAs("1");
		app.setUserName("小明");
		app.setUserPic(server.baseUrl() + "/img/avatar-1.png");
		openMe();
		assertEquals("小明", text(R.id.tv_frag_me_user_name));
		assertEquals("三年级", text(R.id.tv_frag_me_choice_grade));
		ImageView avatar = me.findViewById(R.id.iv_frag_me_usericon);
		// The avatar loads from the test server, so the test waits until it has been decoded into
		// a BitmapDrawable.
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
		// user.message after the login gift: 120 + 2 coins, and one message newer than the last read
		waitUntil(() -> text(R.id.tv_frag_me_gold).equals("金币122"));
		assertEquals(View.VISIBLE, me.findViewById(R.id.iv_frag_me_news_pic).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.ll_frag_me_ad).getVisibility());

		GridView recent = me.findViewById(R.id.grid);
		// The first tile is the only saved record.
		recent.performItemClick(recent.getChildAt(0), 0, 0);
		Intent play = nextStarted();
		assertEquals(IjkPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("101", play.getStringExtra("bookid"));
		// playPosition carries the record's episodes value of 2.
		assertEquals(2, play.getIntExtra("playPosition", 0));
		assertEquals(MyCollectionActivity.class.getName(), tap(R.id.tv_frag_me_collection).getComponent().getClassName());
	}

	@Test
	public void guestTilesAskForLoginWhereCodeSays() {
		openMe();
		assertEquals("QQ一键登录", text(R.id.tv_frag_me_user_name));
		// Collection is a tile that needs a login: a guest gets LoginActivity with type 1.
		Intent login = tap(R.id.tv_frag_me_collection);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("type", 0));
		// Settings opens without a login.
		assertEquals(SetingActivity.class.getName(), tap(R.id.rl_frag_me_seting).getComponent().getClassName());
	}
}
