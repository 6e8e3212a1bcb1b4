/*
 * Tests where SplashActivity routes and how it handles the update prompt. start reports storage
 * mounted, launches the splash into the splash field and moves the main looper one second on so
 * the fade ends. route then waits for the started screen, checks that the splash finishes and
 * returns the short class name through name, which PushBDReceiverTest also imports. Tests set
 * stored state on app or server before each route, so the order of calls inside a test decides
 * what is expected.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.util.SharedPreferenceUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class SplashActivityTest extends AppTestCase {

	private SplashActivity splash;

	/** Launches the splash and lets its fade end. */
	private void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		splash = launch(SplashActivity.class, new Intent());
		// idleFor advances the looper clock by one second and runs the tasks due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The screen the splash routes to. */
	private String route() {
		start();
		Intent[] next = new Intent[1];
		// The poll stores the first non-null intent in the array, since a lambda cannot assign a
		// local.
		waitUntil(() -> (next[0] = nextStarted()) != null);
		assertTrue(splash.isFinishing());
		return name(next[0]);
	}

	public static String name(Intent intent) {
		return intent.getComponent().getShortClassName();
	}

	@Test
	public void routesByStoredStateAndLogsInAgainBeforeHome() {
		// A latest version code of 27 gives no update prompt, so routing is not held by a dialog.
		server.setLatestVersionCode(27);
		// With nothing stored the guide comes first; then login once the guide flag is set, the
		// choice screen once logged in, and home once a grade and an open id are stored.
		assertEquals(".activity.GuideActivity", route());
		app.setIsIntoGuide(true);
		assertEquals(".activity.LoginActivity", route());
		loginAs("2");
		assertEquals(".activity.ChoiceActivity", route());
		app.setCateId("18");
		app.setCateName("一年级");
		app.setQOpenID("openid-user-2");
		assertEquals(".activity.HomeActivity", route());
		// Routing to home must have replaced the stored token with a new one.
		assertNotEquals("token-user-2", app.getToken());
		// With local data and login info cleared, the splash still goes home, but not logged in.
		app.clearLocalData();
		SharedPreferenceUtil.clearLoginInfo(app);
		assertEquals(".activity.HomeActivity", route());
		assertFalse(app.getIsLogin());
	}

	@Test
	public void guideIsShownOnFirstLaunchOnly() {
		server.setLatestVersionCode(27);
		assertEquals(".activity.GuideActivity", route());
		GuideActivity guide = launch(GuideActivity.class, new Intent());
		guide.findViewById(R.id.guide_go).performClick();
		assertEquals(".activity.LoginActivity", name(nextStarted()));
		assertEquals(".activity.LoginActivity", route());
	}

	@Test
	public void failedBackgroundLoginStillOpensHome() {
		app.setIsIntoGuide(true);
		loginAs("1");
		app.setCateId("20");
		app.setCateName("三年级");
		// The server is stopped, so the background login fails, yet home must still open.
		server.stop();
		assertEquals(".activity.HomeActivity", route());
	}

	@Test
	public void offlineSkipsTheVersionCheckAndDenialCloses() {
		// With this network setting no version prompt holds the route, which reaches the guide.
		setNetwork(-1);
		assertEquals(".activity.GuideActivity", route());
		// Denying the phone-state permission and then answering the splash's last request with a
		// denial must finish the splash.
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		start();
		ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(splash.isFinishing());
	}

	/** The update prompt shown by the splash, once the version check has answered. */
	private PromptDialog prompt() {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (PromptDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateIsDownloadedOnWifiAndAnsweredOnlyByItsButtons() throws Exception {
		start();
		PromptDialog dialog = prompt();
		TextView msg = (TextView) dialog.findViewById(R.id.tv_dialog_content);
		assertEquals("发现新版本2.2.0：新增下载管理，修复已知问题", msg.getText().toString());
		((View) msg.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A touch at (5,5) on the content area must leave the dialog open; only its buttons answer
		// it.
		assertTrue(dialog.isShowing());
		dialog.tv_dialog_ok.performClick();
		Intent down = nextStarted();
		// The started download URL ends in c=www here.
		assertEquals(server.baseUrl() + "/apk/qfkt-2.2.0.apk?c=www", down.getStringExtra("url"));
		assertFalse(dialog.isShowing());

		DownApkActivity apk = launch(DownApkActivity.class, down);
		Intent[] install = new Intent[1];
		// DownApkActivity downloads the file, then starts the package installer with the file's
		// path as data; the file must be non-empty and the activity must finish.
		waitUntil(() -> (install[0] = nextStarted()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
		assertTrue(apk.isFinishing());
	}

	@Test
	public void mobileDataAsksAgainAndSkippingRoutesOn() {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		start();
		prompt().tv_dialog_ok.performClick();
		PromptDialog again = prompt();
		assertEquals("继续下载", again.tv_dialog_ok.getText().toString());
		again.tv_dialog_ok.performClick();
		assertEquals(".activity.DownApkActivity", name(nextStarted()));

		// A second start shows the prompt again; declining with tv_dialog_no routes on to the
		// guide.
		start();
		prompt().tv_dialog_no.performClick();
		assertEquals(".activity.GuideActivity", name(nextStarted()));
	}
}
