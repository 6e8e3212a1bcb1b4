/*
 * Tests of lesson downloads, from spending a card in the player's download panel to playing the
 * finished copy offline. panel opens a book in IjkPlayActivity, waits for its lessons and opens
 * the panel. A row click there is checked against the user's download cards and queues the lesson
 * in the DownManage singleton, which fetches lessons into files under external storage and records
 * them through DbManage. DownloadActivity groups finished lessons by book, and DownDeatilActivity
 * pauses, resumes and deletes queued ones. Every check reads state from these singletons, the
 * server's user info or the screens' views, so most steps poll with waitUntil until a background
 * reply has been handled.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.bean.LangSonListItem;
import com.telriza.room.qfkt.db.DbManage;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.down.DownManage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class DownloadJobsTest extends AppTestCase {

	/**
	 * Builds the player intent for a book; bookName is "book" plus the id and gradeName is
	 * "grade", which is why the downloads screen later shows gradebook101.
	 */
	private Intent book(String id) {
		Intent i = new Intent(app, IjkPlayActivity.class);
		i.putExtra("bookid", id);
		i.putExtra("playPosition", 0);
		i.putExtra("style", 0);
		i.putExtra("pic", "pic");
		i.putExtra("bookName", "book" + id);
		i.putExtra("gradeName", "grade");
		return i;
	}

	/** The player of a book with its download panel open, once the lessons and the label are in. */
	private IjkPlayActivity panel(String bookId) {
		// launchLaidOut holds the lesson request until after the first layout, so the list fills
		// the way it does on a device.
		IjkPlayActivity a = launchLaidOut(IjkPlayActivity.class, book(bookId));
		waitUntil(() -> ((ListView) a.findViewById(R.id.list_course_down)).getCount() > 0);
		a.findViewById(R.id.iv_languageinfo_download).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_languageinfo_download).getVisibility());
		return a;
	}

	private static String text(IjkPlayActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Cards still left on the server side, read as download_num from the user info reply.
	 */
	private int cards() throws Exception {
		return new JSONObject(RemoteImpl.getInstance().getUserInfo(app, null)).getJSONObject("data").getInt("download_num");
	}

	/**
	 * Course ids of both the pending and the finished lists, so a lesson counts as queued whether
	 * or not its fetch has already ended.
	 */
	private static List<String> queued() {
		List<String> ids = new ArrayList<>();
		for (DownDetailBean b : DownManage.getInstance().getListDownDeatilBean()) {
			ids.add(b.getKcid());
		}
		for (DownDetailBean b : DownManage.getInstance().getListDownOkBean()) {
			ids.add(b.getKcid());
		}
		return ids;
	}

	@Test
	public void panelSpendsACardAndQueuesTheLesson() throws Exception {
		loginAs("1");
		IjkPlayActivity a = panel("102");
		// The label shows 2 cards for user 1; one row click must bring both the label and cards()
		// down to 1.
		waitUntil(() -> text(a, R.id.tv_choice_down_text).equals("你共有2张下载券可下载2个视频"));
		((ListView) a.findViewById(R.id.list_course_down)).performItemClick(null, 0, 0);
		waitUntil(() -> text(a, R.id.tv_choice_down_text).equals("你共有1张下载券可下载1个视频"));
		assertEquals("已使用1张下载券，还剩1张", ShadowToast.getTextOfLatestToast());
		assertEquals(1, cards());
		assertTrue(queued().contains("1011"));
		// Waiting for the fetch to finish keeps it from running on into the next test.
		waitUntil(() -> DownManage.getInstance().getListDownOkBean().size() == 1);
	}

	@Test
	public void panelOffersTheShopOrTheTasksWhenNoCardIsLeft() {
		// User 3 gets a prompt whose OK opens the shop, and user 2 one whose OK opens the task
		// screen; neither click queues anything.
		loginAs("3");
		((ListView) panel("102").findViewById(R.id.list_course_down)).performItemClick(null, 0, 0);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
		((PromptDialog) ShadowDialog.getLatestDialog()).tv_dialog_ok.performClick();
		assertEquals(ShopingActivity.class.getName(), nextStarted().getComponent().getClassName());

		loginAs("2");
		((ListView) panel("102").findViewById(R.id.list_course_down)).performItemClick(null, 0, 0);
		// The button text is checked as well, because the dialog shown for user 3 stays the latest
		// dialog until user 2's reply arrives.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog
				&& ((PromptDialog) ShadowDialog.getLatestDialog()).tv_dialog_ok.getText().toString().equals("去做任务"));
		((PromptDialog) ShadowDialog.getLatestDialog()).tv_dialog_ok.performClick();
		assertEquals(TaskActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(queued().isEmpty());
	}

	@Test
	public void guestWhoLogsInFromThePanelCanDownload() {
		// Book 101 opened as a guest: the row click opens login, and after logging in the same row
		// queues at once with the free-course toast.
		IjkPlayActivity a = panel("101");
		ListView rows = a.findViewById(R.id.list_course_down);
		rows.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		loginAs("1");
		rows.performItemClick(null, 0, 0);
		waitUntil(() -> DownManage.getInstance().getListDownOkBean().size() == 1);
		assertEquals("免费课程，开始下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choiceDownActivityQueuesTheSameWay() {
		loginAs("1");
		ArrayList<LangSonListItem> lessons = new ArrayList<>();
		LangSonListItem item = new LangSonListItem();
		item.course_id = "1011";
		item.course_name = "古诗三首";
		lessons.add(item);
		// setClass retargets the player intent, so ChoiceDownActivity gets the same book extras
		// plus the lessons in the list extra.
		Intent i = book("102").setClass(app, ChoiceDownActivity.class).putExtra("list", lessons);
		ChoiceDownActivity a = launchLaidOut(ChoiceDownActivity.class, i);
		TextView label = a.findViewById(R.id.tv_choice_down_text);
		waitUntil(() -> label.getText().toString().equals("你共有2张下载券可下载2个视频"));
		((ListView) a.findViewById(R.id.list_course_down)).performItemClick(null, 0, 0);
		waitUntil(() -> label.getText().toString().equals("你共有1张下载券可下载1个视频"));
		assertTrue(queued().contains("1011"));
		waitUntil(() -> DownManage.getInstance().getListDownOkBean().size() == 1);
	}

	/** Chooses the rows in the book's download panel and waits until the queue has fetched them all. */
	private void download(String bookId, int... rows) {
		ListView list = panel(bookId).findViewById(R.id.list_course_down);
		// Count to wait for is the finished lessons so far plus the rows chosen, e.g. 2 already
		// finished and rows 0 and 2 gives 4.
		int done = DownManage.getInstance().getListDownOkBean().size() + rows.length;
		for (int row : rows) {
			list.performItemClick(null, row, row);
		}
		waitUntil(() -> DownManage.getInstance().getListDownOkBean().size() == done);
	}

	private static File lessonDir(String id) {
		// Lesson files live under external storage in aqifa/c followed by the course id, e.g.
		// aqifa/c1003.
		return new File(Environment.getExternalStorageDirectory(), "aqifa/c" + id);
	}

	@Test
	public void queueFetchesOneLessonAtATimeIntoLocalFiles() throws Exception {
		loginAs("1");
		StringBuilder states = new StringBuilder();
		// At each callback this appends a comma and then the state digit of every pending lesson,
		// in queue order.
		DownManage.getInstance().addListener((bean, done) -> {
			states.append(',');
			for (DownDetailBean b : DownManage.getInstance().getListDownDeatilBean()) {
				states.append(b.getState());
			}
		});
		download("101", 0, 2);
		// Some callback saw a lesson in state 0 followed by one in state 1, and none ever saw two
		// neighbours both in state 0.
		assertTrue(states.toString(), states.indexOf(",01") >= 0 && states.indexOf("00") < 0);
		// Every finished row must have its progress at its maximum.
		for (DownDetailBean b : DbManage.getInstance().getlistDetailBeanByFinish()) {
			assertEquals(b.getMaxProgress(), b.getProgress());
		}
		// Row 2 of book 101 is lesson 1003; its local playlist lists segments on lines that do not
		// start with #.
		List<String> playlist = Files.readAllLines(new File(lessonDir("1003"), "video.m3u8").toPath());
		List<String> segments = new ArrayList<>();
		for (String line : playlist) {
			if (!line.startsWith("#")) {
				segments.add(line);
			}
		}
		assertEquals(4, segments.size());
		for (String line : segments) {
			assertTrue(line, line.endsWith(".ts"));
			// Each segment line is a file URL; cutting "file:/" leaves the local path, and each
			// file must hold 64 × 188 = 12032 bytes.
			assertEquals(64 * 188, new File(line.substring("file:/".length())).length());
		}
		// The closing tag shows that the whole playlist was written.
		assertEquals("#EXT-X-ENDLIST", playlist.get(playlist.size() - 1));
	}

	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * State of a lesson of book 101 from the database, or -1 once its row has been deleted.
	 */
	private static int state(String kcid) {
		for (DownDetailBean b : DbManage.getInstance().getlistDetailBeanBykmid("101")) {
			if (b.getKcid().equals(kcid)) {
				return b.getState();
			}
		}
		return -1;
	}

	@Test
	public void queueScreenPausesResumesDeletesAndStartsAll() {
		loginAs("1");
		ListView choose = panel("101").findViewById(R.id.list_course_down);
		for (int row = 0; row < 3; row++) {
			choose.performItemClick(null, row, row);
		}
		List<Runnable> held = new ArrayList<>();
		// From here new background tasks are held, so the first lesson's pending request cannot
		// run while the queue screen is opened and paused.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		waitUntil(() -> DownManage.getInstance().getListDownDeatilBean().size() == 3);
		List<String> pausedProgress = new ArrayList<>();
		// Records any lesson reported in STOP state; the test ends expecting none, even from the
		// reply that arrives after the pause.
		DownManage.getInstance().addListener((bean, done) -> {
			if (bean != null && bean.getState() == DownManage.STOP) {
				pausedProgress.add(bean.getKcid());
			}
		});
		DownloadActivity downloads = launch(DownloadActivity.class, new Intent());
		// The in-progress summary shows the three pending lessons and the first one's name.
		assertEquals("3", ((TextView) downloads.findViewById(R.id.tv_download_ing_sum)).getText().toString());
		assertEquals("大青树下的小学", ((TextView) downloads.findViewById(R.id.tv_download_ing_name)).getText().toString());
		downloads.findViewById(R.id.ll_download_ing).performClick();
		DownDeatilActivity queue = launch(DownDeatilActivity.class, nextStarted());
		ListView list = queue.findViewById(R.id.lv_download);
		assertEquals("下载中", rowText(list, 0, R.id.tv_down_state));
		assertEquals("等待", rowText(list, 1, R.id.tv_down_state));

		queue.findViewById(R.id.butt_downdetail_pause).performClick();
		assertEquals(View.VISIBLE, queue.findViewById(R.id.butt_downdetail_play).getVisibility());
		// the play URL asked for before the pause arrives after it
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		// The cast relies on AsyncTask handing its work over as a FutureTask; once that task is
		// done, the late reply has been handled.
		waitUntil(() -> ((FutureTask<?>) held.get(0)).isDone());

		// Clicking the waiting lesson 1002 downloads it alone until it finishes, leaving two rows.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitUntil(() -> state("1002") == DownManage.FINISH);
		assertEquals(2, list.getAdapter().getCount());
		// The right icon switches to edit mode; row 1 is now 1003, and deleting it removes its
		// database row.
		queue.findViewById(R.id.iv_home_right_view).performClick();
		list.performItemClick(list.getChildAt(1), 1, 1);
		TextView delete = queue.findViewById(R.id.butt_download_dele);
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		assertEquals(-1, state("1003"));
		// The text button leaves edit mode, and play-all resumes the remaining lesson 1001; once
		// it finishes the emptied screen closes.
		queue.findViewById(R.id.tv_home_right_view).performClick();
		queue.findViewById(R.id.butt_downdetail_play).performClick();
		waitUntil(() -> state("1001") == DownManage.FINISH);
		assertTrue(queue.isFinishing());
		assertTrue(pausedProgress.isEmpty());
	}

	@Test
	public void downloadsScreenGroupsByBookAndDeletesABook() {
		loginAs("1");
		// Two books: 101 with two lessons and 105 with one; with nothing pending, the in-progress
		// summary stays hidden.
		download("101", 0, 1);
		download("105", 0);
		DownloadActivity downloads = launch(DownloadActivity.class, new Intent());
		ListView books = downloads.findViewById(R.id.lv_download);
		assertEquals(2, books.getCount());
		assertEquals("gradebook101", rowText(books, 0, R.id.tv_item_down_gradename));
		assertEquals("共2集", rowText(books, 0, R.id.tv_item_down_episodes));
		assertEquals(View.GONE, downloads.findViewById(R.id.ll_download_ing).getVisibility());

		// In edit mode, choosing book 101 and deleting it removes its lesson files and every
		// database row of that book.
		downloads.findViewById(R.id.iv_home_right_view).performClick();
		books.performItemClick(books.getChildAt(0), 0, 0);
		TextView delete = downloads.findViewById(R.id.butt_download_dele);
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		assertEquals(1, books.getAdapter().getCount());
		assertFalse(lessonDir("1001").exists());
		assertTrue(DbManage.getInstance().getlistDetailBeanBykmid("101").isEmpty());

		// a lesson of the deleted book downloaded again is its only one
		download("101", 2);
		// Leaving edit mode reloads the list, which must show two books again once 101 returns.
		downloads.findViewById(R.id.tv_home_right_view).performClick();
		waitUntil(() -> books.getAdapter().getCount() == 2);
		books.performItemClick(books.getChildAt(0), 0, 0);
		DownDeatilActivity lessons = launch(DownDeatilActivity.class, nextStarted());
		assertEquals(1, ((ListView) lessons.findViewById(R.id.lv_download)).getAdapter().getCount());
	}

	@Test
	public void finishedLessonPlaysItsLocalCopyOffline() {
		loginAs("1");
		download("101", 0);
		DownloadActivity downloads = launch(DownloadActivity.class, new Intent());
		ListView books = downloads.findViewById(R.id.lv_download);
		books.performItemClick(books.getChildAt(0), 0, 0);
		DownDeatilActivity lessons = launch(DownDeatilActivity.class, nextStarted());
		ListView list = lessons.findViewById(R.id.lv_download);
		assertEquals("大青树下的小学", rowText(list, 0, R.id.tv_down_name));
		// The network is switched off before the click, so the play intent must carry the local
		// playlist path.
		setNetwork(-1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = nextStarted();
		String local = new File(lessonDir("1001"), "video.m3u8").getPath();
		assertEquals(local, play.getStringExtra("path"));
		// ShadowMediaPlayer needs media info registered for a data source before it can play it:
		// 60000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(60000, 0));
		IjkPlayActivity player = launch(IjkPlayActivity.class, play);
		waitUntil(() -> player.videoItemView.mVideoView.isPlaying());
		// The offline copy plays in landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
	}

	@Test
	public void playerPlaysTheLocalCopyOfADownloadedLesson() {
		loginAs("1");
		download("101", 0);
		String local = new File(lessonDir("1001"), "video.m3u8").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The remote playlist of lesson 1003, from the server's base URL.
		String third = server.baseUrl() + "/sa/c1003/video.m3u8";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(third), new ShadowMediaPlayer.MediaInfo(60000, 0));
		IjkPlayActivity a = launchLaidOut(IjkPlayActivity.class, book("101"));
		ListView lv = a.findViewById(R.id.list_course_frag);
		waitUntil(() -> lv.getCount() == 3);
		// Playing remote lesson 1003, then downloaded lesson 1001 (local path and local-play
		// toast), then 1003 again checks that the URL is switched back.
		lv.performItemClick(null, 2, 2);
		waitUntil(() -> third.equals(a.playPathUrl));
		lv.performItemClick(null, 0, 0);
		waitUntil(() -> a.videoItemView.mVideoView.isPlaying());
		assertEquals("本地播放", ShadowToast.getTextOfLatestToast());
		assertEquals(local, a.playPathUrl);
		// the lesson played before the local one plays again
		lv.performItemClick(null, 2, 2);
		waitUntil(() -> third.equals(a.playPathUrl));
	}
}
