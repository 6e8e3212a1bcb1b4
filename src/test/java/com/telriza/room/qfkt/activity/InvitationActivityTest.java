/*
 * Covers the invitation screen: choosing a tab from the start intent, claiming a friend's code,
 * sharing the invitation, surviving recreation, and serialising its bean. open logs in, launches
 * with the "position" extra and waits until both the header text and shareImg are loaded. The
 * claim and share tests read the button label only after it changes, because the code tab fills in
 * after that wait.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.InvitationBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class InvitationActivityTest extends AppTestCase {

	private InvitationActivity screen;

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The position extra picks the pager page; for example, 1 opens the code tab, as the first
	 * test checks.
	 */
	private InvitationActivity open(String uid, int position) {
		loginAs(uid);
		screen = launch(InvitationActivity.class, new Intent(app, InvitationActivity.class).putExtra("position", position));
		waitUntil(() -> text(R.id.tv_invitation_share_h1).length() > 0 && screen.shareImg != null);
		return screen;
	}

	@Test
	public void codeTabFromThePushTakesAFriendsCodeAfterARefusedOne() throws Exception {
		// User 3 has entered no code, so the code tab offers the claim button.
		open("3", 1);
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager_languageinfo)).getCurrentItem());
		waitUntil(() -> "立即领取".equals(text(R.id.but_fragment_code)));
		EditText code = (EditText) screen.findViewById(R.id.et_fragment_code);
		// Code 9999 is refused with a toast. Code 1001 then succeeds: it shows the prompt with 20
		// coins, turns the button into sharing, hides the field and makes coin_count 50.
		code.setText("9999");
		screen.findViewById(R.id.but_fragment_code).performClick();
		waitUntil(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
		code.setText("1001");
		screen.findViewById(R.id.but_fragment_code).performClick();
		waitUntil(() -> screen.findViewById(R.id.ll_fragment_code_prompt).getVisibility() == View.VISIBLE);
		assertEquals("你获得了20金币", text(R.id.tv_fragment_code_text2));
		assertEquals("分享邀请码给好友", text(R.id.but_fragment_code));
		assertEquals(View.GONE, code.getVisibility());
		assertTrue(RemoteImpl.getInstance().getMyGoldList(app, Collections.singletonMap("page", "1")).contains("\"coin_count\":50"));
	}

	@Test
	public void aUserWhoEnteredACodeSharesTheInvitation() {
		// User 2 has already entered a code, so the field is hidden and the header counts zero
		// invited friends.
		open("2", 0);
		assertEquals("已邀请0位好友", text(R.id.tv_invitation_share_h1));
		waitUntil(() -> "分享邀请码给好友".equals(text(R.id.but_fragment_code)));
		assertEquals(View.GONE, screen.findViewById(R.id.et_fragment_code).getVisibility());
		screen.findViewById(R.id.butt_invitation_share).performClick();
		Intent share = shadowOf(screen).getNextStartedActivityForResult().intent;
		MyShareActivity sharing = launch(MyShareActivity.class, share);
		assertEquals("http://m.sample-app.example/share/invite?&i=MTAwMg==", sharing.shareUrl);
		waitUntil(sharing::isFinishing);
		// 200 is the result code the share screen returns on success.
		assertEquals(200, shadowOf(sharing).getResultCode());
	}

	@Test
	public void bothTabsComeBackWhenTheSystemRecreatesTheScreen() {
		loginAs("2");
		// setup runs the whole lifecycle, and recreate rebuilds the activity from saved state, so
		// restored tabs must still load both the header and the code button.
		ActivityController<InvitationActivity> controller = Robolectric.buildActivity(InvitationActivity.class,
				new Intent(app, InvitationActivity.class)).setup();
		screen = controller.get();
		waitUntil(() -> text(R.id.tv_invitation_share_h1).length() > 0);
		controller.recreate();
		screen = controller.get();
		waitUntil(() -> "已邀请0位好友".equals(text(R.id.tv_invitation_share_h1)) && "分享邀请码给好友".equals(text(R.id.but_fragment_code)));
	}

	@Test
	public void invitationWithItsTopListSerializes() throws IOException {
		// writeObject throws if anything reachable from the bean cannot be serialised, so this
		// passes only when both the bean and its inner TopBean can be.
		InvitationBean bean = new InvitationBean();
		bean.top = bean.new TopBean();
		bean.top.title = "top";
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(bean);
	}
}
