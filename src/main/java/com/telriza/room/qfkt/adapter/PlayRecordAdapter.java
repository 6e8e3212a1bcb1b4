/*
 * Shows play-history records with a per-row checkbox for deleting several at once. cbBooleanList
 * holds one flag per row at the same index as playList, and deleNumber counts the checked rows.
 * Every change to the selection goes through judgeDeleChange, which reports whether any row is
 * checked, together with the count, to the DeleButtonChangeListener. deleSelectedItem removes each
 * checked record from the database through DbManage and from playList, then clears the selection.
 */
package com.telriza.room.qfkt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.PlayRecordBean;
import com.telriza.room.qfkt.db.DbManage;
import com.telriza.room.qfkt.globle.ImageLoaderOptions;
import com.telriza.room.qfkt.util.down.DeleButtonChangeListener;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private DeleButtonChangeListener deleButtonChangeListener;
    public List<PlayRecordBean> playList;
    /**
     * Controls whether each row's checkbox is visible; the setter does not refresh, so callers
     * must call notifyDataSetChanged.
     */
    public boolean isVisibilityCb = false;
    public List<Boolean> cbBooleanList;
    /**
     * Number of checked rows, kept in step with cbBooleanList by setCbChange, setCbListTrue and
     * setCbListFalse.
     */
    int deleNumber = 0;
    private Activity context;

    public PlayRecordAdapter(Activity context) {
        this.context = context;
        cbBooleanList = new ArrayList<Boolean>();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Must be called before the list is shown, since getCount reads playList; it resets every flag
     * to false but neither notifies the listener nor refreshes.
     */
    public void setDataList(List<PlayRecordBean> playList) {
        this.playList = playList;
        setCbListFalse();
    }

    public void setDeleButtonChangeListener(DeleButtonChangeListener deleButtonChangeListener) {
        this.deleButtonChangeListener = deleButtonChangeListener;

    }

    @Override
    public int getCount() {
        return playList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item and id 0 for every row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_playrecord, parent, false);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_coll_name);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_item_coll_pic);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_coll_time);
            holder.cbItem = (CheckBox) convertView.findViewById(R.id.cb_item_coll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlayRecordBean bean = playList.get(position);
        holder.tvName.setText(bean.getKmName());//标题
        holder.tvTime.setText(bean.getGradeName());//观看时间 ，暂用年级字段
        ImageLoader.getInstance().displayImage(bean.getPic(), holder.ivPic, ImageLoaderOptions.round_options_m);

        if (!isVisibilityCb) {
            holder.cbItem.setVisibility(View.GONE);
        } else {
            holder.cbItem.setVisibility(View.VISIBLE);
        }
        // Reapplied on every bind because a recycled checkbox would otherwise keep the checked
        // state of its earlier row.
        holder.cbItem.setChecked(cbBooleanList.get(position));
        holder.cbItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCbChange(position);
            }
        });

        return convertView;
    }

    /**
     * Flips one flag and moves the count with it, e.g. two rows checked and an unchecked row
     * clicked gives the flag true and deleNumber 3.
     */
    public void setCbChange(int position) {
        cbBooleanList.set(position, !cbBooleanList.get(position));
        if (!cbBooleanList.get(position)) {
            deleNumber -= 1;
        } else {
            deleNumber += 1;
        }
        judgeDeleChange();
    }

    public void setCbListFalse() {
        deleNumber = 0;
        cbBooleanList.clear();
        for (int i = 0; i < playList.size(); i++) {
            cbBooleanList.add(false);
        }
    }

    /**
     * Checks every row, sets the count to the list size, then tells the listener and refreshes.
     */
    public void setCbListTrue() {
        cbBooleanList.clear();
        for (int i = 0; i < playList.size(); i++) {
            cbBooleanList.add(true);
        }
        deleNumber = playList.size();
        judgeDeleChange();
        notifyDataSetChanged();
    }

    public boolean isVisibilityCb() {
        return isVisibilityCb;
    }

    public void setIsVisibilityCb(boolean isVisibilityCb) {
        this.isVisibilityCb = isVisibilityCb;
    }

    /**
     * The first true flag ends the scan with (true, deleNumber); if none is found it reports
     * (false, deleNumber). Nothing happens when no listener is set.
     */
    private void judgeDeleChange() {
        if (deleButtonChangeListener != null) {
            for (boolean aBoolean : cbBooleanList) {
                if (aBoolean) {
                    deleButtonChangeListener.deleButtonChange(true, deleNumber);
                    return;
                }
            }
            deleButtonChangeListener.deleButtonChange(false, deleNumber);
        }
    }


    class ViewHolder {
        TextView tvName;
        TextView tvTime;
        ImageView ivPic;
        CheckBox cbItem;
    }

    /**
     * 删除选中的item
     */
    public void deleSelectedItem() {
        int size = cbBooleanList.size();
        // Walking from the end means removing index i-1 never shifts a row still to be checked,
        // e.g. flags [true,false,true] remove index 2 and then 0.
        for (int i = size; i > 0; i--) {
            if (cbBooleanList.get(i - 1)) {
                PlayRecordBean playRecordBean = playList.get(i - 1);
                String courseId = playRecordBean.getCourseId();
                //删除数据库中的信息
                DbManage.getInstance().deletePlayRecordBean(courseId);
                playList.remove(i - 1);
            }
        }

        // Rebuilds the flags at the new list size and resets the count to 0 before the listener
        // hears of the change.
        setCbListFalse();
        judgeDeleChange();
        notifyDataSetChanged();
    }
}
