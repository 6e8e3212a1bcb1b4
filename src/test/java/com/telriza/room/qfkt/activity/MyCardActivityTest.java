/*
 * Robolectric test of the card screen. As user 1 it first seeds server-side card records through
 * RemoteImpl, then launches MyCardActivity and checks the card count, the first record, paging and
 * the second tab. The helpers page and text read views from the activity held in screen, so they
 * only work after launch has set it.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import java.util.Collections;

import org.junit.Test;

public class MyCardActivityTest extends AppTestCase {

	private MyCardActivity screen;

	/** The pager page that holds the view with this id. */
	private View page(int id) {
		// The loop climbs parent by parent and stops when the parent is the ViewPager, so the id
		// must sit inside the pager.
		View v = screen.findViewById(id);
		while (!(v.getParent() instanceof ViewPager)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadCardsBoughtAndSpentPagedThenMendCards() throws Exception {
		loginAs("1");
		// Each call spends coins on goods 1 on the server before the screen opens, so the counts
		// and records the screen loads start from this seeded state.
		for (int i = 0; i < 9; i++) {
			RemoteImpl.getInstance().getCoinConvert(app, Collections.singletonMap("goods_id", "1"));
		}
		RemoteImpl.getInstance().isAllowDownload(app, Collections.singletonMap("course_id", "1011"));
		screen = launch(MyCardActivity.class, new Intent(app, MyCardActivity.class));
		waitUntil(() -> "10".equals(text(R.id.tv_video_card_count)));
		RecyclerView list = (RecyclerView) page(R.id.tv_video_card_count).findViewById(R.id.recyclerView);
		waitUntil(() -> list.getAdapter().getItemCount() == 10);
		assertEquals("下载《古诗三首》", ((TextView) list.getChildAt(0).findViewById(R.id.tv_record_remark)).getText().toString());
		assertEquals("-1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_record_num)).getText().toString());
		// Scrolling to the last of the first 10 rows loads the next page, and the total grows to
		// 12.
		list.scrollToPosition(9);
		waitUntil(() -> list.getAdapter().getItemCount() == 12);
		((TabLayout) screen.findViewById(R.id.sliding_tabs_languageinfo)).getTabAt(1).select();
		// Selecting tab 1 must fill the other page's count and title.
		waitUntil(() -> "1".equals(text(R.id.tv_sign_card_count)));
		assertEquals("补签卡说明", text(R.id.tv_sign_card_title));
	}
}
