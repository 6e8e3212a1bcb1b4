/*
 * Feeds the download rows and keeps a parallel list of checked flags for multi-select delete. Type
 * 0 rows show live state, a progress bar and a percent from DownManage; type 1 rows show time and
 * formatted file size. cbList has to match downList in length, so setDownList and
 * notifyDataSetChanged rebuild it with every flag clear. Changes to the checked set tell the
 * listener whether delete is possible and how many rows are checked. deleSelectedItem removes the
 * checked rows from the records, the disk and the list together.
 */
package com.telriza.room.qfkt.adapter;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.util.TextUtil;
import com.telriza.room.qfkt.util.down.DeleButtonChangeListener;
import com.telriza.room.qfkt.util.down.DownManage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Videos of DownDeatilActivity: layoutType 0 downloads in progress (DownManage's own list),
 * 1 the finished videos of one book. cbList holds one checked flag per row.
 */
public class DownDetailAdapter extends BaseAdapter {
	private Activity context;
	private int layoutType;
	public List<DownDetailBean> downList;

	/** 是否变成选择样式 */
	public boolean isVisibilityCb = false;
	/** 选中的数量 */
	int deleNumber = 0;
	/** 存放是否选中集合 */
	public List<Boolean> cbList = new ArrayList<Boolean>();
	private DeleButtonChangeListener deleButtonChangeListener;

	public DownDetailAdapter(Activity context, int layoutType) {
		this.context = context;
		this.layoutType = layoutType;
	}

	/**
	 * Replacing the list clears every check; no listener call or redraw happens here.
	 */
	public void setDownList(List<DownDetailBean> downList) {
		this.downList = downList;
		setCbListFalse();
	}

	public void setDeleButtonChangeListener(DeleButtonChangeListener deleButtonChangeListener) {
		this.deleButtonChangeListener = deleButtonChangeListener;
	}

	@Override
	public int getCount() {
		// downList must be set through setDownList before the list view asks for a count.
		return downList.size();
	}

	@Override
	public Object getItem(int position) {
		return downList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The type 0 list changes under the adapter as downloads finish, so the flags are rebuilt
	 * (all clear) when their count no longer matches.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Rebuilding only when the sizes differ keeps the checks through redraws where the count
		// is unchanged, such as progress updates; a changed count clears them and informs the
		// listener.
		if (cbList.size() != downList.size()) {
			setCbListFalse();
			judgeDeleChange();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_down_detail, null);
			holder = new ViewHolder();
			holder.cbItem = (CheckBox) convertView.findViewById(R.id.cb_item_down);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_down_name);
			holder.layoutIng = convertView.findViewById(R.id.ll_down_ing);
			holder.ivState = (ImageView) convertView.findViewById(R.id.iv_down_state);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_down_state);
			holder.pbProgress = (ProgressBar) convertView.findViewById(R.id.pb_down);
			holder.tvPercent = (TextView) convertView.findViewById(R.id.tv_down_percent);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_down_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DownDetailBean bean = downList.get(position);
		holder.tvName.setText(bean.getKcname());
		if (layoutType == 0) {
			DownManage manage = DownManage.getInstance();
			int state = bean.getState();
			holder.layoutIng.setVisibility(View.VISIBLE);
			holder.tvInfo.setVisibility(View.GONE);
			holder.ivState.setImageResource(manage.getStatePicId(state));
			holder.tvState.setText(manage.getStateStr(state));
			// A max of at least 1 keeps the bar valid while the total size is still 0.
			holder.pbProgress.setMax(Math.max(bean.getMaxProgress(), 1));
			holder.pbProgress.setProgress(bean.getProgress());
			holder.tvPercent.setText(TextUtil.getPercent(bean.getProgress(), bean.getMaxProgress()));
		} else {
			holder.layoutIng.setVisibility(View.GONE);
			holder.tvInfo.setVisibility(View.VISIBLE);
			holder.tvInfo.setText(context.getString(R.string.down_info, bean.getTime(),
					Formatter.formatFileSize(context, bean.getSize())));
		}

		holder.cbItem.setVisibility(isVisibilityCb ? View.VISIBLE : View.GONE);
		// The bounds test covers a redraw before the flags have caught up with a longer list, and
		// such rows show unchecked.
		holder.cbItem.setChecked(position < cbList.size() && cbList.get(position));
		// The listener is set again on every bind because a recycled view would otherwise keep the
		// old row's position.
		holder.cbItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCbChange(position);
			}
		});
		return convertView;
	}

	public void setCbChange(int position) {
		// Flips the flag and moves the count one step the same way; for example, checking row 2
		// with 3 rows already checked gives 4.
		cbList.set(position, !cbList.get(position));
		if (cbList.get(position)) {
			deleNumber++;
		} else {
			deleNumber--;
		}
		judgeDeleChange();
	}

	/** Neither notifies the listener nor redraws. */
	public void setCbListFalse() {
		deleNumber = 0;
		cbList.clear();
		for (int i = 0; i < downList.size(); i++) {
			cbList.add(false);
		}
	}

	public void setCbListTrue() {
		cbList.clear();
		for (int i = 0; i < downList.size(); i++) {
			cbList.add(true);
		}
		// Selecting all sets the count straight to the list size, then informs the listener and
		// redraws.
		deleNumber = downList.size();
		judgeDeleChange();
		notifyDataSetChanged();
	}

	public boolean isVisibilityCb() {
		return isVisibilityCb;
	}

	public void setIsVisibilityCb(boolean isVisibilityCb) {
		this.isVisibilityCb = isVisibilityCb;
	}

	/** Delete is enabled while at least one row is checked; the count is passed either way. */
	private void judgeDeleChange() {
		if (deleButtonChangeListener != null) {
			deleButtonChangeListener.deleButtonChange(cbList.contains(true), deleNumber);
		}
	}

	/**
	 * Deletes the checked rows: record, files and row. A running download is stopped first and
	 * the next waiting one started afterwards; finished ones also leave DownManage's done list.
	 */
	public void deleSelectedItem(int layoutType) {
		DownManage manage = DownManage.getInstance();
		boolean stopped = false;
		// Backwards, so a removal does not shift the rows still to visit.
		for (int i = cbList.size(); i > 0; i--) {
			if (!cbList.get(i - 1)) {
				continue;
			}
			DownDetailBean bean = downList.get(i - 1);
			if (layoutType == 0) {
				// Only the running download is stopped, and waiting ones are simply deleted.
				if (bean.getState() == DownManage.DOWNLOADING) {
					manage.stopDown();
					stopped = true;
				}
			} else {
				manage.removeOkDetailBean(bean);
			}
			manage.dbManage.deleteDetailBean(bean);
			// Removes the video's parent directory, not just the file, and rows with no path skip
			// this step.
			String filePath = bean.getFilePath();
			if (filePath != null && !"".equals(filePath)) {
				// 删除视频文件所在的目录
				manage.fileUtils.deleteFile(new File(filePath).getParentFile());
			}
			downList.remove(i - 1);
		}
		// After removal the flags are rebuilt clear for the shorter list, so the listener sees
		// zero checked.
		setCbListFalse();
		judgeDeleChange();
		notifyDataSetChanged();
		// Downloading resumes only if a running download was stopped, and only after every checked
		// row is gone.
		if (stopped) {
			manage.download();
		}
	}

	class ViewHolder {
		CheckBox cbItem;
		TextView tvName;
		View layoutIng;
		ImageView ivState;
		TextView tvState;
		ProgressBar pbProgress;
		TextView tvPercent;
		TextView tvInfo;
	}
}
