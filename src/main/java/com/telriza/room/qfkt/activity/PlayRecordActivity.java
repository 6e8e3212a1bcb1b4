/*
 * Lists locally stored play records in reverse of database order and lets the user delete selected
 * ones. onStart reloads them from DbManage on each start into a new PlayRecordAdapter, and
 * initLayout switches between list and empty text. The title bar's right text is an edit toggle
 * whose tag, with booleanEdit, tracks the mode; playRecordEdit shows checkboxes and the bottom
 * button bar. The adapter reports selections through deleButtonChange, and Back leaves edit mode
 * before leaving the screen.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.adapter.PlayRecordAdapter;
import com.telriza.room.qfkt.bean.PlayRecordBean;
import com.telriza.room.qfkt.db.DbManage;
import com.telriza.room.qfkt.util.down.DeleButtonChangeListener;
import com.telriza.room.qfkt.widget.waterfallmy.lib.internal.PLA_AdapterView;
import com.telriza.room.qfkt.widget.waterfallmy.meview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 播放记录
 */
public class PlayRecordActivity extends BaseActivity implements DeleButtonChangeListener {
	private XListView listView;
	private TextView tvNodata;
	private PlayRecordAdapter playRecordAdapter;
	/**
	 * Mirrors the edit toggle: true while row checkboxes are shown; the click handler uses it to
	 * choose between checking a row and playing it.
	 */
	boolean booleanEdit = false;
	private DbManage dbManage;
	private FinalBitmap finalBitmap;
	private List<PlayRecordBean> playRecordBeanList;
	private LinearLayout layoutButton;
	private Button buttonAll,buttonDele;
	
	@Override
	public boolean isJudgeNetwork() {
		return false;
	}
	@Override
	public View initView() {
		View view = View.inflate(this, R.layout.activity_playrecord, null);
		tvHomeMiddleTitle.setText("播放记录");
		ivHomeRightview.setVisibility(View.GONE);
		tvHomeRightView.setVisibility(View.VISIBLE);
		tvHomeRightView.setText("编辑");
		// Tag 0 means normal mode and 1 edit mode; rightTextViewClick and onKeyDown cast it to
		// Integer, so it must be set before either runs.
		tvHomeRightView.setTag(0);


		listView = (XListView)view.findViewById(R.id.lv_play_record);
		// Pull actions are off; click positions from this list are used minus one to index the
		// data.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		tvNodata = (TextView)view.findViewById(R.id.tv_play_record_nodata);

		layoutButton = (LinearLayout)view.findViewById(R.id.ll_collection_button);
		buttonAll = (Button) view.findViewById(R.id.butt_collection_all);
		buttonDele = (Button) view.findViewById(R.id.butt_collection_dele);


		dbManage = DbManage.getInstance();

		finalBitmap = app.getFinalBitmap();
		return view;
	}
	
	
	@Override
	public void rightTextViewClick(View v) {
		//编辑按钮
		boolean booleanTag ;
		// Flips the tag: 0 becomes 1 with text "取消" and edit on, 1 becomes 0 with "编辑" and edit
		// off.
		final int tag = (Integer) tvHomeRightView.getTag();
		if (tag ==0){
			tvHomeRightView.setTag(1);
			tvHomeRightView.setText("取消");
			booleanTag = true;
		}else {
			tvHomeRightView.setTag(0);
			tvHomeRightView.setText("编辑");
			booleanTag = false;
		}
		
		playRecordEdit(booleanTag);
		
	}
	
