/*
 * Exercises the lesson player screen against the local API server and Robolectric's media player
 * shadow. It covers both book styles, chapter taps, the pre-roll ad, full-screen rotation with
 * swipe gestures, collecting, play records, favourites, pushed videos and sharing. watchPlayer
 * keeps the shadow of each new player so plays can compare data sources. lesson must register a
 * URL's media info before the activity opens that URL. book builds the extras a book cell sends,
 * and chapters waits until the three chapter rows are laid out before rows are clicked or their
 * colours read.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.adapter.CourseDetailListAdapter;
import com.telriza.room.qfkt.bean.LangSonListItem;
import com.telriza.room.qfkt.bean.PlayRecordBean;
import com.telriza.room.qfkt.db.DbManage;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.fragment.CollectionCourseFragment;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class IjkPlayActivityTest extends AppTestCase {
	/**
	 * Shadow of the most recently created media player; each creation replaces it, so plays only
	 * checks the latest player.
	 */
	private ShadowMediaPlayer player;

	@Before
	public void watchPlayer() {
		// Set before each test so the listener also sees players the activity creates.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = shadow);
	}

	/** The extras a book cell puts (ItemFragment). */
	private Intent book(String id, int style) {
		Intent i = new Intent(app, IjkPlayActivity.class);
		i.putExtra("bookid", id);
		i.putExtra("playPosition", 0);
		i.putExtra("style", style);
		i.putExtra("pic", "pic");
		i.putExtra("bookName", "book");
		i.putExtra("gradeName", "grade");
		return i;
	}

	/** The lesson's URL, known to the media shadow. */
	private String lesson(String id) {
		// For example, id 1001 gives baseUrl + "/sa/c1001/video.m3u8". Its MediaInfo has a
		// duration of 60000 ms and no preparation delay.
		String url = server.baseUrl() + "/sa/c" + id + "/video.m3u8";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return url;
	}

	private boolean plays(IjkPlayActivity a, String url) {
		// Both parts are needed: the view must report playback, and the latest player's source
		// must be this URL, so an older lesson still playing does not pass.
		return a.videoItemView.mVideoView.isPlaying() && DataSource.toDataSource(url).equals(player.getDataSource());
	}

	private static ListView chapters(IjkPlayActivity a) {
		ListView lv = a.findViewById(R.id.list_course_frag);
		// Book 101 has three chapters on the server. A child count above zero means rows are laid
		// out, so getChildAt returns real views.
		waitUntil(() -> lv.getCount() == 3 && lv.getChildCount() > 0);
		return lv;
	}

	private static int color(ListView lv, int row) {
		// The lesson name's text colour marks the lesson now playing.
		return ((TextView) lv.getChildAt(row).findViewById(R.id.tv_item_son_name)).getCurrentTextColor();
	}

	/** The list inside an XListView or sticky list. */
	private static ListView inner(View list) {
		// Assumes the wrapper's first child is its ListView.
		return (ListView) ((ViewGroup) list).getChildAt(0);
	}

	@Test
	public void bookOpensWithChaptersAndIntroInBothStyles() {
		// Style 0 opens the chapter layout; style 1, used for book 201, opens the language layout
		// with its list_language_frag list.
		IjkPlayActivity a = launchLaidOut(IjkPlayActivity.class, book("101", 0));
		chapters(a);
		waitUntil(() -> "语文三年级上册".equals(((TextView) a.findViewById(R.id.tv_language_detail_title)).getText().toString()));
		assertEquals("3", ((TextView) a.findViewById(R.id.tv_language_detail_episodes)).getText().toString());

		IjkPlayActivity lang = launchLaidOut(IjkPlayActivity.class, book("201", 1));
		waitUntil(() -> "自然拼读".equals(((TextView) lang.findViewById(R.id.tv_language_detail_title)).getText().toString()));
		assertEquals(4, inner(lang.findViewById(R.id.list_language_frag)).getCount());
	}

	@Test
	public void tappedLessonPlaysIsMarkedAndRecordedAndAsksOnceOffWifi() {
		String url = lesson("1001");
		IjkPlayActivity a = launchLaidOut(IjkPlayActivity.class, book("101", 0));
		ListView lv = chapters(a);
		// The arguments are the row view, position 0 and id 0; the tap both starts playback and
		// writes a play record.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitUntil(() -> plays(a, url));
		PlayRecordBean record = DbManage.getInstance().getListPlayRecordBean().get(0);
		assertEquals("1001", record.getCourseId());
		assertEquals(0, record.getEpisodes());

		// The playing row's colour is captured here, so the test does not depend on the colour
		// resource.
		int green = color(lv, 0);
		String third = lesson("1003");
		// On a mobile network the tap opens a PromptDialog, and only its OK button starts the
		// third lesson.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		PromptDialog ask = (PromptDialog) ShadowDialog.getLatestDialog();
		ask.tv_dialog_ok.performClick();
		waitUntil(() -> plays(a, third));
		assertEquals(green, color(lv, 2));
		assertNotEquals(green, color(lv, 0));
		// The latest dialog is still the same one, so confirming did not open another prompt.
		assertSame(ask, ShadowDialog.getLatestDialog());
	}

	@Test
	public void adShowsFirstWithCountdownAndClose() {
		// Lesson 1001 is registered as well, so the later tap on row 0 can play.
		String first = lesson("1001");
		String url = lesson("1002");
		IjkPlayActivity a = launchLaidOut(IjkPlayActivity.class, book("101", 0));
		ListView lv = chapters(a);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		ViewGroup ad = a.findViewById(R.id.rl_native_ad);
		waitUntil(() -> ad.getVisibility() == View.VISIBLE);
		assertEquals("广告", ((TextView) ad.getChildAt(0)).getText().toString());
		// After two seconds of idling, the countdown label reads four seconds and the video has
		// not started during the ad.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("4秒后自动关闭", ((TextView) ad.getChildAt(2)).getText().toString());
		assertFalse(a.videoItemView.mVideoView.isPlaying());
		TextView close = (TextView) ad.getChildAt(1);
		assertEquals("关闭", close.getText().toString());
		close.performClick();
		// One more second of idling runs the ad's hide and the delayed lesson start that close
		// posts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitUntil(() -> plays(a, url));
		assertEquals(View.GONE, ad.getVisibility());

		// an ad that cannot show starts the lesson at once
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitUntil(() -> plays(a, first));
		// The "tj.spot.error" property makes the ad fail, so the lesson must start at once. It is
		// cleared in finally so later tests see ads again.
		System.setProperty("tj.spot.error", "1");
		try {
			lv.performItemClick(lv.getChildAt(1), 1, 1);
			waitUntil(() -> plays(a, url));
		} finally {
			System.clearProperty("tj.spot.error");
		}
	}

	/** Book 101 playing its first lesson, then turned to landscape. */
	private IjkPlayActivity playingFullScreen() {
		String url = lesson("1001");
		IjkPlayActivity a = launchLaidOut(IjkPlayActivity.class, book("101", 0));
		ListView lv = chapters(a);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitUntil(() -> plays(a, url));
		// "+land" switches the resource configuration, and passing it to onConfigurationChanged
		// makes the activity move the video view into full_screen.
		RuntimeEnvironment.setQualifiers("+land");
		a.onConfigurationChanged(a.getResources().getConfiguration());
		return a;
	}

	@Test
	public void rotationGoesFullScreenWithSeekAndVolumeSwipes() {
		IjkPlayActivity a = playingFullScreen();
		ViewGroup full = a.findViewById(R.id.full_screen);
		assertEquals(View.VISIBLE, full.getVisibility());
		assertSame(full, a.videoItemView.getParent());
		assertEquals(View.GONE, a.findViewById(R.id.layout_languageinfo_listinfo).getVisibility());
		// Runs pending main-thread work so the full-screen container is laid out before the swipes
		// measure it.
		ShadowLooper.idleMainLooper();

		// A 100 px horizontal move seeks forward; a 200 px upward move raises the music stream
		// volume.
		swipe(full, 100, 0);
		assertTrue(a.videoItemView.mVideoView.getCurrentPosition() > 0);
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		swipe(full, 0, -200);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
		// In full screen, back asks for portrait rather than leaving the activity.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}

	@Test
	public void lessonThatEndsFullScreenLeavesThePlayer() {
		ViewGroup full = playingFullScreen().findViewById(R.id.full_screen);
		// 61 seconds passes the 60-second media duration, so completion fires and the player
		// leaves the full-screen container.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		waitUntil(() -> full.getChildCount() == 0);
	}

	@Test
	public void bookWithNoLessonsStillShowsItsIntroInBothStyles() {
		// Books 107 and 203 have no lessons, yet their titles still load in both styles.
		IjkPlayActivity a = launchLaidOut(IjkPlayActivity.class, book("107", 0));
		waitUntil(() -> "新书".equals(((TextView) a.findViewById(R.id.tv_language_detail_title)).getText().toString()));
		IjkPlayActivity lang = launchLaidOut(IjkPlayActivity.class, book("203", 1));
		waitUntil(() -> "New Book".equals(((TextView) lang.findViewById(R.id.tv_language_detail_title)).getText().toString()));
	}

	@Test
	public void chapterListSetAgainMarksOnlyItsFirstLesson() {
		// Without a running activity, setPlayState(1) marks row 1; setting the list again moves
		// the mark back to row 0, which turns green.
		CourseDetailListAdapter adapter = new CourseDetailListAdapter(app, 0);
		List<LangSonListItem> lessons = Arrays.asList(new LangSonListItem(), new LangSonListItem());
		adapter.setBookList(lessons);
		adapter.setPlayState(1);
		adapter.setBookList(lessons);
		TextView first = adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.tv_item_son_name);
		assertEquals(app.getColor(R.color.main_green_color), first.getCurrentTextColor());
	}

	/** A swipe whose move shows the gesture's dialog. */
	private static void swipe(View v, float dx, float dy) {
		// All three events share one timestamp and start at the view's centre. The move must
		// already show the gesture dialog, or the assertion after it fails.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private List<Integer> k12Favourites() throws Exception {
		// Collects course_id from each entry of data.k12 in the server's favourites response.
		JSONArray k12 = new JSONObject(RemoteImpl.getInstance().getAllStock(app, null)).getJSONObject("data").getJSONArray("k12");
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < k12.length(); i++) {
			ids.add(k12.getJSONObject(i).getInt("course_id"));
		}
		return ids;
	}

	private static boolean icon(ImageButton b, int res) {
		// Compares the resource id the image button's drawable was created from.
		return shadowOf(b.getDrawable()).getCreatedFromResId() == res;
	}

	@Test
	public void lessonIsUncollectedAndCollectedAgain() throws Exception {
		loginAs("1");
		IjkPlayActivity a = launchLaidOut(IjkPlayActivity.class, book("101", 0));
		chapters(a);
		ImageButton collect = a.findViewById(R.id.iv_languageinfo_collection);
		// User 1 starts with this book collected, shown by icon_xq_sc_h. The first tap uncollects
		// it and empties the k12 list; the second tap adds lesson 1001 back.
		waitUntil(() -> icon(collect, R.mipmap.icon_xq_sc_h));
		collect.performClick();
		waitUntil(() -> icon(collect, R.mipmap.icon_xq_sc));
		assertTrue(k12Favourites().isEmpty());
		collect.performClick();
		waitUntil(() -> icon(collect, R.mipmap.icon_xq_sc_h));
		assertEquals(Collections.singletonList(1001), k12Favourites());
	}

	@Test
	public void playRecordResumesAtItsLesson() {
		String url = lesson("1003");
		IjkPlayActivity first = launchLaidOut(IjkPlayActivity.class, book("101", 0));
		ListView lv = chapters(first);
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		waitUntil(() -> plays(first, url));
		first.videoItemView.stop();

		PlayRecordActivity records = launch(PlayRecordActivity.class, new Intent());
		// Tapping a record starts the player intent that nextStarted returns.
		inner(records.findViewById(R.id.lv_play_record)).performItemClick(null, 1, 0);
		IjkPlayActivity resumed = launchLaidOut(IjkPlayActivity.class, nextStarted());
		ListView again = chapters(resumed);
		waitUntil(() -> plays(resumed, url));
		// The resumed player marks the same row the first player marked.
		assertEquals(color(lv, 2), color(again, 2));
	}

	/** The list of the course tab, once its fragment has a view. */
	private static ListView courseFavourites(Activity a) {
		// Returns null while the course fragment has no view, so a waitUntil around it retries; a
		// null fragment list is treated as empty.
		List<Fragment> all = ((MyCollectionActivity) a).getSupportFragmentManager().getFragments();
		for (Fragment f : all == null ? Collections.<Fragment>emptyList() : all) {
			if (f instanceof CollectionCourseFragment && f.getView() != null) {
				return inner(f.getView().findViewById(R.id.lv_course_listdata));
			}
		}
		return null;
	}

	@Test
	public void favouritePlaysItsLessonDirectly() throws Exception {
		loginAs("1");
		Map<String, String> add = new HashMap<>();
		add.put("id", "1003");
		add.put("type", "0");
		// Adds lesson 1003 as a type 0 favourite through the remote API before the screen opens,
		// which brings the course list to four rows.
		RemoteImpl.getInstance().addCollectionData(app, add);
		String url = lesson("1003");
		MyCollectionActivity favourites = launchLaidOut(MyCollectionActivity.class, new Intent());
		waitUntil(() -> courseFavourites(favourites) != null && courseFavourites(favourites).getCount() == 4);
		courseFavourites(favourites).performItemClick(null, 1, 0);
		IjkPlayActivity direct = launchLaidOut(IjkPlayActivity.class, nextStarted());
		waitUntil(() -> plays(direct, url));
	}

	@Test
	public void languageRecordOpensAtItsLessonOfAllChapters() {
		String url = lesson("2003");
		Intent i = book("201", 1);
		// Action 1 with playPosition 2 opens the language book at lesson 2003 across all chapters.
		// initVideoPath is set first, but playback waits for the iv_play tap.
		i.putExtra("action", 1);
		i.putExtra("playPosition", 2);
		IjkPlayActivity a = launchLaidOut(IjkPlayActivity.class, i);
		waitUntil(() -> url.equals(a.initVideoPath));
		a.findViewById(R.id.iv_play).performClick();
		waitUntil(() -> plays(a, url));
	}

	@Test
	public void pushedVideoPlaysFullScreenAndCloses() {
		loginAs("1");
		app.setCateId("20");
		app.setCateName("三年级");
		HomeActivity home = launch(HomeActivity.class, new Intent());
		// Fetching pushed video 3 starts the full-screen player with baseUrl + "/sa/v3/video.m3u8"
		// in its "path" extra.
		home.getPushVideoUrl("3");
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent push = nextStarted();
		String url = server.baseUrl() + "/sa/v3/video.m3u8";
		assertEquals(url, push.getStringExtra("path"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		FullIjkPlayActivity full = launch(FullIjkPlayActivity.class, push);
		waitUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
		assertTrue((full.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The pushed video lasts 3000 ms, so after four seconds it has ended and the full-screen
		// activity is finishing.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(full.isFinishing());
	}

	@Test
	public void shareFromThePlayerRewardsTheUser() throws Exception {
		loginAs("1");
		IjkPlayActivity a = launchLaidOut(IjkPlayActivity.class, book("101", 0));
		chapters(a);
		a.findViewById(R.id.iv_languageinfo_share).performClick();
		// The share screen is launched from the captured intent, and its result is then delivered
		// back to the player by hand through receiveResult.
		Intent share = shadowOf(a).getNextStartedActivityForResult().intent;
		MyShareActivity screen = launch(MyShareActivity.class, share);
		// t = k12, k = lesson 1001, i = uid 1 + 1000
		assertEquals("http://m.sharehost.example/share/video?t=azEy&k=MTAwMQ==&i=MTAwMQ==", screen.shareUrl);
		waitUntil(screen::isFinishing);
		shadowOf(a).receiveResult(share, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// The reward is 3 coins, which is why the gold list then shows coin_count 123.
		waitUntil(() -> "分享成功，获得3金币".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(RemoteImpl.getInstance().getMyGoldList(app, Collections.singletonMap("page", "1")).contains("\"coin_count\":123"));
	}
}
