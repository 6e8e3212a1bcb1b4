/*
 * Shows the message list: initView clears the app's new-message flag, initData loads messages
 * through MyAsyncTask, and after() parses the response with Gson into NewsBean items shown by
 * NewsAdapter. listData is shared between that callback and the item-click handler, which opens
 * WebActivity with a URL built by getUrl from the tapped message's id and the session uid and
 * token.
 */
package com.telriza.room.qfkt.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.adapter.NewsAdapter;
import com.telriza.room.qfkt.bean.MessageBean;
import com.telriza.room.qfkt.bean.NewsBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.Base64Utils;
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
 * 消息主界面
 */
public class NewsActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private Activity context;
	private int page = 1;
	private ListView xListView;
	private TextView tvNodata;

	@Override
	public boolean isJudgeNetwork() {
		// Besides answering true, this override sets the title bar text.
		tvHomeMiddleTitle.setText("消息详情");
		return true;
	}

	@Override
	public View initView() {
		context = this;
		View view = View.inflate(this, R.layout.activity_news, null);
		ivHomeRightview.setVisibility(View.GONE);
		tvHomeRightView.setVisibility(View.GONE);
		xListView = (ListView) view.findViewById(R.id.lv_news_list);
		tvNodata = (TextView) view.findViewById(R.id.tv_news_nodata);
		// Opening this screen resets the app's new-message flag to 0.
		app.setIsNew(0);
		return view;
	}

	@Override
	public void initData() {
		getList();
	}

	@Override
	public void addListener() {
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Rows exist only after after() has set the adapter from listData, so position
					// indexes that same list.
					NewsBean newsBean = listData.get(position);

					String title = newsBean.title;

					Intent intent = new Intent(NewsActivity.this,
							WebActivity.class);

					intent.putExtra("url", getUrl(newsBean.msg_id));
					intent.putExtra("title", title);

					startActivity(intent);
				
			}
		});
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

	/**
	 * Builds activityUrl + "msg_id=<id>&params=<Base64 of {uid, token}>", for example msg_id "12"
	 * gives "...message?msg_id=12&params=...". msg_id is appended without URL encoding. If the
	 * JSON step throws, params stays "" and the URL ends in "&params=".
	 */
	private String getUrl(String msg_id) {

		JSONObject jsonObject = new JSONObject();

		String params = "";
		try {
			jsonObject.put("uid", app.getUid());
			jsonObject.put("token", app.getToken());
			params = Base64Utils.encryptBASE64(jsonObject.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return activityUrl + "msg_id=" + msg_id + "&params="
				+ params;
	}

	String activityUrl = "https://m.news.example/message/message?";
	List<NewsBean> listData;

	private void getList() {
		new MyAsyncTask<Void, Void, String>(context, false) {
			@Override
			public String before(Void... params) throws Exception {
				Map<String, String> map = new HashMap<>();
				// page starts at 1, so the first request sends "1" as a string.
				map.put("page", "" + page);
				return RemoteImpl.getInstance().getMessage(app, map);
			}

			@Override
			public void after(String jsonStr) {
				try {
					// Only code 0 changes the screen, and only when data holds at least one item;
					// an empty or null list, or any other code, leaves the no-data text and list
					// visibility as the layout set them. A body that is not JSON throws here and
					// is caught below, which also skips the log line.
					if (new JSONObject(jsonStr).getInt("code") == 0) {
						Gson gson = new Gson();
						MessageBean messageBean = gson.fromJson(jsonStr,
								MessageBean.class);
						listData = messageBean.data;
						if (listData != null && listData.size() > 0) {
							tvNodata.setVisibility(View.GONE);
							xListView.setVisibility(View.VISIBLE);
							xListView.setAdapter(new NewsAdapter(context, app,
									listData));
						}
					}
					// Logs the raw response whatever its code.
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
