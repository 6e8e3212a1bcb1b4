/*
 * Tests the course page, which is index 1 of the home screen's three fragments. course() logs in
 * as user 1, selects grade id 20, launches HomeActivity and returns that page's view once it
 * exists. first() searches a view tree for the first view of a given class and is used to reach
 * the catalogue GridView; started() takes the next started intent and asserts which class it
 * targets. The tests cover a catalogue tap opening the player with its extras, the three banners,
 * the no-network panel retrying, and the page coming back after the activity is recreated.
 */
package com.telriza.room.qfkt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.FullIjkPlayActivity;
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.activity.IjkPlayActivity;
import com.telriza.room.qfkt.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FragmentGradeTest extends AppTestCase {
	/**
	 * Set by course() and read by tests for views outside the page, such as the course tab title.
	 */
	private HomeActivity home;

	private View course() {
		loginAs("1");
		app.setCateId("20");
		app.setCateName("三年级");
		home = launch(HomeActivity.class, new Intent());
		// The fragment's view is null until the fragment is created, so the wait covers both the
		// list size and index 1's view.
		waitUntil(() -> home.fragmentList.size() == 3 && home.fragmentList.get(1).getView() != null);
		return home.fragmentList.get(1).getView();
	}

	/**
	 * Depth-first and pre-order: v itself is returned if it matches, and otherwise the first match
	 * in child order, so an earlier sibling's subtree wins over a later one; null if nothing
	 * matches.
	 */
	private static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		// The instanceof test sits in the loop condition, so a plain View skips the loop and falls
		// through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Intent started(Class<?> cls) {
		Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void catalogueOpensBookInPlayer() {
		View page = course();
		// The grid only appears after the catalogue has loaded, so the assertions wait for it.
		waitUntil(() -> first(page, GridView.class) != null);
		assertEquals("三年级", ((TextView) home.findViewById(R.id.rb_home_course)).getText());
		assertEquals("三年级语文同步精讲", ((TextView) page.findViewById(R.id.tv_banner_title)).getText());
		// The tab TextViews sit one level down, in the indicator's first child.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.indicator_fragment_grade)).getChildAt(0);
		assertEquals("语文", ((TextView) tabs.getChildAt(0)).getText());
		assertEquals("数学", ((TextView) tabs.getChildAt(1)).getText());

		GridView grid = first(page, GridView.class);
		// The row's name is read before the click so it can be compared with the bookName extra.
		String name = ((TextView) grid.getChildAt(0).findViewById(R.id.tv_course_name)).getText().toString();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent i = started(IjkPlayActivity.class);
		assertEquals(name, i.getStringExtra("bookName"));
		assertTrue(i.getStringExtra("bookid").length() > 0);
		// The default of -1 makes a missing style extra fail the check rather than pass as 0.
		assertEquals(0, i.getIntExtra("style", -1));
		assertEquals("三年级", i.getStringExtra("gradeName"));
	}

	@Test
	public void bannersOpenWhatTheyPointTo() {
		View page = course();
		waitUntil(() -> page.findViewById(R.id.vp_banner) != null);
		ViewPager banners = page.findViewById(R.id.vp_banner);
		banners.getChildAt(0).performClick();
		assertEquals("101", started(IjkPlayActivity.class).getStringExtra("bookid"));
		// Each banner is selected without animation before its child is clicked.
		banners.setCurrentItem(1, false);
		banners.getChildAt(1).performClick();
		assertEquals(server.baseUrl() + "/web/activity", started(WebActivity.class).getStringExtra("url"));
		banners.setCurrentItem(2, false);
		banners.getChildAt(banners.getChildCount() - 1).performClick(); // the last banner
		// The last banner's intent does not arrive at once, so nextStarted is polled; the
		// one-element array lets the lambda store it, because a lambda can only capture
		// effectively final locals.
		Intent[] full = new Intent[1];
		waitUntil(() -> (full[0] = nextStarted()) != null);
		assertEquals(FullIjkPlayActivity.class.getName(), full[0].getComponent().getClassName());
		assertEquals(server.baseUrl() + "/sa/v3/video.m3u8", full[0].getStringExtra("path"));
	}

	@Test
	public void noNetworkPanelRetries() {
		// -1 is no connection type, so the page opens showing the no-network panel.
		setNetwork(-1);
		View page = course();
		View noNet = page.findViewById(R.id.ll_no_net);
		assertEquals(View.VISIBLE, noNet.getVisibility());
		noNet.performClick();
		// While still offline, a tap on the panel only shows the error toast.
		assertEquals("抱歉，网络异常...", ShadowToast.getTextOfLatestToast());
		setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
		noNet.performClick();
		// With wifi back, the same tap reloads the page, hides the panel and fills the banner
		// title.
		waitUntil(() -> noNet.getVisibility() == View.GONE);
		assertEquals("三年级语文同步精讲", ((TextView) page.findViewById(R.id.tv_banner_title)).getText());
	}

	@Test
	public void homeWithItsCataloguePagesComesBackWhenTheSystemRecreatesIt() {
		loginAs("1");
		app.setCateId("20");
		app.setCateName("三年级");
		// Built through a controller so the test can call recreate() later.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
		// Waits for the loaded grid before recreating, so the recreate happens with the catalogue
		// already shown.
		waitUntil(() -> controller.get().fragmentList.size() == 3 && controller.get().fragmentList.get(1).getView() != null
				&& first(controller.get().fragmentList.get(1).getView(), GridView.class) != null);
		// recreate() replaces the activity instance, so home is fetched from the controller again
		// and the grid is looked up through the new activity's pager.
		controller.recreate();
		home = controller.get();
		waitUntil(() -> home.fragmentList.size() == 3 && first(home.findViewById(R.id.vp_home_content), GridView.class) != null);
	}
}
