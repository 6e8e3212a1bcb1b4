/*
 * Tests the daily sign-in screen for user 1. open launches SignActivity and waits until its
 * calendar grid has one cell per day of the month; assertDialog checks and dismisses the latest
 * dialog. One test signs today and expects the monthly count to rise by one. The other moves the
 * server's date into next month so yesterday is unsigned, spends a mend card on it, and then finds
 * the button pointing to the shop.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SignActivityTest extends AppTestCase {

	private SignActivity sign;

	private String text(int id) {
		return ((TextView) sign.findViewById(id)).getText().toString();
	}

	private void open() {
		loginAs("1");
		sign = launch(SignActivity.class, new Intent(app, SignActivity.class));
		// The month length comes from the machine's clock, even when setToday has moved the
		// server's date.
		waitUntil(() -> ((GridView) sign.findViewById(R.id.gv_sign_goods)).getCount() == LocalDate.now().lengthOfMonth());
	}

	private void assertDialog(String title, String body) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) d.findViewById(R.id.tv_sign_dialog_title)).getText().toString());
		assertEquals(body, ((TextView) d.findViewById(R.id.tv_sign_dialog_content)).getText().toString());
		d.findViewById(R.id.but_sign_dialog).performClick();
	}

	@Test
	public void signsTodayOnce() {
		open();
		// Strips every non-digit from the title, so a title holding 12 gives 12.
		int signed = Integer.parseInt(text(R.id.tv_sign_title).replaceAll("\\D", ""));
		sign.findViewById(R.id.but_sign_click).performClick();
		waitUntil(() -> "今日已签到".equals(text(R.id.but_sign_click)));
		assertDialog("签到成功", "获得5金币");
		assertEquals("本月已签到" + (signed + 1) + "天", text(R.id.tv_sign_title));
	}

	@Test
	public void mendSpendsTheCardThenTheButtonLeadsToTheShop() {
		// The 15th of next month: none of user 1's sign days (counted back from now) fall in it.
		LocalDate today = LocalDate.now().plusMonths(1).withDayOfMonth(15);
		// Sets the server's date before open so the screen loads the calendar for that date.
		server.setToday(today);
		open();
		assertEquals("补签", text(R.id.but_sign_mend_click));
		sign.findViewById(R.id.but_sign_mend_click).performClick();
		waitUntil(() -> "兑换补签卡".equals(text(R.id.but_sign_mend_click)));
		// The mend must fill the day before the server date, so the 15th gives the 14th.
		LocalDate d = today.minusDays(1);
		assertDialog("补签成功", "已补签" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日，获得5金币");
		// With the card spent, the same button now opens the shop.
		sign.findViewById(R.id.but_sign_mend_click).performClick();
		assertEquals(ShopingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
