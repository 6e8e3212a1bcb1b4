/*
 * Shows the user's K12 course collection and lets entries be selected and deleted. getList fetches
 * the list in the background, parses it with Gson and installs a new CollectionAdapter, which
 * reports selection changes back through deleButtonChange. initLayout then matches the list, the
 * empty-state text, the select-all/delete bar and the host's edit label to the adapter's contents.
 * The host switches edit mode through collectionEdit and resets the screen through
 * scrolledInitLayout. While boolEdit is true a row tap toggles that row's checkbox; otherwise it
 * opens IjkPlayActivity for the course.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.IjkPlayActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.adapter.CollectionAdapter;
import com.telriza.room.qfkt.bean.CollectionBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.down.DeleButtonChangeListener;
import com.telriza.room.qfkt.util.http.ConnectionUtil;
import com.telriza.room.qfkt.widget.waterfallmy.lib.internal.PLA_AdapterView;
import com.telriza.room.qfkt.widget.waterfallmy.meview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor arguments are kept in fields for all later calls, so the lint check for
 * fragments without a default constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class CollectionCourseFragment extends Fragment implements
		DeleButtonChangeListener {
	private Activity context;
	private TextView tvNoData;
	private LinearLayout layoutButton;// 全选、删除
	private Button buttonAll;
	private Button buttonDele;
	private XListView lvCourse;
	private CollectionAdapter collectionAdapter;
	private ZnxhBaseApplication app;
	/**
	 * Label view owned by the host screen; this fragment shows or hides it and resets its text and
	 * its tag to 0 whenever the layout is refreshed.
	 */
	private TextView tvHomeRightView;

	/**
	 * Guards the first fetch, so a repeated onCreateView on the same instance does not call
	 * getList again; scrolledInitLayout still reloads.
	 */
	private boolean isfirst = true; // 界面初始化的时候 无论加载几次 都只调一次接口
	/**
	 * Read by the row-click listener to choose between toggling a checkbox and starting playback;
	 * only collectionEdit and scrolledInitLayout change it.
	 */
	boolean boolEdit = false; // true表示编辑

	public CollectionCourseFragment(Activity context,
			ZnxhBaseApplication app, TextView tvHomeRightView) {
		this.context = context;
		this.app = app;
		this.tvHomeRightView = tvHomeRightView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.fragment_collection_course, container,
				false);
		lvCourse = (XListView) contextView.findViewById(R.id.lv_course_listdata);
		// Both pull gestures are off, so the list is filled only by getList.
		lvCourse.setPullRefreshEnable(false);
		lvCourse.setPullLoadEnable(false);

		tvNoData = (TextView) contextView.findViewById(R.id.tv_course_nodata);

		layoutButton = (LinearLayout) contextView
				.findViewById(R.id.ll_collection_button);
		buttonAll = (Button) contextView.findViewById(R.id.butt_collection_all);
		buttonDele = (Button) contextView.findViewById(R.id.butt_collection_dele);
		buttonDele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tag 1 comes only from deleButtonChange(true, n); a tag of 0 or null fails this
				// equals check, so taps on a greyed button do nothing. initLayout afterwards hides
				// the list once the last row is gone.
				if (Integer.valueOf(1).equals(v.getTag())) {
					collectionAdapter.deleSelectedItem();// 删除选择项
					initLayout();
				}
			}
		});
		buttonAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (collectionAdapter != null) {
					collectionAdapter.setCbListTrue();
				}
			}
		});

		lvCourse.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
									int position, long id) {

				// Row positions are one ahead of the adapter lists: position 3 maps to index 2 of
				// collList and cbBooleanList. Taps whose shifted index is past the end of either
				// list are dropped.
				if (collectionAdapter != null && position - 1 < collectionAdapter.collList.size() && position - 1 < collectionAdapter.cbBooleanList.size()) {
					if (collectionAdapter != null && boolEdit) {
						// The adapter flips the stored flag first, and the tapped row's checkbox
						// is then set from that flag, so the visible state matches without a full
						// redraw.
						collectionAdapter.setCbChange(position - 1);
						CheckBox cbItemDown = (CheckBox) view
								.findViewById(R.id.cb_item_coll);
						cbItemDown.setChecked(collectionAdapter.cbBooleanList
								.get(position - 1));
					}else {	//	非编辑状态跳转视频播放
						CollectionBean.CollData collData = collectionAdapter.collList.get(position - 1);
						Intent intent = new Intent(context, IjkPlayActivity.class);
						intent.putExtra("action", IjkPlayActivity.K12_COLLECTION_ACTION);
						intent.putExtra("course_id", collData.course_id);
						// The stored play_url goes through ConnectionUtil.decryptStr before it is
						// sent as the "path" extra.
						String playUrl = ConnectionUtil.decryptStr(collData.play_url);
						intent.putExtra("path",playUrl); // 播放地址
						intent.putExtra("bookName",collData.course_name); // 课程名称
						intent.putExtra("bookid",collData.book_id); // 本书的id
						intent.putExtra("style", 0); // 播放样式
						intent.putExtra("pic",collData.image); // 课程封面
						intent.putExtra("bookName",collData.book_name); // 课程所属的那本书名称
						intent.putExtra("gradeName",collData.chapter_name); // 课程所属的章节

						startActivity(intent);
					}
				}
			}
		});

		if (isfirst) {
			getList();
			isfirst = false;
		}
		return contextView;
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		// When rows exist, the edit label is shown with tag 0 and the bottom bar follows the
		// adapter's checkbox visibility, so an open edit session stays open after a delete. With
		// no adapter or an empty list, the list, bar and label are hidden and the empty text is
		// shown.
		if (collectionAdapter!=null&&collectionAdapter.collList!=null&&collectionAdapter.collList.size()>=1) {
			tvHomeRightView.setVisibility(View.VISIBLE);
			tvHomeRightView.setTag(0);
			tvHomeRightView.setText("编辑");
			lvCourse.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
			if (!collectionAdapter.isVisibilityCb()) // 不是编辑状态 下面的
				layoutButton.setVisibility(View.GONE);
			else
				layoutButton.setVisibility(View.VISIBLE);
		} else {
			lvCourse.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
			layoutButton.setVisibility(View.GONE);
			tvHomeRightView.setVisibility(View.GONE);
			tvHomeRightView.setTag(0);
			tvHomeRightView.setText("编辑");//不是编辑状态
		}
	}

	public void scrolledInitLayout() {
			boolEdit = false;
			// getList only starts the background request, so the checks below use whichever
			// adapter is held at this moment; the new data arrives later through after() and
			// initLayout.
			getList();
			if (collectionAdapter!=null&&collectionAdapter.collList!=null&&collectionAdapter.collList.size()>=1) {
				tvHomeRightView.setVisibility(View.VISIBLE);
				tvHomeRightView.setTag(0);
				tvHomeRightView.setText("编辑"); //不是编辑状态
				layoutButton.setVisibility(View.GONE);
				// The same exit from edit mode as collectionEdit(false): checkboxes are hidden,
				// all selections are cleared, the delete button is greyed with tag 0, and the list
				// is redrawn.
				collectionAdapter.setIsVisibilityCb(false);
				buttonDele.setTag(0);// 设置button 不同状态时的标记 来表示能否响应事件
				collectionAdapter.setCbListFalse();
				deleButtonChange(false, 0);
				collectionAdapter.notifyDataSetChanged();
			} else {
				layoutButton.setVisibility(View.GONE);
				tvHomeRightView.setVisibility(View.GONE);
				tvHomeRightView.setTag(0);
				tvHomeRightView.setText("编辑");//不是编辑状态
			}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 获取收藏列表数据
	 */
	private void getList() {
		new MyAsyncTask<Void, Void, String>(context, false) {

			@Override
			public String before(Void... params) throws Exception {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", CollectionAdapter.COLLECTION_K12 + "");
				// The type parameter COLLECTION_K12 selects which collection the request returns;
				// after() parses the returned string.
				return RemoteImpl.getInstance().getCollectionList(app, map);
			}

			@Override
			public void after(final String jsonStr) {
				try {
					JSONObject dataObject = new JSONObject(jsonStr);
					// Only code 0 is handled. Any other code leaves the views and the adapter as
					// they are, and a missing code or malformed text ends in the JSONException
					// catch.
					int code = dataObject.getInt("code");
					if (code == 0) {

						// 解析json数据
						Gson gson = new Gson();
						CollectionBean collectionBean = gson.fromJson(jsonStr,
								CollectionBean.class);
						List<CollectionBean.CollData> collDataList = collectionBean.data;
						if (collDataList != null && collDataList.size() > 0) {
							lvCourse.setVisibility(View.VISIBLE);
							tvNoData.setVisibility(View.GONE);
							// A new adapter is built on each successful load rather than the old
							// one being updated, and this fragment is registered on it so
							// selection counts reach deleButtonChange.
							collectionAdapter = new CollectionAdapter(context,
									CollectionAdapter.COLLECTION_K12);
							collectionAdapter.setDownList(collectionBean.data);
							collectionAdapter
									.setDeleButtonChangeListener(CollectionCourseFragment.this);
							lvCourse
									.setAdapter(collectionAdapter);
							initLayout();
						} else {
							lvCourse.setVisibility(View.GONE);
							tvNoData.setVisibility(View.VISIBLE);
							// The old rows and their edit entry go with them.
							collectionAdapter = null;
							initLayout();
						}
					}
					LogUtil.e("url***"+jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
				// On failure only the list and the empty text change; the bottom bar, the edit
				// label and the adapter keep their previous state.
				lvCourse.setVisibility(View.GONE);
				tvNoData.setVisibility(View.VISIBLE);
			}

		}.execute();
	}

	/**
	 * 编辑 更多显示按钮 全选 删除
	 */
	public void collectionEdit(boolean boolEdit) {
		// With no adapter loaded the call is ignored and boolEdit stays unchanged, so row taps
		// keep starting playback.
		if (collectionAdapter != null) {
			this.boolEdit = boolEdit;
			if (boolEdit) { //显示选项
				collectionAdapter.setIsVisibilityCb(true);
				collectionAdapter.notifyDataSetChanged();
				layoutButton.setVisibility(View.VISIBLE);
			} else {
				layoutButton.setVisibility(View.GONE);
				collectionAdapter.setIsVisibilityCb(false);
				buttonDele.setTag(0);// 设置button 不同状态时的标记 来表示能否响应事件
				collectionAdapter.setCbListFalse();
				deleButtonChange(false, 0);
				collectionAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void deleButtonChange(boolean bool, int deleNumber) {
		// Example: deleButtonChange(true, 3) shows a red "删除(3)" with tag 1, which enables the
		// click handler. false restores the grey "删除" with tag 0, whatever deleNumber is.
		if (bool) {
			buttonDele.setTextColor(getResources().getColor(R.color.redf0));
			buttonDele.setTag(1);// 可响应事件
			buttonDele.setText("删除(" + deleNumber + ")");
		} else {
			buttonDele.setTextColor(getResources().getColor(
					R.color.text_8gray_color));
			buttonDele.setTag(0);// 不可响应事件
			buttonDele.setText("删除");
		}
	}

}
