/*
 * Tests the login screen with a simulated QQ login. It checks that the agreement box gates login,
 * that a new user is registered and later requests carry the session, that logging in from inside
 * the app opens a fresh home, and that guests can skip. logIn ticks the box, taps login and polls
 * for the next started activity. The "qq.openid" system property chooses which user the login
 * returns, and forgetQqUser clears it after every test.
 */
package com.telriza.room.qfkt.activity;

import static com.telriza.room.qfkt.activity.SplashActivityTest.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

	@After
	public void forgetQqUser() {
		System.clearProperty("qq.openid");
	}

	/** Ticks the agreement, taps login and returns the screen it goes on to. */
	private Intent logIn(LoginActivity login) {
		((CheckBox) login.findViewById(R.id.cb_login)).setChecked(true);
		login.findViewById(R.id.ll_login_click).performClick();
		Intent[] next = new Intent[1];
		// A one-element array lets the lambda store the intent it polled; waiting ends on the
		// first non-null result.
		waitUntil(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	@Test
	public void newQqUserIsRegisteredAndLaterRequestsCarryTheSession() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		// With the agreement unticked, the tap starts nothing even after the looper idles.
		login.findViewById(R.id.ll_login_click).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());

		// With no openid set, the user is new: it is registered, greeted with the gift toast and
		// sent to ChoiceActivity, and user info then returns its uid.
		assertEquals(".activity.ChoiceActivity", name(logIn(login)));
		assertEquals("注册成功，送你20金币和1张下载券", ShadowToast.getTextOfLatestToast());
		assertTrue(app.getIsLogin());
		JSONObject me = new JSONObject(RemoteImpl.getInstance().getUserInfo(app, null));
		assertEquals(0, me.getInt("code"));
		assertEquals(app.getUid(), me.getJSONObject("data").getString("uid"));
		assertEquals("QQ用户", me.getJSONObject("data").getString("nick_name"));
	}

	@Test
	public void loginFromTheAppGoesBackToAFreshHome() {
		System.setProperty("qq.openid", "openid-user-1");
		// An existing home is built first. nextStarted discards whatever it started so logIn later
		// sees only the login's next screen.
		ActivityController<HomeActivity> old = Robolectric.buildActivity(HomeActivity.class).setup();
		nextStarted();
		// Type 1 marks a login from inside the app: skip is hidden, and success starts a new home
		// and finishes both the login and the old home.
		Intent type1 = new Intent().putExtra("type", 1);
		LoginActivity login = launch(LoginActivity.class, type1);
		assertEquals(View.GONE, login.findViewById(R.id.login_skip_tv).getVisibility());

		assertEquals(".activity.HomeActivity", name(logIn(login)));
		assertEquals("1", app.getUid());
		assertEquals("20", app.getCateId());
		assertTrue(login.isFinishing());
		assertTrue(old.get().isFinishing());
		// The replaced home closes without ending the app.
		old.pause().stop().destroy();

		login = launch(LoginActivity.class, type1);
		// In the same mode the close button simply finishes the login screen.
		login.findViewById(R.id.iv_login_close).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void guestSkipsAndReadsTheAgreement() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.tv_agreement).performClick();
		ServiceProvisionActivity terms = launch(ServiceProvisionActivity.class, nextStarted());
		assertTrue(((TextView) terms.findViewById(R.id.tv_content)).getText().length() > 0);

		// Skipping with no grade chosen goes to ChoiceActivity. Once grade 20 is set, skipping
		// opens home with "id" 20 and still no login.
		login.findViewById(R.id.login_skip_tv).performClick();
		assertEquals(".activity.ChoiceActivity", name(nextStarted()));
		app.setCateId("20");
		login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_skip_tv).performClick();
		Intent home = nextStarted();
		assertEquals(".activity.HomeActivity", name(home));
		assertEquals("20", home.getStringExtra("id"));
		assertFalse(app.getIsLogin());
	}
}
