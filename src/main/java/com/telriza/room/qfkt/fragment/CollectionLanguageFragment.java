/*
 * Lists the user's language collection and supports selecting and deleting entries. getList
 * requests type COLLECTION_LANGUAGE, builds a CollectionAdapter from the Gson-parsed result and
 * registers this fragment, so selection changes arrive in deleButtonChange. initLayout matches the
 * list, the empty text, the select-all/delete bar and the host's edit label to the adapter's
 * contents. Every onCreateView starts a new fetch. Row taps only toggle checkboxes while boolEdit
 * is true and do nothing outside edit mode.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.adapter.CollectionAdapter;
import com.telriza.room.qfkt.bean.CollectionBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.util.down.DeleButtonChangeListener;
import com.telriza.room.qfkt.widget.waterfallmy.lib.internal.PLA_AdapterView;
import com.telriza.room.qfkt.widget.waterfallmy.meview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CollectionLanguageFragment extends Fragment implements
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
	 * its tag to 0.
	 */
	private TextView tvHomeRightView;

	/**
	 * Set only by collectionEdit and scrolledInitLayout; the row-click listener reacts only while
	 * it is true.
	 */
	boolean boolEdit = false; // true表示编辑

	public CollectionLanguageFragment(Activity context,
			ZnxhBaseApplication app, TextView tvHomeRightView) {
		this.context = context;
		this.app = app;
		this.tvHomeRightView = tvHomeRightView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contextView = inflater.inflate(R.layout.fragment_collection_language,
				container, false);
		lvCourse = (XListView) contextView.findViewById(R.id.lv_course_listdata);
		tvNoData = (TextView) contextView.findViewById(R.id.tv_course_nodata);

		layoutButton = (LinearLayout) contextView
				.findViewById(R.id.ll_collection_button);
		buttonAll = (Button) contextView.findViewById(R.id.butt_collection_all);
		buttonDele = (Button) contextView.findViewById(R.id.butt_collection_dele);
		buttonDele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tag 1 comes only from deleButtonChange(true, n), so a greyed button with tag 0
				// or null skips the toast and the delete. initLayout then refreshes the views, for
				// example showing the empty text after the last row is removed.
				if (Integer.valueOf(1).equals(v.getTag())) {
					ToastUtil.showToast("删除");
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

				if (collectionAdapter != null) {
					if (collectionAdapter != null && boolEdit) {
						// Row position 3 maps to index 2 of the adapter lists. The flag is flipped
						// in the adapter, and the tapped row's checkbox is then set from it
						// without a full redraw.
						collectionAdapter.setCbChange(position - 1);
						CheckBox cbItemDown = (CheckBox) view
								.findViewById(R.id.cb_item_coll);
						cbItemDown.setChecked(collectionAdapter.cbBooleanList
								.get(position - 1));
					}
				}
			}
		});

		// There is no first-load guard here, so each time the view is recreated the collection is
		// fetched again.
		getList();
		return contextView;
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		// When rows exist, the edit label is shown and the bottom bar follows the adapter's
		// checkbox visibility, so an open edit session survives a delete. Otherwise the list, bar
		// and label are hidden and the empty text is shown.
		if (collectionAdapter!=null&&collectionAdapter.collList!=null&&collectionAdapter.collList.size()>=1) {
			tvHomeRightView.setVisibility(View.VISIBLE);
			tvHomeRightView.setTag(0);
			tvHomeRightView.setText("编辑"); //不是编辑状态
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
		// The request runs in the background, so the checks below use the adapter held at this
		// moment; fresh data replaces it later in after().
		getList();

				if (collectionAdapter!=null&&collectionAdapter.collList!=null&&collectionAdapter.collList.size()>=1) {
					tvHomeRightView.setVisibility(View.VISIBLE);
					tvHomeRightView.setTag(0);
					tvHomeRightView.setText("编辑");
					layoutButton.setVisibility(View.GONE);
					// Leaves edit mode by hiding the checkboxes, clearing every selection and
					// greying the delete button with tag 0, then redraws the list.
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
				map.put("type", CollectionAdapter.COLLECTION_LANGUAGE + "");
				// The type parameter COLLECTION_LANGUAGE selects which collection the server
				// returns.
				return RemoteImpl.getInstance().getCollectionList(app, map);
			}

			@Override
			public void after(final String jsonStr) {
				try {
					JSONObject dataObject = new JSONObject(jsonStr);
					int code = dataObject.getInt("code");
					// Only code 0 is handled. Other codes leave everything unchanged, and
					// malformed text or a missing code ends in the JSONException catch.
					if (code == 0) {

						// 解析json数据
						Gson gson = new Gson();
						CollectionBean collectionBean = gson.fromJson(jsonStr,
								CollectionBean.class);
						List<CollectionBean.CollData> collDataList = collectionBean.data;
						if (collDataList != null && collDataList.size() > 0) {
							lvCourse.setVisibility(View.VISIBLE);
							tvNoData.setVisibility(View.GONE);
							// A fresh adapter is built on each successful load, and this fragment
							// is registered on it to receive selection counts.
							collectionAdapter = new CollectionAdapter(context,
									CollectionAdapter.COLLECTION_LANGUAGE);
							collectionAdapter.setDownList(collectionBean.data);
							collectionAdapter
									.setDeleButtonChangeListener(CollectionLanguageFragment.this);
							lvCourse
									.setAdapter(collectionAdapter);
							initLayout();
						} else {
							// An empty result only swaps the list for the empty text; an adapter
							// from an earlier load is kept, and so is the edit label's visibility.
							lvCourse.setVisibility(View.GONE);
							tvNoData.setVisibility(View.VISIBLE);
						}
					}
					LogUtil.e("url***"+jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
				// On failure only the list and the empty text change; the bar, the label and the
				// adapter stay as they were.
				lvCourse.setVisibility(View.GONE);
				tvNoData.setVisibility(View.VISIBLE);
			}

		}.execute();
	}

	/**
	 * 编辑 更多显示按钮 全选 删除
	 */
	public void collectionEdit(boolean boolEdit) {
		// Ignored until a load has produced an adapter, and boolEdit stays unchanged in that case.
		if (collectionAdapter != null) {
			this.boolEdit = boolEdit;
			if (boolEdit) {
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
		// Example: deleButtonChange(true, 2) shows a red "删除(2)" with tag 1. false restores the
		// grey "删除" with tag 0 and ignores deleNumber.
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
