/*
 * Shows recently played items in a grid, newest first, each with a name and a rounded picture. The
 * list is stored oldest first, so getItem reverses the index, and getView reads through getItem to
 * keep both in the same order.
 */
package com.telriza.room.qfkt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.PlayRecordBean;
import com.telriza.room.qfkt.globle.ImageLoaderOptions;

import java.util.List;

/**
 * The strip of recent plays, newest first: the list is stored oldest first, so cell p shows
 * record size - 1 - p (the click handlers map back the same way).
 */
public class GridViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<PlayRecordBean> recordList;

    public GridViewAdapter(Activity context, List<PlayRecordBean> recordList) {
        this.mInflater = LayoutInflater.from(context);
        this.recordList = recordList;
    }

    @Override
    public int getCount() {
        // The list is read live, so records added to it show after the next notifyDataSetChanged.
        return recordList.size();
    }

    @Override
    public Object getItem(int position) {
        // For example, with 5 records, position 0 maps to index 4, the newest, and position 4 maps
        // to index 0.
        return recordList.get(recordList.size() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the display position, not the record's index in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_recent, parent, false);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_recent_pic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_recent_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reading through getItem instead of recordList.get keeps the reversed order in one place.
        PlayRecordBean bean = (PlayRecordBean) getItem(position);
        holder.tvName.setText(bean.getKmName());
        ImageLoader.getInstance().displayImage(bean.getPic(), holder.ivPic, ImageLoaderOptions.round_options_m);
        return convertView;
    }

    class ViewHolder {
        ImageView ivPic;
        TextView tvName;
    }
}
