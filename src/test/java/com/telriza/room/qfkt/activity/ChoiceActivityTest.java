/*
 * Tests of the grade chooser screen against the server that AppTestCase starts for each test. A
 * category list cached in shared preferences fills the grade boxes when the server cannot be
 * reached, and a retry loads fresh names and overwrites that cache. The OK button has three
 * outcomes. A guest's choice is only stored in the app and sent to the home screen. A logged-in
 * user's choice is saved on the server before the home screen starts. Keeping the grade the screen
 * was opened with just finishes it.
 */
package com.telriza.room.qfkt.activity;

import static com.telriza.room.qfkt.activity.SplashActivityTest.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

public class ChoiceActivityTest extends AppTestCase {

	/**
	 * Cached reply in the category-list shape: code 0 and one data group whose single item maps
	 * cate_id 20 to a name carrying 旧, so the test can tell the cached name from the one the
	 * server sends.
	 */
	private static final String CACHED = "{\"code\":0,\"msg\":\"\",\"data\":[{\"item\":[{\"cate_id\":\"20\",\"cate_name\":\"旧三年级\"}]}]}";

	private CheckBox box(ChoiceActivity choice, int id) {
		return (CheckBox) choice.findViewById(id);
	}

	@Test
	public void cachedListShowsFirstRetryLoadsAndGuestChoiceIsKeptLocally() {
		SharedPreferenceUtil.setCategoryShare(app, CACHED);
		// With the server stopped before launch, the first load fails, so the retry view appears
		// and the boxes can only be filled from the cache.
		server.stop();
		ChoiceActivity choice = launch(ChoiceActivity.class, new Intent());
		View retry = choice.findViewById(R.id.tv_choice_refresh);
		waitUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("旧三年级", box(choice, R.id.br_3_grade).getText().toString());

		// A newly started server has its own base URL, so qfkt.api must be set again before the
		// retry; stopServer in the base class later stops this new instance.
		server = ApiServer.start();
		System.setProperty("qfkt.api", server.baseUrl());
		retry.performClick();
		waitUntil(() -> "三年级".equals(box(choice, R.id.br_3_grade).getText().toString()));
		assertEquals(View.GONE, retry.getVisibility());
		assertFalse(SharedPreferenceUtil.getCategoryShare(app).contains("旧"));

		choice.findViewById(R.id.butt_ok_choice).performClick();
		assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
		box(choice, R.id.br_1_grade).setChecked(true);
		box(choice, R.id.br_3_grade).setChecked(true);
		// Checking grade 3 after grade 1 leaves grade 1 unchecked, so at most one grade is ever
		// chosen.
		assertFalse(box(choice, R.id.br_1_grade).isChecked());
		choice.findViewById(R.id.butt_ok_choice).performClick();
		Intent home = nextStarted();
		assertEquals(".activity.HomeActivity", name(home));
		assertEquals("20", home.getStringExtra("id"));
		assertEquals("三年级", app.getCateName());
	}

	@Test
	public void loggedInChoiceIsSavedWithTheServer() throws Exception {
		loginAs("2");
		ChoiceActivity choice = launch(ChoiceActivity.class, new Intent());
		// The tag is set only once the server's list has been bound to the box, and clicking OK
		// before that would leave no category id to save.
		waitUntil(() -> box(choice, R.id.br_mid1_grade).getTag() != null);
		box(choice, R.id.br_mid1_grade).setChecked(true);
		choice.findViewById(R.id.butt_ok_choice).performClick();
		Intent[] home = new Intent[1];
		// The home screen starts only after the save request's reply, so the intent is polled; the
		// one-slot array lets the lambda keep it.
		waitUntil(() -> (home[0] = nextStarted()) != null);
		assertEquals("14", home[0].getStringExtra("id"));
		JSONObject me = new JSONObject(RemoteImpl.getInstance().getUserInfo(app, null));
		assertEquals("14", me.getJSONObject("data").getString("cate_id"));
	}

	@Test
	public void currentGradeComesCheckedAndKeepingItCloses() {
		SharedPreferenceUtil.setCategoryShare(app, CACHED);
		// The id and name extras mark the current grade; confirming it unchanged finishes the
		// screen without starting another.
		ChoiceActivity choice = launch(ChoiceActivity.class, new Intent().putExtra("id", "20").putExtra("name", "三年级"));
		assertTrue(box(choice, R.id.br_3_grade).isChecked());
		choice.findViewById(R.id.butt_ok_choice).performClick();
		assertTrue(choice.isFinishing());
		assertNull(nextStarted());
	}
}
