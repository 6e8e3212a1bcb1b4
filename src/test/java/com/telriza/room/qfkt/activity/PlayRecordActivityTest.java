/*
 * Drives the play history screen against records saved straight into the local database through
 * DbManage. Tapping a row resumes playback, and edit mode with select all and delete empties the
 * table. A new record saved while the activity is away brings the edit button back once it
 * resumes.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.PlayRecordBean;
import com.telriza.room.qfkt.db.DbManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlayRecordActivityTest extends AppTestCase {

	/**
	 * Saves one history row for book 101 with the given course, name and episode.
	 */
	private static void record(String course, String name, int episode) {
		PlayRecordBean r = new PlayRecordBean();
		r.setCourseId(course);
		r.setKmName(name);
		r.setBookid("101");
		r.setEpisodes(episode);
		DbManage.getInstance().save(r);
	}

	@Test
	public void recordsResumeAndEditModeDeletes() {
		record("1011", "燕子", 0);
		record("1012", "荷花", 1);
		ActivityController<PlayRecordActivity> ctl = Robolectric.buildActivity(PlayRecordActivity.class).setup();
		PlayRecordActivity p = ctl.get();
		ListView list = (ListView) ((ViewGroup) p.findViewById(R.id.lv_play_record)).getChildAt(0);
		// A null view is passed to performItemClick; the started player must carry playPosition 1.
		list.performItemClick(null, 1, 0);
		Intent play = nextStarted();
		assertEquals(IjkPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("playPosition", 0));

		View edit = p.findViewById(R.id.tv_home_right_view);
		edit.performClick();
		// The first delete runs with nothing ticked; only after select all does the second delete
		// clear the table.
		p.findViewById(R.id.butt_collection_dele).performClick();
		p.findViewById(R.id.butt_collection_all).performClick();
		p.findViewById(R.id.butt_collection_dele).performClick();
		assertTrue(DbManage.getInstance().getListPlayRecordBean().isEmpty());
		assertEquals(View.VISIBLE, p.findViewById(R.id.tv_play_record_nodata).getVisibility());
		assertEquals(View.GONE, edit.getVisibility());

		record("1013", "雷雨", 2);
		// Cycling the lifecycle back to resume makes the screen show records again, so the edit
		// button reappears for the new record.
		ctl.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, edit.getVisibility());
	}
}
