/*
 * Lists download records in one of two modes picked by the "type" extra: mode 0 shows the download
 * manager's in-progress list with pause and resume controls, and mode 1 shows the finished
 * downloads of one kmid and plays a tapped file. The DownManage singleton holds the records and
 * runs the transfers. This activity registers as its listener from onStart to onStop and refreshes
 * the adapter on each onRefresh callback. The right title-bar icon puts the adapter into checkbox
 * mode; the adapter reports the selection count through deleButtonChange, which turns the delete
 * button on by changing its tag. The screen closes itself whenever the adapter's list is empty
 * when refreshed.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.adapter.DownDetailAdapter;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.dialog.ProgressDialog;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.down.DeleButtonChangeListener;
import com.telriza.room.qfkt.util.down.DownManage;
import com.telriza.room.qfkt.util.down.DownloadListener;

import java.util.ArrayList;
import java.util.List;

public class DownDeatilActivity extends BaseActivity implements
DownloadListener,DeleButtonChangeListener {

	private ListView listView;
	private DownManage manage;
	private DownDetailAdapter adapter;
	private int layoutType;
	private String titleName;
	private LinearLayout llDowndetailDele;
	private LinearLayout llDowndetailPlay;
	private Button buttDowndetailPause;
	private Button buttDowndetailPlay;
	private Button buttDowndetailAll;
	private Button buttDowndetailDele;
	private View buttLine;
	private String kmid;
	/**
	 * Tag values for the pause/play pair; TAG_STOP_ALL (1) also marks the delete button as active
	 * and TAG_CHECK_ALL (0) as inactive.
	 */
	private final int TAG_CHECK_ALL = 0;
	private final int TAG_STOP_ALL = 1;
	private final int TAG_START_ALL = 2;
	private List<DownDetailBean> downList;
	
	@Override
	public boolean isJudgeNetwork() {
		return false;
	}

	@Override
	public View initView() {
		View contentView = View.inflate(this,R.layout.activity_downdetail,null);

		listView = (ListView) contentView.findViewById(R.id.lv_download);
		
		llDowndetailDele = (LinearLayout) contentView.findViewById(R.id.ll_downdetail_dele_button);
		llDowndetailPlay = (LinearLayout) contentView.findViewById(R.id.ll_downdetail_play_button);
		buttDowndetailPause = (Button) contentView.findViewById(R.id.butt_downdetail_pause);
		buttDowndetailPlay = (Button) contentView.findViewById(R.id.butt_downdetail_play);
		buttDowndetailDele = (Button) contentView.findViewById(R.id.butt_download_dele);
		buttDowndetailDele.setTag(TAG_CHECK_ALL);
		buttDowndetailAll = (Button) contentView.findViewById(R.id.butt_download_all);
		buttLine = contentView.findViewById(R.id.view_downdetail_button_line);
		// The select-all button carries tag -1; onClick does not read this tag.
		buttDowndetailAll.setTag(-1);
		ivHomeRightview.setImageResource(R.mipmap.tb_del);
		tvHomeRightView.setText("取消");
		ivHomeRightview.setVisibility(View.VISIBLE);

		return contentView;
	}

	@Override
	public void initData() {
		Intent intent = this.getIntent();
		// Only 0 (downloading) and 1 (finished) are handled by initLayout and getDownloadingBean.
		layoutType = intent.getIntExtra("type", -1);
		titleName = intent.getStringExtra("name");
		kmid = intent.getStringExtra("kmid");
		initLayout(layoutType);
		manage = DownManage.getInstance();
		adapter = new DownDetailAdapter(this, layoutType);
		adapter.setDownList(getDownloadingBean());
		listView.setAdapter(adapter);
		adapter.setDeleButtonChangeListener(this);
		judgeButtonAllState();
	}

	private List<DownDetailBean> getDownloadingBean() {
		// Mode 0 uses the manager's in-progress list as returned.
		if (layoutType == 0) {
			downList = manage.getListDownDeatilBean();
		} else if (layoutType == 1) {
			// Mode 1 builds the list from the manager's finished list, keeping only beans whose
			// kmid equals the extra; for kmid "a" and finished beans with kmids a, b, a, two beans
			// are kept.
			if (downList == null) {
				downList = new ArrayList<DownDetailBean>();
			}
			List<DownDetailBean> okList = manage.getListDownOkBean();
			for (DownDetailBean bean : okList) {
				if (kmid.equals(bean.getKmid())) {
					downList.add(bean);
				}
			}
		}
		return downList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.butt_download_all:
			if (adapter != null) {
				adapter.setCbListTrue();
			}
			break;
		case R.id.butt_download_dele:
			// Tag 1 is set only by deleButtonChange(true, n), so taps while nothing is selected do
			// nothing.
			int tag = (Integer) v.getTag();
			if (tag == 1) {
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.showWaitingDialog("正在删除...", false);
				adapter.deleSelectedItem(layoutType);
				dialog.dissmissWaitingDialog();
				// Once nothing is left in downList after deletion, the screen closes.
				if (null != downList && downList.size() < 1) {
					finish();
				}
			}
			break;
		case R.id.butt_downdetail_pause:
			allStartOrStop(false);
			buttDowndetailPause.setVisibility(View.GONE);
			buttDowndetailPlay.setVisibility(View.VISIBLE);
			break;
		case R.id.butt_downdetail_play:
			allStartOrStop(true);
			buttDowndetailPause.setVisibility(View.VISIBLE);
			buttDowndetailPlay.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void addListener() {
		buttDowndetailDele.setOnClickListener(this);
		buttDowndetailAll.setOnClickListener(this);
		buttDowndetailPause.setOnClickListener(this);
		buttDowndetailPlay.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				LogUtil.e("click***************开始");
				// In checkbox mode a tap toggles that row's selection and syncs its CheckBox;
				// otherwise it acts on the download itself.
				if (adapter.isVisibilityCb()) {
					adapter.setCbChange(position);
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.cb_item_down);
					checkBox.setChecked(adapter.cbList.get(position));
				} else {
					DownDetailBean bean = downList.get(position);
					if (layoutType == 0) {
						// 0/1: 下载中或等待 -> 暂停；2/4: 暂停或失败 -> 等待
						switch (bean.getState()) {
							case 0:
								bean.setState(2);
								LogUtil.e("STOP***"+bean.getId());
								manage.dbManage.update(bean);
								manage.stopDown();
								break;
							case 1:
								bean.setState(2);
								LogUtil.e("STOP***"+bean.getId());
								manage.dbManage.update(bean);
								break;
							case 2:
								bean.setState(1);
								break;

							case 4:
								bean.setState(1);
								break;

							default:
								break;
						}
						judgeButtonAllState();
						manage.download();
						LogUtil.e("click************完");
					} else if (layoutType == 1) {
						// Finished files are played from their local path with action 4 and
						// isNetWort false.
						String path = bean.getFilePath();
						Intent intent = new Intent(DownDeatilActivity.this,
								IjkPlayActivity.class);
						intent.putExtra("path", path);
						intent.putExtra("action", 4);
						intent.putExtra("isNetWort", false);
						intent.putExtra("bookName", bean.getKcname());
						startActivity(intent);
					}
				}
			}

		});
	}




	@Override
	protected void onStart() {
		super.onStart();
		// The listener lives only from onStart to onStop, so onRefresh reaches this screen only
		// while it is visible; notifyAdapter then picks up changes made while it was hidden.
		manage.addListener(this);
		notifyAdapter();
	}


	public void notifyAdapter() {
		if (adapter != null) {
			// An empty adapter list closes the screen instead of showing an empty page, so any
			// refresh after the last item is gone finishes the activity.
			if (adapter.downList.size() < 1) {
				finish();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		manage.removeListener(this);
	}


	private void initLayout(int type) {
		if (type == 0) {
			tvHomeMiddleTitle.setText("下载中");
		} else if (type == 1) {
			llDowndetailPlay.setVisibility(View.GONE);
			buttLine.setVisibility(View.GONE);
			tvHomeMiddleTitle.setText(titleName);
		}
	}

	@Override
	public void rightViewClick(View view) {
		ivHomeRightview.setVisibility(View.GONE);
		tvHomeRightView.setVisibility(View.VISIBLE);
		buttLine.setVisibility(View.VISIBLE);
		llDowndetailDele.setVisibility(View.VISIBLE);
		adapter.setIsVisibilityCb(true);
		notifyAdapter();
	}

	@Override
	public void rightTextViewClick(View view) {
		ivHomeRightview.setVisibility(View.VISIBLE);
		tvHomeRightView.setVisibility(View.GONE);
		if (layoutType == 0){
			buttDowndetailAll.setTag(-1);
		}else {

			buttLine.setVisibility(View.GONE);
		}
		llDowndetailDele.setVisibility(View.GONE);
		adapter.setIsVisibilityCb(false);
		// Selections are cleared and the delete button is reset to its inactive tag and plain
		// label, so a later delete tap does nothing until rows are picked again.
		buttDowndetailDele.setTag(TAG_CHECK_ALL);
		adapter.setCbListFalse();
		deleButtonChange(false, 0);
		notifyAdapter();
	}


	/**
	 * Sets every bean to 1 (start) or 2 (stop) and saves each, then calls the manager once to
	 * start or stop.
	 */
	public void allStartOrStop(boolean isStart) {
		for (DownDetailBean bean : downList) {
			if (isStart) {
				bean.setState(1);
			} else {
				bean.setState(2);
			}
			manage.dbManage.update(bean);
		}
		if (isStart) {
			manage.download();
		} else {
			manage.stopDown();
		}
		notifyAdapter();
	}

	@Override
	public void onRefresh(DownDetailBean bean, boolean isSuccess) {
		notifyAdapter();
		// The pause/play choice is recomputed only on a successful refresh.
		if (isSuccess) {
			judgeButtonAllState();
		}
	}

	private void judgeButtonAllState() {
		// Pause shows if any bean is in state 0 or 1, play otherwise; for states 2, 4, 1 the loop
		// stops at the 1 and pause shows.
		int tag = TAG_START_ALL;
		for (DownDetailBean bean : downList) {
			if (bean.getState() == 0 || bean.getState() == 1) {
				tag = TAG_STOP_ALL;
				break;
			}
		}
		setButtonAllState(tag);
	}

	private void setButtonAllState(int tag) {
		switch (tag) {
		case TAG_STOP_ALL:
			buttDowndetailPause.setVisibility(View.VISIBLE);
			buttDowndetailPlay.setVisibility(View.GONE);
			break;

		case TAG_START_ALL:
			buttDowndetailPause.setVisibility(View.GONE);
			buttDowndetailPlay.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Tag TAG_STOP_ALL (1) is the value onClick checks before deleting. With deleNumber 3 the
	 * label reads "删除(3)". isCan false restores tag 0 and the plain "删除" label.
	 */
	@Override
	public void deleButtonChange(boolean isCan, int deleNumber) {
		if (isCan) {
			buttDowndetailDele.setTextColor(getResources().getColor(R.color.redf0));
			buttDowndetailDele.setTag(TAG_STOP_ALL);
			buttDowndetailDele.setText("删除(" + deleNumber + ")");
		} else {
			buttDowndetailDele.setTextColor(getResources().getColor(R.color.text_8gray_color));
			buttDowndetailDele.setTag(TAG_CHECK_ALL);
			buttDowndetailDele.setText("删除");
		}
	}
}