	/**
	 * 是否显示勾选按钮
	 * @param booleanEdit
	 */
	public void playRecordEdit(boolean booleanEdit){
		this.booleanEdit = booleanEdit;
		if (booleanEdit){
			playRecordAdapter.setIsVisibilityCb(true);
			playRecordAdapter.notifyDataSetChanged();
			layoutButton.setVisibility(View.VISIBLE);
		}else {
			// Leaving edit mode clears every check, puts the delete button back to tag 0 and grey
			// "删除", then redraws.
			layoutButton.setVisibility(View.GONE);
			playRecordAdapter.setIsVisibilityCb(false);
			buttonDele.setTag(0);
			playRecordAdapter.setCbListFalse();
			deleButtonChange(false,0);
			playRecordAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so records written while another screen was open appear on
		// return. The new adapter drops any previous check state, so edit mode is left too.
		List<PlayRecordBean> listData = dbManage.getListPlayRecordBean();

		playRecordBeanList = new ArrayList<>();
		int size = listData.size();
		
		// Copies from last to first, so records [A, B, C] from the database display as [C, B, A];
		// an empty result leaves an empty list.
		for (int i = size ; i>0 ;i--){
			PlayRecordBean bean = listData.get(i-1);
			playRecordBeanList.add(bean);
		}
		
		playRecordAdapter = new PlayRecordAdapter(this);
		playRecordAdapter.setDataList(playRecordBeanList);
		listView.setAdapter(playRecordAdapter);
		playRecordAdapter.setDeleButtonChangeListener(this);
		// With edit on, the toggle's tag is 1, so this click turns it to 0 and runs
		// playRecordEdit(false) against the new adapter.
		if (booleanEdit) {
			rightTextViewClick(tvHomeRightView);
		}

		// Runs after the adapter is set, because it reads the adapter's playList to choose between
		// list and empty text.
		initLayout();

	}

	@Override
	public void initData() {

	}

	@Override
	public void addListener() {
		buttonDele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comparing through Integer 1 also copes with a null tag; deletion only runs after
				// deleButtonChange(true, n) set tag 1, and initLayout then shows the empty text if
				// nothing is left.
				if (Integer.valueOf(1).equals(v.getTag())){
					playRecordAdapter.deleSelectedItem();
					initLayout();
				}
			}
		});

		buttonAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playRecordAdapter != null) {
					playRecordAdapter.setCbListTrue();
				}
			}
		});

		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {

				// 编辑状态下切换该项的勾选，否则进入播放
				if (booleanEdit) {

					// Toggles the row's flag at position - 1, then sets the tapped row's visible
					// checkbox from that flag directly.
					playRecordAdapter.setCbChange(position - 1);
					CheckBox cbItemDown = (CheckBox) view
							.findViewById(R.id.cb_item_coll);
					cbItemDown.setChecked(playRecordAdapter.cbBooleanList.get(position - 1));

				} else {
					Intent intent = new Intent(PlayRecordActivity.this,
							IjkPlayActivity.class);

					// The same offset indexes playRecordBeanList, the list handed to the adapter
					// in onStart.
					PlayRecordBean recordBean = playRecordBeanList
							.get(position - 1);

					intent.putExtra("bookid", recordBean.getBookid());
					intent.putExtra("style", recordBean.getStyleTaye());
					intent.putExtra("playPosition", recordBean.getEpisodes());
					intent.putExtra("pic", recordBean.getPic());
					intent.putExtra("action",1);
					intent.putExtra("bookName",recordBean.getBookName());
					intent.putExtra("gradeName",recordBean.getGradeName());
					startActivity(intent);
				}
			}
		});

	}

	private void initLayout() {
		// Empty covers a null adapter, a null playList or zero rows; the edit toggle is then
		// hidden and reset to tag 0 and "编辑".
		if (playRecordAdapter == null || playRecordAdapter.playList == null || playRecordAdapter.playList.size() < 1) {
			listView.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
			layoutButton.setVisibility(View.GONE);
			tvHomeRightView.setVisibility(View.GONE);

			tvHomeRightView.setTag(0);
			tvHomeRightView.setText("编辑");
			
		} else {
			listView.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);
			tvHomeRightView.setVisibility(View.VISIBLE);
			if (!playRecordAdapter.isVisibilityCb()){
				layoutButton.setVisibility(View.GONE);
			}else {
				layoutButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}



	
	/**
	 * 删除按钮改变
	 * @param isCan (true 选择可删除  false 为啥也么选择)
	 * @param deleNumber 删除个数
     */
	@Override
	public void deleButtonChange(boolean isCan, int deleNumber) {
		// Tag 1 is what the delete click handler requires; for example, 3 selected rows give a red
		// "删除(3)".
		if (isCan){
			buttonDele.setTextColor(getResources().getColor(R.color.redf0));
			buttonDele.setTag(1);
			buttonDele.setText("删除("+deleNumber+")");
		}else {
			buttonDele.setTextColor(getResources().getColor(R.color.text_8gray_color));
			buttonDele.setTag(0);
			buttonDele.setText("删除");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {       //监控/拦截/屏蔽返回键

			final int tag = (Integer) tvHomeRightView.getTag();
			// While editing, Back leaves edit mode and returns false without calling super, so the
			// screen stays open; a second Back reaches super.
			if (tag !=0){
				tvHomeRightView.setTag(0);
				tvHomeRightView.setText("编辑");
				playRecordEdit(false);
			}else {
				isKeyBack = super.onKeyDown(keyCode, event);
			}
		}else {
			isKeyBack = super.onKeyDown(keyCode, event);
		}
		return isKeyBack;
	}
}
