/*
 * Drives the home screen's tab bar and view pager against the local API server. The pages and
 * radio buttons must follow the server's category list. Back must be pressed twice to exit.
 * Entering home must grant a login gift and set up push notifications. Each test first calls open,
 * which may overwrite the server's seeded categories, logs in, launches home and waits for the
 * pager adapter; home and pager stay null until then, and checked and page read tab state through
 * them.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.fragment.FragmentGrade;
import com.telriza.room.qfkt.fragment.FragmentMe;
import com.telriza.room.qfkt.fragment.FragmentOpenList;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

public class HomeTabsTest extends AppTestCase {
	private HomeActivity home;
	private ViewPager pager;

	/**
	 * A null category keeps the server's default seed. Otherwise the JSON array text replaces
	 * "system_category" in the seed object, which is reached by reflection through the private
	 * fields "store" and "seed". This happens before login so the home request already sees it.
	 */
	private void open(String category) throws Exception {
		if (category != null) {
			Field f = ApiServer.class.getDeclaredField("store");
			f.setAccessible(true);
			Object store = f.get(server);
			f = store.getClass().getDeclaredField("seed");
			f.setAccessible(true);
			((JsonObject) f.get(store)).add("system_category", JsonParser.parseString(category));
		}
		loginAs("1");
		app.setCateId("20");
		app.setCateName("三年级");
		home = launch(HomeActivity.class, new Intent());
		pager = home.findViewById(R.id.vp_home_content);
		// Pages are built only after the category request returns, so reading the pager before the
		// adapter exists would see no pages.
		waitUntil(() -> pager.getAdapter() != null);
	}

	private boolean checked(int id) {
		return ((RadioButton) home.findViewById(id)).isChecked();
	}

	/**
	 * Maps the pager's current index into home.fragmentList, so it relies on that list being in
	 * pager order.
	 */
	private Object page() {
		return home.fragmentList.get(pager.getCurrentItem());
	}

	@Test
	public void tabsFollowServerListAndBackTwiceExits() throws Exception {
		open(null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.rb_home_language).getVisibility());
		assertTrue(checked(R.id.rb_home_course));
		assertTrue(page() instanceof FragmentGrade);
		home.findViewById(R.id.rb_home_open).performClick();
		assertTrue(page() instanceof FragmentOpenList);
		// Moving the pager must also check the matching button, so selection flows from pager to
		// radio group as well as the other way.
		pager.setCurrentItem(0);
		assertTrue(checked(R.id.rb_home_me));

		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Idling 2100 ms lets the first press expire, so the next press only shows the prompt
		// again and the press after it finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(home.isFinishing());
	}

	@Test
	public void buttonsFindTheirPagesInServerOrder() throws Exception {
		// Open (type 2) is listed before course (type 0), yet each button still reaches its own
		// fragment, so buttons find pages by type rather than by fixed index.
		open("[{type_id:2,is_display:1},{type_id:0,is_display:1}]");
		assertTrue(page() instanceof FragmentGrade);
		assertTrue(checked(R.id.rb_home_course));
		home.findViewById(R.id.rb_home_open).performClick();
		assertTrue(page() instanceof FragmentOpenList);
		pager.setCurrentItem(2);
		assertTrue(page() instanceof FragmentGrade);
		assertTrue(checked(R.id.rb_home_course));
	}

	@Test
	public void hiddenCourseIsNeitherShownNorChecked() throws Exception {
		// is_display 0 hides the course button and keeps it unchecked, so the first shown tab,
		// open, is selected instead.
		open("[{type_id:0,is_display:0},{type_id:2,is_display:1}]");
		assertEquals(View.GONE, home.findViewById(R.id.rb_home_course).getVisibility());
		assertFalse(checked(R.id.rb_home_course));
		assertTrue(checked(R.id.rb_home_open));
		assertTrue(page() instanceof FragmentOpenList);
	}

	@Test
	public void resultWithoutOpenPageIsIgnored() throws Exception {
		open("[{type_id:0,is_display:1},{type_id:2,is_display:0}]");
		assertEquals(View.GONE, home.findViewById(R.id.rb_home_open).getVisibility());
		// With the open page hidden, result code 200 must leave the current page alone rather than
		// jump to a page that is missing.
		home.onActivityResult(0, 200, null);
		assertTrue(page() instanceof FragmentGrade);
	}

	@Test
	public void entryTakesLoginGiftAndStartsPush() throws Exception {
		open(null);
		waitUntil(() -> userInfo().contains("\"coin_num\":122")); // 120 + the gift of 2
		// Reads the push library's static default builder and checks that home gave it the app's
		// custom layout and view ids; names[i] is paired with ids[i].
		Field f = PushManager.class.getDeclaredField("defaultBuilder");
		f.setAccessible(true);
		CustomPushNotificationBuilder b = (CustomPushNotificationBuilder) f.get(null);
		String[] names = {"layoutId", "iconId", "titleId", "textId"};
		int[] ids = {R.layout.notification_custom_builder, R.id.notification_icon, R.id.notification_title, R.id.notification_text};
		for (int i = 0; i < ids.length; i++) {
			f = CustomPushNotificationBuilder.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			assertEquals(ids[i], f.getInt(b));
		}
	}

	/**
	 * Wraps the checked exception in an AssertionError so the call can sit inside a waitUntil
	 * lambda.
	 */
	private String userInfo() {
		try {
			return RemoteImpl.getInstance().getUserInfo(app, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void offlineShowsFallbackPages() throws Exception {
		// Network type -1 means no connection; the fallback still builds three pages but opens on
		// the me page.
		setNetwork(-1);
		open(null);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(page() instanceof FragmentMe);
		assertTrue(checked(R.id.rb_home_me));
		home.findViewById(R.id.rb_home_course).performClick();
		assertTrue(page() instanceof FragmentGrade);
	}
}
