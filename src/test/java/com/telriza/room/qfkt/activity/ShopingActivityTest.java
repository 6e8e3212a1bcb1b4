/*
 * Redeems goods for user 1 in ShopingActivity until the coins run short. Each redemption of the
 * second grid item costs 45 coins, taking the balance from 120 to 75 and then to 30. A third
 * attempt is refused as 15 coins short, and the balance stays 30.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.service.imp.RemoteImpl;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShopingActivityTest extends AppTestCase {

	private static String toastLine(int id) {
		Toast t = ShadowToast.getLatestToast();
		// Returns an empty string when no toast has been shown, so waitUntil can poll it after
		// ShadowToast.reset; the toast uses a custom view whose lines are teview01 and teview02.
		return t == null ? "" : ((TextView) t.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void redeemsGoodsUntilTheCoinsNoLongerCoverOne() throws Exception {
		loginAs("1");
		ShopingActivity shop = launch(ShopingActivity.class, new Intent(app, ShopingActivity.class));
		GridView goods = (GridView) shop.findViewById(R.id.gv_shoping_goods);
		// More than one child means the second item, tapped below, is laid out.
		waitUntil(() -> goods.getChildCount() > 1);
		TextView coins = (TextView) shop.findViewById(R.id.tv_gold_shoping_count);
		assertEquals("120", coins.getText().toString());
		assertTrue(((ViewGroup) shop.findViewById(R.id.view_content)).getChildCount() > 0);
		goods.getChildAt(1).performClick();
		waitUntil(() -> "75".equals(coins.getText().toString()));
		assertEquals("兑换成功", toastLine(R.id.teview01));
		assertEquals("下载券×5", toastLine(R.id.teview02));
		// The redeemed vouchers reach the server: the download count in the card data becomes 7.
		assertTrue(RemoteImpl.getInstance().getMyDownloadCard(app, Collections.singletonMap("page", "1")).contains("\"download_count\":7"));
		goods.getChildAt(1).performClick();
		waitUntil(() -> "30".equals(coins.getText().toString()));
		// Cleared so the refusal toast polled below cannot be confused with the earlier success
		// toast.
		ShadowToast.reset();
		goods.getChildAt(1).performClick();
		waitUntil(() -> toastLine(R.id.teview01).equals("金币不足，还差15金币"));
		assertEquals("30", coins.getText().toString());
		assertEquals(30, app.getCoinNum());
	}
}
