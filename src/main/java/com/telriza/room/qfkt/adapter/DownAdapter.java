/*
 * Shows finished downloads grouped by book and lets the user select rows and delete them.
 * setDownList sets the rows and resets cbBooleanList, which is kept parallel to downList and holds
 * one selected flag per row. Check-box clicks toggle a flag and update deleNumber, and
 * judgeDeleChange reports the selection to the listener that enables the delete button.
 * deleSelectedItem removes every selected book's records from DownManage, the database and
 * storage, then clears the selection.
 */
package com.telriza.room.qfkt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.globle.ImageLoaderOptions;
import com.telriza.room.qfkt.util.down.DeleButtonChangeListener;
import com.telriza.room.qfkt.util.down.DownManage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownAdapter extends BaseAdapter {
	private Activity context;
	private List<DownDetailBean> downList;
	
	/** 是否变成选择样式 */
	public boolean isVisibilityCb = false;
	
	/** 选中的数量 */
	int deleNumber = 0;
	/** 存放是否选中集合 */
	public List<Boolean> cbBooleanList;
	/**
	 * downList stays null until setDownList is called, and getCount needs it, so setDownList must
	 * come before the list is shown.
	 */
	public DownAdapter(Activity context) {
		this.context = context;
		cbBooleanList = new ArrayList<Boolean>();
	}
	
	/**
	 * Any earlier selection is dropped, because the old flags would not match the new rows.
	 */
	public void setDownList(List<DownDetailBean> downList) {
		this.downList = downList;
		setCbListFalse();
	}
	
	
	
	private DeleButtonChangeListener deleButtonChangeListener;
	public void setDeleButtonChangeListener(
			DeleButtonChangeListener onDeleButtonChangeListener) {
		this.deleButtonChangeListener = onDeleButtonChangeListener;
	}

	@Override
	public int getCount() {
		return downList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.item_download_lv, null);
		}
		// Reuses the holder stored in the view's tag, or creates one and stores it the first time.
		DownloadHolder holder = DownloadHolder.getHolder(convertView);
		DownDetailBean bean = downList.get(position);
		int size = bean.getEpisodes();
		convertView.setVisibility(View.VISIBLE);

		// The grade and subject names are joined with no separator.
		holder.tvGradeName.setText(bean.getGradename() + bean.getKmname());
		holder.tvEpisodes.setText("共" + size + "集");

		ImageLoader.getInstance().displayImage(bean.getPic(),holder.ivDownPic, ImageLoaderOptions.round_options_m);
		
		if (!isVisibilityCb) {
			//不是选择
			holder.cbItemDown.setVisibility(View.GONE);
		}else {
			//选择
			holder.cbItemDown.setVisibility(View.VISIBLE);
		}
		/** 设置checkbox状态 */
		holder.cbItemDown.setChecked(cbBooleanList.get(position));
		// The listener is replaced on every bind, so a recycled view always toggles the row it
		// currently shows.
		holder.cbItemDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCbChange(position);
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * checkbox变化
	 * 
	 * @param position
	 */
	public void setCbChange(int position) {
		// Flips the row's flag and keeps deleNumber in step: checking two rows and then unchecking
		// one leaves 1.
		cbBooleanList.set(position, !cbBooleanList.get(position));
		if (!cbBooleanList.get(position)) {
			//减一
			deleNumber--;
		}else {
			deleNumber++;
		}
		judgeDeleChange();
	}
	
	/**
	 * 设置所有选择框为false
	 */
	public void setCbListFalse() {
		// Does not notify the listener or redraw; callers that need either call judgeDeleChange or
		// notifyDataSetChanged themselves.
		deleNumber = 0;
		cbBooleanList.clear();
		for (int i = 0; i < downList.size(); i++) {
			cbBooleanList.add(false);
		}
	}
	
	/**
	 * 设置全选
	 */
	public void setCbListTrue(){
		cbBooleanList.clear();
		for (int i = 0; i < downList.size(); i++) {
			cbBooleanList.add(true);
		}
		// Every row is now selected, so the count is simply the row count.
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
	
	/**判读删除按钮是否可点击*/
	private void judgeDeleChange() {
		// Reports true with the count if any flag is set, otherwise false; for example, flags
		// [false, true] give (true, deleNumber).
		if (deleButtonChangeListener != null) {
			for (boolean bl : cbBooleanList) {
				if (bl) {
					deleButtonChangeListener.deleButtonChange(true,deleNumber);
					return;
				}
			}
			deleButtonChangeListener.deleButtonChange(false,deleNumber);
		}
	}
	
	/**
	 * 删除选中的项
	 */
	public void deleSelectedItem() {
		int size = cbBooleanList.size();
		DownManage downManage = DownManage.getInstance();
		List<DownDetailBean> listDownOk = downManage.getListDownOkBean();
		// Walks from the last row to the first, so removing row i-1 never shifts a row that is
		// still to be checked: with rows [a, b, c] and a and c selected, c is removed first and a
		// stays at index 0.
		for(int i = size;i > 0 ;i--){
			if (cbBooleanList.get(i-1)) {
				DownDetailBean downDetailBean = downList.get(i-1);
				String kmid = downDetailBean.getKmid();
				// Every finished record that shares this row's kmid is removed from the manager's
				// list and the database, along with its file's folder.
				for (DownDetailBean detailBean : new ArrayList<>(listDownOk)) {
					// One row stands for a whole book, so every finished record with the same kmid
					// goes, not just one video.
					if (kmid.equals(detailBean.getKmid())) {
						downManage.removeOkDetailBean(detailBean);
						downManage.dbManage.deleteDetailBean(detailBean);
						String filePath = detailBean.getFilePath();
						if (filePath != null && !"".equals(filePath)) {
							File file = new File(filePath);
							// Removes the parent folder: "/x/y/v.mp4" with name "v.mp4" (length 5)
							// cuts to index 10-5-1=4, giving "/x/y".
							String nameVideo = file.getName();
							// 删除视频文件所在的目录
							filePath = filePath.substring(0, filePath.length()-nameVideo.length()-1);
							downManage.fileUtils.deleteFile(new File(filePath));
						}
					}
				}
				// Removal uses the same index as the flag, which works only because the two lists
				// are parallel.
				downList.remove(i-1);
			}
		}
		// Indexes changed after the removals, so all flags are rebuilt false and the button
		// listener is told nothing is selected.
		setCbListFalse();
		judgeDeleChange();
		notifyDataSetChanged();
	}

	static class DownloadHolder {
		TextView tvGradeName;
		ImageView ivDownPic;
		TextView tvEpisodes;
		CheckBox cbItemDown;
		public DownloadHolder(View convertView) {
			tvGradeName = (TextView)convertView.findViewById(R.id.tv_item_down_gradename);
			ivDownPic = (ImageView)convertView.findViewById(R.id.iv_item_down_pic);
			tvEpisodes = (TextView)convertView.findViewById(R.id.tv_item_down_episodes);
			cbItemDown = (CheckBox)convertView.findViewById(R.id.cb_item_down);
		}

		public static DownloadHolder getHolder(View convertView) {
			DownloadHolder holder = (DownloadHolder) convertView.getTag();
			if (null == holder) {
				holder = new DownloadHolder(convertView);
				convertView.setTag(holder);
			}
			return holder;
		}
	}
}
