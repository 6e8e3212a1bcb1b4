/*
 * Shows GoldBean records in a RecyclerView, each row bound to its remark, creation time and a
 * signed, coloured amount. Data arrives only through setData, which replaces the list and redraws
 * every row.
 */
package com.telriza.room.qfkt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.GoldBean;

import java.util.List;

/**
 * Rows of a coin, mend card or download card record: what happened, when, and the amount.
 */
public class ListRecordAdapter extends RecyclerView.Adapter<ListRecordAdapter.RecordHolder> {
    private LayoutInflater mInflater;
    private List<GoldBean> dataList;

    public ListRecordAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Callers pass the same list again after appending a page, so this always redraws.
     */
    public void setData(List<GoldBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(mInflater.inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        GoldBean bean = dataList.get(position);
        holder.tvRemark.setText(bean.remark);
        holder.tvTime.setText(bean.create_time);
        // A positive amount is a gain and shows its sign.
        holder.tvNum.setText(bean.consume_num > 0 ? "+" + bean.consume_num : "" + bean.consume_num);
        // Only amounts above zero are green. For example, 5 shows "+5" in green, while -3 shows
        // "-3" and 0 shows "0", both in red.
        holder.tvNum.setTextColor(holder.tvNum.getResources().getColor(
                bean.consume_num > 0 ? R.color.main_green_color : R.color.redf0));
    }

    @Override
    public int getItemCount() {
        // Until setData is called the list is null and there are no rows.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Finds the three text views once per inflated row.
     */
    static class RecordHolder extends RecyclerView.ViewHolder {
        TextView tvRemark;
        TextView tvTime;
        TextView tvNum;

        RecordHolder(View itemView) {
            super(itemView);
            tvRemark = (TextView) itemView.findViewById(R.id.tv_record_remark);
            tvTime = (TextView) itemView.findViewById(R.id.tv_record_time);
            tvNum = (TextView) itemView.findViewById(R.id.tv_record_num);
        }
    }
}
