/*
 * Binds each NewsBean to a recycled row showing its picture, title, summary and date, reusing the
 * inflated views through a ViewHolder kept in the row's tag. Pictures load through the
 * application's FinalBitmap.
 */
package com.telriza.room.qfkt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.bean.NewsBean;

import java.util.List;

/**
 * Message rows: picture, title, summary and date. A null list shows no rows.
 */
public class NewsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ZnxhBaseApplication app;
    private List<NewsBean> newsList;

    public NewsAdapter(Activity context, ZnxhBaseApplication app, List<NewsBean> newsList) {
        this.mInflater = LayoutInflater.from(context);
        this.app = app;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        // With zero rows the list never calls getItem or getView, so those need no null check.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_news, parent, false);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_news_pic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_news_desc);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_news_time);
            convertView.setTag(holder);
        } else {
            // The tag was set when this row was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        NewsBean bean = newsList.get(position);
        holder.tvTitle.setText(bean.title);
        holder.tvDesc.setText(bean.desc);
        holder.tvTime.setText(bean.create_time);
        // Loaded on every bind, so a recycled row replaces the previous message's picture.
        app.getFinalBitmap().display(holder.ivPic, bean.thumb_image);
        return convertView;
    }

    /**
     * Holds the four views found once per inflated row.
     */
    class ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvTime;
    }
}
