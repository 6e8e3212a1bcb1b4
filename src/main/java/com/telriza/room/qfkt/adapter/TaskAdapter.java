/*
 * Lists TaskInfo entries, each row showing the task name and brief and then either an action label
 * or a completed mark. A null or empty action shows the mark; any other value is shown as the
 * label. The task with task_id 4 always shows a fixed rules label, whatever its action field
 * holds.
 */
package com.telriza.room.qfkt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.bean.TaskInfo;

import java.util.List;

public class TaskAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    public List<TaskInfo> infoList;
    private Context mContext;
    private ZnxhBaseApplication app;

    public TaskAdapter(Context mContext, ZnxhBaseApplication app, List<TaskInfo> infoList) {
        this.mContext = mContext;
        this.infoList = infoList;
        this.app = app;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the TaskInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are found only for newly inflated rows; recycled rows reuse the ViewHolder kept in
        // their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_task, parent, false);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_task_name);
            holder.tvBrief = (TextView) convertView.findViewById(R.id.tv_item_task_brief);
            holder.tvAction = (TextView) convertView.findViewById(R.id.tv_item_task_action);
            holder.ivOk = (ImageView) convertView.findViewById(R.id.iv_item_task_ok);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskInfo taskInfo = infoList.get(position);
        holder.tvName.setText(taskInfo.task_name);
        holder.tvBrief.setText(taskInfo.brief);
        String actionStr = taskInfo.action;
        // Both branches set the visibility of both views, so a recycled row never keeps the label
        // or mark of its earlier task.
        if (actionStr == null || "".equals(actionStr)) {
            holder.tvAction.setVisibility(View.GONE);
            holder.ivOk.setVisibility(View.VISIBLE);
        } else {
            holder.tvAction.setVisibility(View.VISIBLE);
            holder.ivOk.setVisibility(View.GONE);
            holder.tvAction.setText(actionStr);
        }

        // Comes after the action branch so that it overrides it; with an empty action the mark
        // would otherwise stay visible for this task.
        if (taskInfo.task_id == 4) {
            holder.tvAction.setVisibility(View.VISIBLE);
            holder.ivOk.setVisibility(View.GONE);
            holder.tvAction.setText("分享规则");
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvBrief;
        TextView tvAction;
        ImageView ivOk;
    }
}
