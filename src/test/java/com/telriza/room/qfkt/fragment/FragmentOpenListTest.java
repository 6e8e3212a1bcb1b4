/*
 * Tests the video feed on the home screen's open tab. openFeed() builds HomeActivity through a
 * controller that is kept for rotations and teardown, waits for the pager adapter, clicks the open
 * tab and waits for more than one row. row(), title() and stockTag() read a bound row's view, its
 * title and its collection button's tag; media() registers 60-second clips with ShadowMediaPlayer
 * at the server's video URLs, and tapCover() clicks a row's cover. The tests cover pull-to-refresh
 * and load-more with favourite marks, a single shared player moving between rows and into full
 * screen on rotation, receiver cleanup, the mobile-network prompt, and collecting then
 * uncollecting.
 */
package com.telriza.room.qfkt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class FragmentOpenListTest extends AppTestCase {

	/**
	 * Kept so tests can send configuration changes and destroy the activity.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private RecyclerView list;

	private void openFeed() {
		app.setCateName("三年级");
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		home = controller.get();
		waitUntil(() -> ((ViewPager) home.findViewById(R.id.vp_home_content)).getAdapter() != null);
		home.findViewById(R.id.rb_home_open).performClick();
		// The assignment inside the lambda fills the list field while the wait polls.
		waitUntil(() -> (list = (RecyclerView) home.findViewById(R.id.recyclerView)) != null && list.getAdapter().getItemCount() > 1);
	}

	private View row(int i) {
		// findViewHolderForAdapterPosition gives null for a row that is not laid out, so tests
		// scroll and idle the looper before reading far rows.
		return list.findViewHolderForAdapterPosition(i).itemView;
	}

	private String title(int i) {
		return ((TextView) row(i).findViewById(R.id.tv_video_title)).getText().toString();
	}

	private int stockTag(int i) {
		// The tag is 0 for a row that is not collected and another value once it is.
		return (int) row(i).findViewById(R.id.ib_video_collection).getTag();
	}

	@Test
	public void feedLoadsThenPullsNewerAndPushesOlderWithFavourites() {
		loginAs("1");
		openFeed();
		assertEquals(5, list.getAdapter().getItemCount());
		assertEquals("Hello 你好", title(0));
		// Waits until the image loader has cached the first row's cover, video 9.
		waitUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains("/img/video-9.png"));
		// The server gets a newer video before the pull, so the refresh has one to bring in.
		server.addVideo("新视频");
		View pull = home.findViewById(R.id.swipeRefreshLayout);
		// A synthetic drag at x 100: down at y 100, thirty moves from 120 to 700 in steps of 20,
		// then up at 700; event times of t plus y keep them in order.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 700; y += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
		// 5 rows plus the 1 new video.
		waitUntil(() -> list.getAdapter().getItemCount() == 6);
		assertEquals("新视频", title(0));
		assertEquals("为你加载1条最新视频", ((TextView) home.findViewById(R.id.tv_prompt_open)).getText().toString());
		// Scrolling to the last row triggers load-more, which brings the count from 6 to 10.
		list.scrollToPosition(5);
		waitUntil(() -> list.getAdapter().getItemCount() == 10);
		list.scrollToPosition(8);
		// Idling the main looper lets row 8 be bound before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// the oldest row is video 2; video 3 above it is user 1's favourite
		assertEquals("古诗朗读技巧", title(8));
		assertEquals(0, stockTag(8));
		assertEquals("巧算二十四点", title(7));
		assertEquals(2, stockTag(7));
	}

	@Test
	public void failedFavouritesStillLoadTheFeed() {
		// A user id with a token the server rejects, so the favourites request fails while the
		// feed request still runs.
		app.setUid("1");
		app.setToken("stale");
		openFeed();
		assertEquals("Hello 你好", title(0));
	}

	private void media(int... ids) {
		for (int id : ids) {
			// Keyed by the exact URL the player asks for; MediaInfo takes a 60000 ms duration and
			// no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/sa/v" + id + "/video.m3u8"),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	private void tapCover(int i) {
		row(i).findViewById(R.id.showview).performClick();
	}

	@Test
	public void tapPlaysInItsRowMovesToTheNextAndRotatesFullScreenAndBack() {
		media(9, 8);
		openFeed();
		tapCover(0);
		// videoItemView is a static on HomeActivity, so a single player view serves every row.
		waitUntil(() -> HomeActivity.videoItemView.isPlay());
		assertSame(row(0).findViewById(R.id.layout_video), HomeActivity.videoItemView.getParent());
		// While the player is in the row, its cover is hidden.
		assertEquals(View.GONE, row(0).findViewById(R.id.showview).getVisibility());
		tapCover(1);
		// Tapping row 1 moves the same player into row 1.
		assertSame(row(1).findViewById(R.id.layout_video), HomeActivity.videoItemView.getParent());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// In landscape the list is hidden and the player moves into full_screen.
		waitUntil(() -> list.getVisibility() == View.GONE);
		assertSame(home.findViewById(R.id.full_screen), HomeActivity.videoItemView.getParent());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		assertSame(row(1).findViewById(R.id.layout_video), HomeActivity.videoItemView.getParent());
		// Back in portrait, the player returns to row 1 and is still playing.
		assertTrue(HomeActivity.videoItemView.isPlay());
	}

	@Test
	public void playerOfARowScrolledAwayReturnsToTheCornerAfterFullScreen() {
		media(9);
		openFeed();
		tapCover(0);
		waitUntil(() -> HomeActivity.videoItemView.isPlay());
		list.scrollToPosition(4);
		// Row 0 is scrolled out, so its video layout is no longer available when the player comes
		// back.
		shadowOf(Looper.getMainLooper()).idle();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		waitUntil(() -> list.getVisibility() == View.GONE);
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		// With its row gone, the player is placed in HomeActivity.videoLayout.
		assertSame(HomeActivity.videoLayout, HomeActivity.videoItemView.getParent());
	}

	@Test
	public void closedHomeLeavesNoRotationReceiverBehind() {
		openFeed();
		controller.pause().stop().destroy();
		// After destroy, no receiver registered with the app may still listen for the
		// onConfigurationChanged action.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(w.intentFilter.hasAction("onConfigurationChanged"));
		}
	}

	@Test
	public void offWifiAsksBeforePlaying() {
		media(9);
		openFeed();
		// The network is switched to mobile after the feed loads, so the tap brings up the prompt
		// and the player stays unattached until OK is pressed.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		tapCover(0);
		assertEquals(null, HomeActivity.videoItemView.getParent());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
		waitUntil(() -> HomeActivity.videoItemView.isPlay());
		assertSame(row(0).findViewById(R.id.layout_video), HomeActivity.videoItemView.getParent());
	}

	@Test
	public void collectThenUncollect() throws Exception {
		loginAs("3");
		openFeed();
		row(0).findViewById(R.id.ib_video_collection).performClick();
		waitUntil(() -> stockTag(0) != 0);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The collection is checked both on the row's tag and in the server's stock reply, where
		// the "cerebra" list starts with course 9 after collecting and is empty after
		// uncollecting.
		assertTrue(RemoteImpl.getInstance().getAllStock(app, null).contains("\"cerebra\":[{\"course_id\":9"));
		row(0).findViewById(R.id.ib_video_collection).performClick();
		waitUntil(() -> stockTag(0) == 0);
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(RemoteImpl.getInstance().getAllStock(app, null).contains("\"cerebra\":[]"));
	}
}
