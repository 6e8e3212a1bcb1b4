/*
 * Loads the message list once when the screen is created and shows it through NewsAdapter in the
 * activity_news layout it shares with the message screen. The request and response handling match
 * that screen's, but rows have no click handler and there is no empty-state text.
 */
package com.telriza.room.qfkt.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.adapter.NewsAdapter;
import com.telriza.room.qfkt.bean.MessageBean;
import com.telriza.room.qfkt.bean.NewsBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.widget.waterfallmy.meview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class NewsInfoActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private Activity context;
	private ListView xListView;
	/**
	 * Not assigned anywhere in this class, so it keeps the int default 0 and the request sends
	 * page "0".
	 */
	private int page;

	@Override
	public boolean isJudgeNetwork() {
		return true;
	}

	@Override
	public View initView() {
		context = this;
		View view = View.inflate(this, R.layout.activity_news, null);
		// Unlike the message screen, the title is set here in initView.
		tvHomeMiddleTitle.setText("消息中心");
		ivHomeRightview.setVisibility(View.GONE);
		tvHomeRightView.setVisibility(View.GONE);
		xListView = (ListView) view.findViewById(R.id.lv_news_list);
		return view;
	}

	@Override
	public void initData() {
		getList();

	}

	@Override
	public void addListener() {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void rightTextViewClick(View v) {
		ToastUtil.showToast("kkkk");
	}

	@Override
	public void onClick(View v) {

	}

	private void getList() {
		new MyAsyncTask<Void, Void, String>(context, false) {
			@Override
			public String before(Void... params) throws Exception {
				Map<String, String> map = new HashMap<>();
				map.put("page", "" + page);
				return RemoteImpl.getInstance().getMessage(app, map);
			}

			@Override
			public void after(String jsonStr) {
				try {
					// With code 0 the adapter is set from data whatever its size, so an empty list
					// shows no rows; other codes leave the list without an adapter. A non-JSON
					// body is caught below.
					if (new JSONObject(jsonStr).getInt("code") == 0) {
						Gson gson = new Gson();
						MessageBean messageBean = gson.fromJson(jsonStr,
								MessageBean.class);
						List<NewsBean> listData = messageBean.data;
						xListView.setAdapter(new NewsAdapter(context, app,
								listData));
					}
					LogUtil.e("url***" + jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {

			}
		}.execute();
	}

}
