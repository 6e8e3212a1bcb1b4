/*
 * Shows the user's collected courses of the open type in a list, with a no-data text when nothing
 * comes back. getList fetches the list when the view is built and again from scrolledInitLayout,
 * and replaces the adapter on each non-empty reply. initLayout then brings the list, the no-data
 * text, the bottom button bar and the host's header TextView into line with that adapter.
 * collectionEdit switches edit mode, and boolEdit then makes item taps toggle checkboxes instead
 * of opening IjkPlayActivity. The adapter reports selections through deleButtonChange, which arms
 * the delete button by tagging it 1.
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

@SuppressLint("ValidFragment")
public class CollectionOpenFragment extends Fragment implements
		DeleButtonChangeListener {

	private XListView lvCourse;
	private CollectionAdapter collectionAdapter;
	private TextView tvNoData;
	private LinearLayout layoutButton;
	/**
	 * Edit-mode flag that onItemClick reads to choose between toggling a checkbox and starting
	 * playback; only collectionEdit and scrolledInitLayout change it.
	 */
	boolean boolEdit = false;
	private Button buttonAll, buttonDele;
	private Activity context;
	private ZnxhBaseApplication app;
	/**
	 * Header TextView owned by the host; this fragment shows or hides it with the list and resets
	 * its tag to 0 and its text to 编辑 on every layout refresh.
	 */
	private TextView tvHomeRightView;

	/**
	 * Keeps the host activity, the application object used for requests, and the host's header
	 * view, which the layout methods toggle.
	 */
	public CollectionOpenFragment(Activity context, ZnxhBaseApplication app,
                                  TextView tvHomeRightView) {
		this.context = context;
		this.app = app;
		this.tvHomeRightView = tvHomeRightView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.fragment_collection_open,
				container, false);
		lvCourse = (XListView) contextView.findViewById(R.id.lv_course_listdata);
		// With pull-to-refresh and load-more both off, the list is refilled only through getList.
		lvCourse.setPullRefreshEnable(false);
		lvCourse.setPullLoadEnable(false);
		tvNoData = (TextView) contextView.findViewById(R.id.tv_course_nodata);
		layoutButton = (LinearLayout) contextView
				.findViewById(R.id.ll_collection_button);
		buttonAll = (Button) contextView.findViewById(R.id.butt_collection_all);
		buttonDele = (Button) contextView
				.findViewById(R.id.butt_collection_dele);

		buttonDele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag 1 is set only by deleButtonChange(true, n), so a tap with nothing selected
				// does nothing; after a delete, initLayout switches to the no-data state if the
				// list became empty.
				if (Integer.valueOf(1).equals(v.getTag())) {
					collectionAdapter.deleSelectedItem();
					initLayout();
				}
			}
		});
		buttonAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter exists only after the first non-empty load, so select-all is a no-op
				// before then.
				if (collectionAdapter != null) {
					collectionAdapter.setCbListTrue();
				}
			}
		});

		lvCourse.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
					long id) {
				// list positions are offset by one for the header view
				if (collectionAdapter == null
						|| position - 1 >= collectionAdapter.collList.size()) {
					return;
				}

				if (position - 1 >= collectionAdapter.cbBooleanList.size()) {
					return;
				}

				// In edit mode the adapter flips its stored flag and the visible CheckBox is set
				// from it directly, so the row updates without redrawing the list; for example a
				// tap at position 3 toggles entry 2.
				if (collectionAdapter != null && boolEdit) {
					collectionAdapter.setCbChange(position - 1);
					CheckBox cbItemDown = (CheckBox) view
							.findViewById(R.id.cb_item_coll);
					cbItemDown
							.setChecked(collectionAdapter.cbBooleanList.get(position - 1));
				} else {

					// Outside edit mode the course id, the name and the decrypted play URL are
					// passed to IjkPlayActivity under the collection action.
					CollectionBean.CollData collData = collectionAdapter.collList.get(position - 1);
					Intent intent = new Intent(context, IjkPlayActivity.class);
					intent.putExtra("action", IjkPlayActivity.OPEN_COLLECTION_ACTION);
					intent.putExtra("course_id", collData.course_id);
					String playUrl = ConnectionUtil.decryptStr(collData.play_url);
					intent.putExtra("path", playUrl);
					intent.putExtra("bookName",
							collData.course_name);
					startActivity(intent);
				}

			}
		});
		// Starts the first load; the list stays empty until the reply arrives.
		getList();
		return contextView;
	}

	/**
	 * Chooses between the list state and the no-data state from the adapter's current contents; a
	 * null adapter or empty list counts as no data.
	 */
	private void initLayout() {
		if (collectionAdapter != null
				&& (collectionAdapter.collList != null)
				&& (collectionAdapter.collList.size() >= 1)) {
			tvHomeRightView.setVisibility(View.VISIBLE);
			tvHomeRightView.setTag(0);
			tvHomeRightView.setText("编辑");
			lvCourse.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
			// The button bar follows the adapter's checkbox visibility, so edit mode keeps its
			// buttons after a delete.
			if (!collectionAdapter.isVisibilityCb()) {
				layoutButton.setVisibility(View.GONE);
			} else {
				layoutButton.setVisibility(View.VISIBLE);
			}
		} else {
			lvCourse.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
			layoutButton.setVisibility(View.GONE);
			tvHomeRightView.setVisibility(View.GONE);
			tvHomeRightView.setTag(0);
			tvHomeRightView.setText("编辑");
		}
	}

	/**
	 * Leaves edit mode and reloads. Because getList is asynchronous, the checks below see the
	 * adapter from the previous load, which is null before any load has returned data.
	 */
	public void scrolledInitLayout() {
		boolEdit = false;
		getList();
		if (collectionAdapter != null
				&& (collectionAdapter.collList != null)
				&& (collectionAdapter.collList.size() >= 1)) {
			tvHomeRightView.setVisibility(View.VISIBLE);
			tvHomeRightView.setTag(0);
			tvHomeRightView.setText("编辑");
			layoutButton.setVisibility(View.GONE);

			collectionAdapter.setIsVisibilityCb(false);
			buttonDele.setTag(0);
			collectionAdapter.setCbListFalse();
			// Resets the delete button to its grey, disarmed look, which deleButtonChange(false,
			// 0) does along with tag 0.
			deleButtonChange(false, 0);
			collectionAdapter.notifyDataSetChanged();
		} else {
			layoutButton.setVisibility(View.GONE);
			tvHomeRightView.setVisibility(View.GONE);
			tvHomeRightView.setTag(0);
			tvHomeRightView.setText("编辑");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Requests the collection list with type COLLECTION_OPEN; a reply whose code is not 0 changes
	 * nothing on screen, and a JSON parse error is only printed.
	 */
	private void getList() {
		new MyAsyncTask<Void, Void, String>(context, false) {

			@Override
			public String before(Void... params) throws Exception {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "" + CollectionAdapter.COLLECTION_OPEN);
				return RemoteImpl.getInstance().getCollectionList(app, map);
			}

			@Override
			public void after(String jsonStr) {

				try {
					JSONObject jsobj = new JSONObject(jsonStr);
					int code = jsobj.getInt("code");
					if (code == 0) {
						Gson gson = new Gson();
						CollectionBean collectionBean = gson.fromJson(jsonStr,
								CollectionBean.class);
						List<CollectionBean.CollData> collDataList=collectionBean.data;
						// An empty list shows the no-data text but leaves the header view and the
						// button bar as they were, since initLayout is not called here.
						if (collDataList != null && collDataList.size() > 0) {
							lvCourse.setVisibility(View.VISIBLE);
							tvNoData.setVisibility(View.GONE);
							// A new adapter is made on each non-empty reply, so any checkbox
							// selections from the earlier load are dropped.
							collectionAdapter = new CollectionAdapter(context,
									CollectionAdapter.COLLECTION_K12);
							collectionAdapter.setDownList(collectionBean.data);
							collectionAdapter
									.setDeleButtonChangeListener(CollectionOpenFragment.this);
							lvCourse.setAdapter(collectionAdapter);
							initLayout();
						} else {
							lvCourse.setVisibility(View.GONE);
							tvNoData.setVisibility(View.VISIBLE);
						}
					}
					LogUtil.e("url***" + jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed request shows the no-data text in place of the list.
			@Override
			public void exception() {
				lvCourse.setVisibility(View.GONE);
				tvNoData.setVisibility(View.VISIBLE);
			}

		}.execute();
	}


	/**
	 * Does nothing until an adapter exists, and in that case boolEdit also stays unchanged.
	 * Turning edit mode off clears all selections and disarms the delete button.
	 */
	public void collectionEdit(boolean boolEdit) {
		if (collectionAdapter != null) {
			this.boolEdit = boolEdit;
			if (boolEdit) {
				collectionAdapter.setIsVisibilityCb(true);
				collectionAdapter.notifyDataSetChanged();
				layoutButton.setVisibility(View.VISIBLE);
			} else {
				layoutButton.setVisibility(View.GONE);
				collectionAdapter.setIsVisibilityCb(false);
				buttonDele.setTag(0);
				collectionAdapter.setCbListFalse();
				deleButtonChange(false, 0);
				collectionAdapter.notifyDataSetChanged();
			}
		}

	}

	/** DeleButtonChangeListener监听接口 开始 */

	@Override
	public void deleButtonChange(boolean bool, int deleNumber) {
		// For example (true, 3) gives a red "删除(3)" with tag 1, which lets the delete click go
		// through; (false, n) gives a grey "删除" with tag 0 and ignores n.
		if (bool) {
			buttonDele.setTextColor(getResources().getColor(R.color.redf0));
			buttonDele.setTag(1);
			buttonDele.setText("删除(" + deleNumber + ")");
		} else {
			buttonDele
					.setTextColor(getResources().getColor(R.color.text_8gray_color));
			buttonDele.setTag(0);
			buttonDele.setText("删除");
		}

	}

	/** DeleButtonChangeListener监听接口 结束 */

}
