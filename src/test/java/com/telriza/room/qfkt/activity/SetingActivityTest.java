/*
 * Tests the settings screen. Its two switches must survive a relaunch, and the version check
 * offers an update download that asks again on mobile data. A server reporting version 27 yields a
 * toast instead, and logging out leaves the home screen's me tab in the guest state. dialog polls
 * until a PromptDialog is the latest dialog and is showing, because dialogs follow asynchronous
 * server answers.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.Switch;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SetingActivityTest extends AppTestCase {

	private static PromptDialog dialog() {
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing());
		return (PromptDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void switchesPersistAndOfferedUpdateDownloads() {
		SetingActivity s = launch(SetingActivity.class, new Intent());
		s.findViewById(R.id.switch_seting_play_onoff).performClick();
		s.findViewById(R.id.switch_seting_dwon_onoff).performClick();
		// A second launch must read the saved values, so checked switches show the clicks were
		// stored, not just the old views' state.
		s = launch(SetingActivity.class, new Intent());
		assertTrue(((Switch) s.findViewById(R.id.switch_seting_play_onoff)).isChecked());
		assertTrue(((Switch) s.findViewById(R.id.switch_seting_dwon_onoff)).isChecked());
		assertTrue(app.isPlayOnoff() && app.isDownOnoff());

		// Storage is reported mounted before the check so the download branch is taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		s.findViewById(R.id.rl_seting_score).performClick();
		dialog().tv_dialog_ok.performClick();
		Intent down = nextStarted();
		assertEquals(DownApkActivity.class.getName(), down.getComponent().getClassName());
		// Only the prefix is checked; the value after c= is left open.
		assertTrue(down.getStringExtra("url").startsWith(server.baseUrl() + "/apk/qfkt-2.2.0.apk?c="));
	}

	@Test
	public void mobileDataAsksBeforeDownloading() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// On a mobile network the update dialog is followed by a second prompt whose OK must be
		// pressed before the download screen starts.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		launch(SetingActivity.class, new Intent()).findViewById(R.id.rl_seting_score).performClick();
		PromptDialog update = dialog();
		update.tv_dialog_ok.performClick();
		PromptDialog mobile = dialog();
		assertEquals("继续下载", mobile.tv_dialog_ok.getText());
		mobile.tv_dialog_ok.performClick();
		assertEquals(DownApkActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Both dialogs must be dismissed once the download starts.
		assertFalse(update.isShowing() || mobile.isShowing());
	}

	@Test
	public void latestVersionToastsAndAboutUsOpens() {
		// With a latest version code of 27 the check finds no update and shows a toast instead of
		// a dialog.
		server.setLatestVersionCode(27);
		SetingActivity s = launch(SetingActivity.class, new Intent());
		s.findViewById(R.id.rl_seting_score).performClick();
		waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		s.findViewById(R.id.rl_seting_about_us).performClick();
		assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void logoutLeavesAGuest() throws Exception {
		loginAs("1");
		app.setUserName("小明");
		app.setCateId("20");
		app.setCateName("三年级");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Three fragments mean home's pages are built before the me tab is opened.
		waitUntil(() -> home.get().fragmentList.size() == 3);
		home.get().findViewById(R.id.rb_home_me).performClick();
		TextView gold = home.get().findViewById(R.id.tv_frag_me_gold);
		// The gold label must show user 1's 122 coins before logout.
		waitUntil(() -> gold.getText().toString().equals("金币122"));

		// Home is stopped, not destroyed, so it can be restarted after logout and must refresh on
		// resume.
		home.pause().stop();
		SetingActivity s = launch(SetingActivity.class, new Intent());
		s.findViewById(R.id.tv_seting_quit).performClick();
		dialog().tv_dialog_ok.performClick();
		assertTrue(s.isFinishing());
		// The server now answers user info with the please-log-in message, so the session is gone
		// there too.
		assertTrue(RemoteImpl.getInstance().getUserInfo(app, null).contains("请先登录"));
		home.restart().start().resume();
		// After restart the me tab shows the guest login label and the gold label drops its
		// number.
		assertEquals("QQ一键登录", ((TextView) home.get().findViewById(R.id.tv_frag_me_user_name)).getText());
		assertEquals("金币", gold.getText());
	}
}
