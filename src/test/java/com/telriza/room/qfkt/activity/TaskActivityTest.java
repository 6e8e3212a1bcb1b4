/*
 * Robolectric tests of the task screen. open() launches TaskActivity, takes the ListView inside
 * its task container and waits until it holds seven rows; tap(i) clicks a row and returns the
 * intent that the click started. One test checks that a task row sends a guest to LoginActivity
 * with type 1 and, once logged in, opens the sign, invitation and share-rule screens. The other
 * checks that offer-wall points are turned into coins a single time while the home screen is open
 * underneath, leaving a balance of 157.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tj.zl.op.os.OffersManager;
import tj.zl.op.os.PointsManager;

public class TaskActivityTest extends AppTestCase {

	/**
	 * Set by open(), so tap() works only after open() has run.
	 */
	private ListView rows;

	private TaskActivity open() {
		TaskActivity task = launch(TaskActivity.class, new Intent(app, TaskActivity.class));
		rows = (ListView) ((ViewGroup) task.findViewById(R.id.lv_task_data)).getChildAt(0);
		// The count includes the header row, so tap(5) is the highest index that hits a row.
		waitUntil(() -> rows.getCount() == 7);
		return task;
	}

	/** Taps task row i (0 = the offer wall); the list's header row comes first. */
	private Intent tap(int i) {
		// The position is shifted past the header, so tap(1) clicks list position 2; a null view
		// and an id of 0 are enough for performItemClick.
		rows.performItemClick(null, i + 1, 0);
		return nextStarted();
	}

	@Test
	public void eachTaskOpensItsScreenOrTheLoginFirst() {
		open();
		Intent login = tap(1);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("type", 0));
		// The same row is tapped again after logging in, now expecting SignActivity in place of
		// the login screen.
		loginAs("1");
		assertEquals(SignActivity.class.getName(), tap(1).getComponent().getClassName());
		assertEquals(InvitationActivity.class.getName(), tap(3).getComponent().getClassName());
		ShareRuleActivity rule = launch(ShareRuleActivity.class, tap(4));
		assertTrue(((TextView) rule.findViewById(R.id.tv_rule_get_content)).getText().toString().startsWith("在播放页点分享"));
	}

	@Test
	public void offerWallPointsBecomeCoinsOnceThoughTheHomeScreenBelowHearsToo() {
		loginAs("1");
		app.setCateName("三年级");
		OffersManager.getInstance(app).onAppLaunch();
		// The 35 set here is the amount the toast below and the final balance expect; the finally
		// block clears it so later tests do not see it.
		System.setProperty("tj.offer.points", "35");
		try {
			// HomeActivity is launched first so it is also alive and receiving the points while
			// the task screen is on top.
			launch(HomeActivity.class, new Intent(app, HomeActivity.class));
			open();
			tap(0);
			waitUntil(() -> "积分兑换成功，获得35金币".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("tj.offer.points");
		}
		waitUntil(() -> PointsManager.getInstance(app).queryPoints() == 0);
		MyGoldActivity gold = launch(MyGoldActivity.class, new Intent(app, MyGoldActivity.class));
		// Waits for the records list to fill so the balance is read after the screen has loaded
		// it.
		waitUntil(() -> ((RecyclerView) gold.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
		// 120 + 2 for today's first login + 35 once
		assertEquals("157", ((TextView) gold.findViewById(R.id.tv_gold_num)).getText().toString());
	}
}
