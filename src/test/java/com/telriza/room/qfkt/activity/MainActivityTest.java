/*
 * Checks the alternate home screen: each radio button moves the pager to its page and that page
 * loads its content, and back must be pressed twice to exit. shows searches a view tree for a
 * visible TextView with exact text, so the test can poll pages until their data arrives.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

	/** Whether a shown view under v reads text. */
	public static boolean shows(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void alternateHomeLoadsEachTabsPageAndExitsOnSecondBack() {
		loginAs("1");
		app.setCateId("20");
		app.setCateName("三年级");
		MainActivity main = launch(MainActivity.class, new Intent());
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home_content);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		waitUntil(() -> shows(pages.getItem(0).getView(), "数学"));

		((RadioButton) main.findViewById(R.id.rb_home_open)).setChecked(true);
		// Checking a button moves the pager directly: open goes to index 1 and me to index 2.
		assertEquals(1, pager.getCurrentItem());
		waitUntil(() -> shows(pages.getItem(1).getView(), "数学"));
		((RadioButton) main.findViewById(R.id.rb_home_me)).setChecked(true);
		assertEquals(2, pager.getCurrentItem());
		// The me page's label is "金币" followed by the coin count, so the test waits for the user's
		// coins, at least 120, and then that exact label.
		waitUntil(() -> app.getCoinNum() >= 120 && shows(pages.getItem(2).getView(), "金币" + app.getCoinNum()));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A second press right after the first falls inside the exit window and finishes the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
