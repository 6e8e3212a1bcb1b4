/*
 * Shows the daily check-in page: it fetches the check-in list from the server, parses its "data"
 * object with Gson into a SignListBean, and fills the titles, rule text, the two buttons and the
 * reward grid from it. The buttons' type values decide what a click does. Sign type 1 sends a
 * check-in. Make-up type 1 sends a make-up check-in, and make-up type 2 opens the shop. After a
 * successful action a dialog shows the server message, the app-wide coin-changed flag is set and
 * the list is fetched again. It is also fetched again each time the page restarts after its first
 * start.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.adapter.GridViewSignAdapter;
import com.telriza.room.qfkt.adapter.TaskAdapter;
import com.telriza.room.qfkt.bean.SignContentButton;
import com.telriza.room.qfkt.bean.SignListBean;
import com.telriza.room.qfkt.dialog.SignDialog;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.widget.MyGridView;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日签到页面
 */
public class SignActivity extends BaseActivity {
	private MyGridView gvSign;
	private TextView tvSignTitle;
	private TextView tvSignDesc;
	private TextView tvSignRuleTitle;
	private TextView tvSignRuleContent;
	private Button butSignClick;
	private Button butMendClick;
	private FinalBitmap finalBitmap;
	/**
	 * Replaced on every successful list load; onClick reads its type, which is safe only because
	 * both buttons stay hidden until initDataView has set these fields.
	 */
	private SignContentButton.ButtonContent mendButton;
	private SignContentButton.ButtonContent signButton;

	/**
	 * 签到按钮type为1时
	 */
	private final int GO_SIGN = 1;

	/**
	 * 补签按钮type为1时
	 */
	private final int GO_MEND = 1;

	/**
	 * Besides answering the base class with true, this sets the title bar text, so the title is
	 * applied whenever the base class asks.
	 */
	@Override
	public boolean isJudgeNetwork() {
		tvHomeMiddleTitle.setText("每日签到");
		return true;
	}

	private TaskAdapter adapter;

	/**
	 * Stays false through the first onStart so the initial load is left to initData; every later
	 * start, such as returning from the shop, reloads the list.
	 */
	boolean isStart = false;

	public View initView() {
		View view = View.inflate(this, R.layout.activity_sign, null);
		ivHomeRightview.setVisibility(View.GONE);
		tvHomeRightView.setVisibility(View.GONE);
		gvSign = (MyGridView) view.findViewById(R.id.gv_sign_goods);
		tvSignTitle = (TextView) view.findViewById(R.id.tv_sign_title);
		tvSignDesc = (TextView) view.findViewById(R.id.tv_sign_mend_desc);
		tvSignRuleTitle = (TextView) view.findViewById(R.id.tv_sign_rule_title);
		tvSignRuleContent = (TextView) view.findViewById(R.id.tv_sign_rule_content);
		butSignClick = (Button) view.findViewById(R.id.but_sign_click);
		butMendClick = (Button) view.findViewById(R.id.but_sign_mend_click);
		// 界面请求数据成功后，才让按钮显示
		butSignClick.setVisibility(View.GONE);
		butMendClick.setVisibility(View.GONE);
		finalBitmap = app.getFinalBitmap();
		return view;
	}

	@Override
	public void initData() {
		getSignList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isStart) {
			getSignList();
		}
		isStart = true;
	}

	/**
	 * A null bean leaves the screen as it was; a non-null one must carry count, rule and button,
	 * since each is dereferenced without a check.
	 */
	private void initDataView(SignListBean list) {
		if (list != null) {
			butSignClick.setVisibility(View.VISIBLE);
			butMendClick.setVisibility(View.VISIBLE);

			tvSignTitle.setVisibility(View.VISIBLE);
			tvSignDesc.setVisibility(View.VISIBLE);

			SignListBean.SignCount count = list.count;
			tvSignTitle.setText(count.sign_desc);
			tvSignDesc.setText(count.mend_desc);

			SignListBean.SignRule rule = list.rule;

			tvSignRuleTitle.setText(rule.title);
			tvSignRuleContent.setText(rule.content);

			SignContentButton button = list.button;
			signButton = button.sign_button;
			butSignClick.setText(signButton.desc);
			int signType = signButton.type;
			butSignClick.setTag(signType);
			// Only type 1 gets the clickable background; any other type shows the disabled-style
			// drawable but keeps its server text.
			if (signType == GO_SIGN) {
				butSignClick.setBackgroundResource(R.drawable.button_sign_click);
			} else {
				butSignClick.setBackgroundResource(R.drawable.btn_qd_d);
			}

			mendButton = button.mend_button;
			butMendClick.setText(mendButton.desc);
			int mendType = mendButton.type;
			// Unlike the sign button, the make-up button keeps one background, and its meaning
			// comes only from the type checked in onClick.
			butMendClick.setTag(mendType);

			// A fresh adapter is built on every reload, so the grid always reflects the latest
			// month list and icon.
			GridViewSignAdapter adapter = new GridViewSignAdapter(SignActivity.this, list.month_list, list.icon,
					finalBitmap);
			gvSign.setAdapter(adapter);
		}

	}

	@Override
	public void addListener() {
		butSignClick.setOnClickListener(this);
		butMendClick.setOnClickListener(this);
	}

	/**
	 * 获取签到列表
	 */
	private void getSignList() {
		// The request runs in before() and its raw JSON string reaches after(); only code 0
		// updates the views, while other codes, malformed JSON and failures (empty exception())
		// leave the page unchanged.
		new MyAsyncTask<Void, Void, String>(SignActivity.this, false) {

			@Override
			public String before(Void... params) throws Exception {
				return RemoteImpl.getInstance().getSignList(app, null);
			}

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						String jsonData = jsonObject.getString("data");
						Gson gson = new Gson();
						SignListBean list = gson.fromJson(jsonData, SignListBean.class);
						initDataView(list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
			}

		}.execute();

	}

	/**
	 * 1: 签到 2: 补签
	 */
	private void goSign(final int signType) {
		new MyAsyncTask<Void, Void, String>(SignActivity.this, false) {

			@Override
			public String before(Void... params) throws Exception {
				// Type 1 sends a check-in; any other value, in practice 2 from the make-up button,
				// sends a make-up check-in.
				return 1 == signType ? RemoteImpl.getInstance().setSignAction(app, null) : RemoteImpl.getInstance()
						.setMendSignAction(app, null);
			}

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// msg is read before code, so a reply without "msg" throws here and neither
					// the dialog nor a toast appears.
					String msg = jsonObject.getString("msg");
					int code = jsonObject.getInt("code");
					// On success the dialog shows msg with data.h1, the app is flagged that coins
					// changed, and the list is reloaded so the button states update.
					if (code == 0) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						String h1 = jsonData.getString("h1");
						SignDialog signDialog = new SignDialog(SignActivity.this);
						signDialog.setTitleOfDes(msg, h1);
						signDialog.show();
						app.isCoinchange = true;
						getSignList();
					} else {
						ToastUtil.showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
			}

		}.execute();

	}

	@Override
	public void rightTextViewClick(View v) {
		ToastUtil.showToast("kkkk");
	}

	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.but_sign_click:// 点击签到按钮
			// A sign button whose type is not GO_SIGN ignores clicks.
			if (signButton.type == GO_SIGN) {
				goSign(1);
			}
			break;

		case R.id.but_sign_mend_click:// 点击补签按钮
			int mendType = mendButton.type;
			if (mendType == GO_MEND) {
				goSign(2);
			} else if (mendType == 2) {// 点击商城后跳转到商城页面
				Intent intent = new Intent(SignActivity.this, ShopingActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}
}
