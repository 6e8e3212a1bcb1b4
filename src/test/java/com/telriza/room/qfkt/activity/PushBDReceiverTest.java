package com.telriza.room.qfkt.activity;

import static com.telriza.room.qfkt.activity.SplashActivityTest.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.videolist.VideoPlayView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PushBDReceiverTest extends AppTestCase {

	/** Taps a push notification with the given custom content; returns the screen it starts. */
	private Intent tap(String title, String custom) {
		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_TITLE, title).putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, custom));
		// The broadcast is handled on the main looper, so it must be idled before nextStarted can
		// see anything.
		shadowOf(Looper.getMainLooper()).idle();
		return nextStarted();
	}

	private Intent open(String url) {
		return tap("t", "{\"action\":\"open\",\"url\":\"" + url + "\"}");
	}

	@Test
	public void bindingRegistersTheChannelWithTheServer() {
		loginAs("1");
		launch(HomeActivity.class, new Intent());
		// Launching home while logged in must send the push channel id to the test server for user
		// 1; waitUntil polls until it arrives.
		waitUntil(() -> "3600000000000000001".equals(server.channelId("1")));
	}

	@Test
	public void notificationPathsOpenTheirScreens() {
		// Each row is path, expected activity and expected position extra, where -1 is the default
		// given to getIntExtra, so it means no position extra. For example my/ opens home at tab
		// 0, nddk/ opens home at tab 2, and other/page falls back to the settings screen.
		String[][] routes = { { "my/", "HomeActivity", "0" }, { "k12/", "HomeActivity", "1" },
				{ "foreign/", "HomeActivity", "2" }, { "nddk/", "HomeActivity", "2" },
				{ "my/invite/input", "InvitationActivity", "1" }, { "my/invite", "InvitationActivity", "-1" },
				{ "my/my_coin", "MyGoldActivity", "-1" }, { "my/my_coin/rule", "RuleActivity", "-1" },
				{ "my/shop", "ShopingActivity", "-1" }, { "my/card", "MyCardActivity", "-1" },
				{ "my/message", "NewsActivity", "-1" }, { "my/feedback", "FeedbackActivity", "-1" },
				{ "my/download", "DownloadActivity", "-1" }, { "my/collect", "MyCollectionActivity", "-1" },
				{ "my/task", "TaskActivity", "-1" }, { "my/m", "ChoiceActivity", "-1" },
				{ "my/record", "PlayRecordActivity", "-1" }, { "my/set", "SetingActivity", "-1" },
				{ "my/set/about", "AboutUsActivity", "-1" }, { "my/set/about/private", "ServiceProvisionActivity", "-1" },
				{ "other/page", "SetingActivity", "-1" } };
		for (String[] r : routes) {
			Intent i = open("qfkt://" + r[0]);
			// The path is the assertion message, so a failure names the route that broke.
			assertEquals(r[0], ".activity." + r[1], name(i));
			assertEquals(r[0], Integer.parseInt(r[2]), i.getIntExtra("position", -1));
		}
		// An open_page action starts WebActivity and passes the notification title on as its
		// title.
		Intent web = tap("活动", "{\"action\":\"open_page\",\"url\":\"" + server.baseUrl() + "/a.html\"}");
		assertEquals(".activity.WebActivity", name(web));
		assertEquals("活动", web.getStringExtra("title"));
		// An open action without a url starts nothing, and with no home screen running a cerebra
		// detail URL starts nothing either; the last test covers it with home running.
		assertNull(tap("t", "{\"action\":\"open\"}"));
		assertNull(open("qfkt://cerebra/detail?id=3"));
	}

	@Test
	public void pushedPagesShowTheirTab() {
		loginAs("1");
		HomeActivity home = launch(HomeActivity.class, open("qfkt://nddk/"));
		ViewPager pages = (ViewPager) home.findViewById(R.id.vp_home_content);
		waitUntil(() -> pages.getAdapter() != null && pages.getCurrentItem() == 2);
		InvitationActivity invite = launch(InvitationActivity.class, open("qfkt://my/invite/input"));
		assertEquals(1, ((ViewPager) invite.findViewById(R.id.viewpager_languageinfo)).getCurrentItem());
	}

	@Test
	public void pushedCerebraVideoPlaysFullScreen() {
		String url = server.baseUrl() + "/sa/v3/video.m3u8";
		// Gives Robolectric's MediaPlayer shadow 60 seconds of media for the stream URL so the
		// player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		launch(HomeActivity.class, new Intent());
		// Takes whatever home started on launch so the later polling sees only what the push
		// starts.
		nextStarted();
		open("qfkt://cerebra/detail?id=3");
		// A one-element array lets the lambda keep the intent it polled.
		Intent[] full = new Intent[1];
		waitUntil(() -> (full[0] = nextStarted()) != null);
		assertEquals(url, full[0].getStringExtra("path"));
		FullIjkPlayActivity player = launch(FullIjkPlayActivity.class, full[0]);
		ViewGroup box = (ViewGroup) player.findViewById(R.id.full_container);
		waitUntil(() -> ((VideoPlayView) box.getChildAt(0)).mVideoView.isPlaying());
	}
}
