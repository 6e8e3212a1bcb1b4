/*
 * @Before openHome logs in as user 1 with grade 20, launches HomeActivity and takes one started
 * intent. Each test then attaches a fragment with show(), which adds it to android.R.id.content
 * and runs the transaction at once, so its view can be used as soon as show() returns. The tests
 * cover FragmentOpen listing, collecting, sharing and its coin reward; FragmentOpen loading and
 * paging with a failing follow list; FragmentGrade2 tabs; and the text of FragmentSubjects and
 * CardDiscountFragment. shows() and name() come from MainActivityTest and SplashActivityTest.
 */
package com.telriza.room.qfkt.fragment;

import static com.telriza.room.qfkt.activity.MainActivityTest.shows;
import static com.telriza.room.qfkt.activity.SplashActivityTest.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.activity.MyCardActivity;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The fragments no screen of the app starts, started by the test in a host screen. */
public class UnstartedFragmentsTest extends AppTestCase {

	private HomeActivity home;

	@Before
	public void openHome() {
		loginAs("1");
		app.setCateId("20");
		app.setCateName("三年级");
		home = launch(HomeActivity.class, new Intent());
		// Takes the intent HomeActivity starts on launch, so later nextStarted calls in the tests
		// get the intents the tests themselves cause.
		nextStarted();
	}

	private static <T extends Fragment> T show(FragmentActivity host, T fragment) {
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Without this, commit() only schedules the add, and getView() would still be null when
		// the test reads it.
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	@Test
	public void openFeedListsVideosCollectsAndShares() throws Exception {
		FragmentOpen open = show(home, new FragmentOpen(home));
		// firstGetData() starts the first load; the ListView is the first child of the open_list
		// container.
		open.firstGetData();
		ListView list = (ListView) ((ViewGroup) open.getView().findViewById(R.id.open_list)).getChildAt(0);
		waitUntil(() -> list.getChildCount() > 0 && shows(list.getChildAt(0), "Hello 你好"));

		list.getChildAt(0).findViewById(R.id.tv_item_cerebra_collection).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(RemoteImpl.getInstance().getAllStock(app, null).contains("{\"course_id\":9,"));

		list.getChildAt(0).findViewById(R.id.tv_item_cerebra_share).performClick();
		Intent share = nextStarted();
		assertEquals(".activity.MyShareActivity", name(share));
		// The share screen is told the video type through the videoType extra, expected to be
		// "nddk".
		assertEquals("nddk", share.getStringExtra("videoType"));
		int coins = app.getCoinNum();
		open.onActivityResult(0, 200, null);
		// The balance is read before the result is delivered; resultCode 200 should add 3 coins,
		// so a balance of 122 would be expected to reach 125.
		waitUntil(() -> app.getCoinNum() == coins + 3);
	}

	@Test
	public void openFeedLoadsWithoutTheFollowListAndTakesEmptyPages() {
		// A token the server rejects makes the follow list fail while the feed itself still loads.
		app.setToken("stale");
		FragmentOpen open = show(home, new FragmentOpen(home));
		open.firstGetData();
		ListView list = (ListView) ((ViewGroup) open.getView().findViewById(R.id.open_list)).getChildAt(0);
		waitUntil(() -> list.getChildCount() > 0 && shows(list.getChildAt(0), "Hello 你好"));
		int rows = list.getAdapter().getCount();
		open.onRefresh();
		// Each refresh or load-more is followed by replies() before the next call is made.
		replies();
		for (int page = 0; page < 3; page++) {
			open.onLoadMore();
			replies();
		}
		// Four loads add only five rows in total, so the test expects some of those pages to be
		// empty and taken without error.
		assertEquals(rows + 5, list.getAdapter().getCount());
	}

	@Test
	public void tabbedGradePageShowsABookPerTab() {
		FragmentGrade2 grade = show(home, new FragmentGrade2(home, "20"));
		TabLayout tabs = (TabLayout) grade.getView().findViewById(R.id.sliding_tabs_languageinfo);
		waitUntil(() -> tabs.getTabCount() == 2);
		assertTrue(shows(tabs.getTabAt(1).getCustomView(), "数学"));
		ViewPager pages = (ViewPager) grade.getView().findViewById(R.id.viewpager_languageinfo);
		waitUntil(() -> shows(pages, "人教版"));
		pages.setCurrentItem(1);
		TextView title = (TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.textView);
		// Selecting page 1 should color tab 1's title with main_green_color.
		assertEquals(home.getResources().getColor(R.color.main_green_color), title.getCurrentTextColor());
	}

	@Test
	public void subjectAndCouponPagesShowTheirText() {
		FragmentSubjects subjects = show(home, new FragmentSubjects(home));
		subjects.setTvText("数学");
		assertTrue(shows(subjects.getView(), "数学"));
		MyCardActivity cards = launch(MyCardActivity.class, new Intent());
		// The coupon fragment is hosted in MyCardActivity, not home, and is expected to show the
		// card_discount_nodata text.
		CardDiscountFragment coupons = show(cards, new CardDiscountFragment(cards));
		assertTrue(shows(coupons.getView(), cards.getString(R.string.card_discount_nodata)));
	}
}
