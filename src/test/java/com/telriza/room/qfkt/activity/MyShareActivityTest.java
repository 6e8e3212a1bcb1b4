/*
 * Tests the share screen from two entries. A share is started from the home feed, and its result
 * is handed back to HomeActivity so the coin reward arrives. An invite share is launched directly,
 * and its cancellation returns no result. Both tests check the link that MyShareActivity builds in
 * shareUrl.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyShareActivityTest extends AppTestCase {

	@Test
	public void feedShareBuildsTheLinkReportsItAndTheRewardReachesTheFeed() {
		loginAs("1");
		app.setCateName("三年级");
		HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
		waitUntil(() -> ((ViewPager) home.findViewById(R.id.vp_home_content)).getAdapter() != null);
		home.findViewById(R.id.rb_home_open).performClick();
		waitUntil(() -> home.findViewById(R.id.tv_video_share) != null);
		// findViewById on a view matches the view itself first, so this clicks the same share
		// button.
		home.findViewById(R.id.tv_video_share).findViewById(R.id.tv_video_share).performClick();
		// The feed starts the share screen for a result, so its intent comes from the shadow's
		// started-for-result record.
		Intent share = shadowOf(home).getNextStartedActivityForResult().intent;
		MyShareActivity screen = launch(MyShareActivity.class, share);
		// t = nddk, k = video 9, i = uid 1 + 1000
		assertEquals("http://m.sharehost.example/share/video?t=bmRkaw==&k=OQ==&i=MTAwMQ==", screen.shareUrl);
		waitUntil(screen::isFinishing);
		// Robolectric does not pass results between activities by itself, so the share screen's
		// code and data are given to home by hand; home must then grant 3 coins and toast it.
		shadowOf(home).receiveResult(share, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitUntil(() -> app.getCoinNum() == 3);
		assertEquals("分享成功，获得3金币", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledInviteShareReturnsNoResult() {
		loginAs("2");
		// Set for this test only and cleared in the finally block so later tests run without it.
		System.setProperty("share.result", "cancel");
		try {
			Intent intent = new Intent(app, MyShareActivity.class).putExtra("shareType", 1).putExtra("bookPic", "")
					.putExtra("shareUrl", "http://m.share-host.example/share/invite?");
			MyShareActivity screen = launch(MyShareActivity.class, intent);
			// The uid parameter is appended with a leading & even though the given URL ends in ?,
			// giving ?& here.
			assertEquals("http://m.share-host.example/share/invite?&i=MTAwMg==", screen.shareUrl);
			waitUntil(screen::isFinishing);
			assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		} finally {
			System.clearProperty("share.result");
		}
	}
}
