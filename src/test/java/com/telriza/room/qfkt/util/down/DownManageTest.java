/*
 * Tests the download queue of the DownManage singleton, which takes lessons through
 * setDownDetailBean. A lesson the server refuses must fail while the next one still downloads, and
 * a failed playlist or segment must start the next waiting lesson. FileUtils must return null for
 * a stream that breaks off partway. queueHeld() swaps ShadowPausedAsyncTask's executor for one
 * that drops every task, so the first lesson stays DOWNLOADING and the second WAITIONG;
 * releaseExecutor() restores the default after each test.
 */
package com.telriza.room.qfkt.util.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class DownManageTest extends AppTestCase {

	private static DownDetailBean lesson(String id) {
		DownDetailBean b = new DownDetailBean();
		b.setKcid(id);
		// Every lesson here uses kmid 101; only kcid differs.
		b.setKmid("101");
		return b;
	}

	/** Queues two lessons with their address requests held, so the first stays downloading. */
	private static DownDetailBean[] queueHeld() {
		// The executor drops every task, so the address requests never complete and the first
		// lesson cannot finish on its own.
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		DownDetailBean[] beans = {lesson("1001"), lesson("1002")};
		DownManage.getInstance().setDownDetailBean(beans[0]);
		DownManage.getInstance().setDownDetailBean(beans[1]);
		assertEquals(DownManage.WAITIONG, beans[1].getState());
		return beans;
	}

	@After
	public void releaseExecutor() {
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	@Test
	public void lessonTheServerRefusesFailsAndTheNextOneDownloads() {
		loginAs("1");
		DownDetailBean unknown = lesson("9999");
		DownManage.getInstance().setDownDetailBean(unknown);
		DownManage.getInstance().setDownDetailBean(lesson("1001"));
		waitUntil(() -> DownManage.getInstance().getListDownOkBean().size() == 1);
		// Lesson 9999 is unknown to the server; the wait ends once lesson 1001 is in the finished
		// list.
		assertEquals(DownManage.FAIL, unknown.getState());
	}

	@Test
	public void failedPlaylistStartsTheNextLesson() {
		loginAs("1");
		DownDetailBean[] beans = queueHeld();
		// The playlist at /sa/none fails, which should mark lesson 0 FAIL and move lesson 1 to
		// DOWNLOADING.
		DownManage.getInstance().analyzeM3u8List(server.baseUrl() + "/sa/none/video.m3u8", beans[0]);
		waitUntil(() -> beans[1].getState() == DownManage.DOWNLOADING);
		assertEquals(DownManage.FAIL, beans[0].getState());
	}

	@Test
	public void failedSegmentStartsTheNextLesson() {
		loginAs("1");
		DownDetailBean[] beans = queueHeld();
		// The inner listener is built on the singleton and its failure is called directly; the
		// state is asserted with no wait, so the next lesson must start within onFailure itself.
		DownManage.getInstance().new ProgressListener(beans[0]).onFailure("HTTP 404");
		assertEquals(DownManage.DOWNLOADING, beans[1].getState());
	}

	@Test
	public void streamThatBreaksOffIsNotSaved() {
		InputStream broken = new InputStream() {
			private int left = 10;

			@Override
			public int read() throws IOException {
				// Post-decrement: reads succeed while left is 10 down to 1, giving ten bytes of
				// 'a', and the eleventh read throws.
				if (left-- <= 0) {
					throw new IOException("connection reset");
				}
				return 'a';
			}
		};
		// Null means the broken stream was not saved.
		assertNull(new FileUtils().write2SDFromInput("aqifa/", "part.bin", broken));
	}
}
