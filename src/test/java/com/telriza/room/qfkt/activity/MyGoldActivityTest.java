/*
 * Covers the coin screen: six coin conversions are made for user 1 on the server, then
 * MyGoldActivity must show a balance of 60, page its history to the oldest record and open the
 * rule screen and the shop.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import java.util.Collections;

import org.junit.Test;

public class MyGoldActivityTest extends AppTestCase {

	@Test
	public void balanceAndHistoryPagedToTheEndThenRulesShopAndTasks() throws Exception {
		loginAs("1");
		for (int i = 0; i < 6; i++) {
			RemoteImpl.getInstance().getCoinConvert(app, Collections.singletonMap("goods_id", "1"));
		}
		MyGoldActivity gold = launch(MyGoldActivity.class, new Intent(app, MyGoldActivity.class));
		TextView balance = (TextView) gold.findViewById(R.id.tv_gold_num);
		// Both the label and the app's stored coin count are checked, so the screen must update
		// both.
		waitUntil(() -> "60".equals(balance.getText().toString()));
		assertEquals(60, app.getCoinNum());
		RecyclerView list = (RecyclerView) gold.findViewById(R.id.recyclerView);
		waitUntil(() -> list.getAdapter().getItemCount() == 10);
		// Scrolling to row 9 loads the next page, which adds one row, giving 11.
		list.scrollToPosition(9);
		waitUntil(() -> list.getAdapter().getItemCount() == 11);
		list.scrollToPosition(10);
		waitUntil(() -> list.findViewHolderForAdapterPosition(10) != null);
		// Position 10 is the last row, the oldest record, whose remark is checked.
		TextView oldest = (TextView) list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.tv_record_remark);
		assertEquals("注册奖励", oldest.getText().toString());

		// The header's right view starts RuleActivity; the started intent is launched to check its
		// title.
		gold.findViewById(R.id.tv_home_right_view).performClick();
		RuleActivity rule = launch(RuleActivity.class, nextStarted());
		TextView get = (TextView) rule.findViewById(R.id.tv_rule_get_title);
		waitUntil(() -> "如何获得金币".equals(get.getText().toString()));
		gold.findViewById(R.id.ll_gold_shoping).performClick();
		assertEquals(ShopingActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Opening the shop also finishes the coin screen.
		assertTrue(gold.isFinishing());
	}
}
