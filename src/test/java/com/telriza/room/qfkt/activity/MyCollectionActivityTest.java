/*
 * Tests for the favourites screen, which gets its tabs from the category entries that open hands
 * to the app as JSON. Each test logs in as user 1, sets the categories and launches
 * MyCollectionActivity into c. It then reads a tab's list through rows and taps the first row
 * through play, which expects IjkPlayActivity to be started. Deletions are checked against the
 * server's whole stock through all.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.SystemCategoryBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MyCollectionActivityTest extends AppTestCase {
	private MyCollectionActivity c;

	private void open(String shown) {
		loginAs("1");
		// The JSON array is wrapped as the data field so Gson can fill SystemCategoryBean; Gson's
		// fromJson parses leniently, which accepts the unquoted keys the tests pass.
		app.setListTitleInfo(new Gson().fromJson("{data:" + shown + "}", SystemCategoryBean.class).data);
		c = launch(MyCollectionActivity.class, new Intent());
	}

	/** The rows of a tab's list, once loaded (a header and a footer around them). */
	private ListView rows(int tab, int count) {
		View page = c.fragmentList.get(tab).getView();
		// The lv_course_listdata view is a container whose first child is the ListView.
		ListView list = (ListView) ((ViewGroup) page.findViewById(R.id.lv_course_listdata)).getChildAt(0);
		// The adapter count includes a header and a footer, so one favourite gives a count of 3.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 2);
		return list;
	}

	private Intent play(ListView list) {
		// Position 1 is the first data row, because position 0 is the header.
		list.performItemClick(null, 1, 0);
		Intent i = nextStarted();
		assertEquals(IjkPlayActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void everyTabLoadsAndPlaysItsFavourite() {
		open("[{type_id:0,is_display:1},{type_id:1,is_display:1},{type_id:2,is_display:1}]");
		assertEquals(3, ((TabLayout) c.findViewById(R.id.sliding_tabs_languageinfo)).getTabCount());
		Intent course = play(rows(0, 1));
		assertEquals(IjkPlayActivity.K12_COLLECTION_ACTION, course.getIntExtra("action", 0));
		assertEquals(server.baseUrl() + "/sa/c1001/video.m3u8", course.getStringExtra("path"));
		((ViewPager) c.findViewById(R.id.viewpager_languageinfo)).setCurrentItem(2);
		// Tab 2 is the page just selected; its favourite must start the player with the
		// open-collection action and its own stream path.
		Intent open = play(rows(2, 1));
		assertEquals(IjkPlayActivity.OPEN_COLLECTION_ACTION, open.getIntExtra("action", 0));
		assertEquals(server.baseUrl() + "/sa/v3/video.m3u8", open.getStringExtra("path"));
	}

	@Test
	public void firstTabLoadsAndEditDeletesTheTickedOnes() throws Exception {
		Map<String, String> add = new HashMap<String, String>();
		add.put("id", "1");
		add.put("type", "2");
		loginAs("1");
		// Adds item 1 with type 2 as a favourite for user 1, so the list checked below holds 2
		// rows.
		RemoteImpl.getInstance().addCollectionData(app, add);
		open("[{type_id:0,is_display:0},{type_id:2,is_display:1}]");
		ListView list = rows(0, 2);
		c.findViewById(R.id.tv_home_right_view).performClick();
		View delete = c.findViewById(R.id.butt_collection_dele);
		// With nothing ticked, delete removes nothing: the count stays 4, that is 2 rows plus
		// header and footer.
		delete.performClick();
		assertEquals(4, list.getAdapter().getCount());
		// In edit mode these taps tick both data rows, positions 1 and 2, before the second
		// delete.
		list.performItemClick(list.getChildAt(1), 1, 0);
		list.performItemClick(list.getChildAt(2), 2, 0);
		delete.performClick();
		// The server's stock then shows the cerebra list emptied while the k12 list still has
		// entries.
		waitUntil(() -> all().contains("\"cerebra\":[]"));
		assertTrue(all().contains("\"k12\":[{"));
	}

	@Test
	public void pageLeftInEditModePlaysItsRowsOnReturn() {
		open("[{type_id:0,is_display:1},{type_id:2,is_display:1}]");
		rows(0, 1);
		c.findViewById(R.id.tv_home_right_view).performClick();
		ViewPager pager = c.findViewById(R.id.viewpager_languageinfo);
		// Leaving the page and coming back while in edit mode; play below then expects a tap to
		// start playback rather than tick the row.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		play(rows(0, 1));
	}

	private String all() {
		try {
			return RemoteImpl.getInstance().getAllStock(app, null);
		} catch (Exception e) {
			// Wraps the checked exception so all can be called inside waitUntil lambdas.
			throw new AssertionError(e);
		}
	}
}
