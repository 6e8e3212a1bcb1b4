/*
 * Binds each InvitationItem to a recycled row with its rank, name, invite count and avatar, the
 * avatar loaded through the FinalBitmap passed in. The rank is derived from the row's position, so
 * itemList must already be in ranking order.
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
import com.telriza.room.qfkt.bean.InvitationItem;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

/**
 * The inviters' ranking: place, avatar, name and number of friends invited. Rows have a fixed
 * height so that measuring them with measure(0, 0) gives their real height.
 */
public class InvitationAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Activity context;
    private List<InvitationItem> itemList;
    private FinalBitmap finalBitmap;

    public InvitationAdapter(Activity context, ZnxhBaseApplication app, List<InvitationItem> itemList,
                             FinalBitmap finalBitmap) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.itemList = itemList;
        this.finalBitmap = finalBitmap;
    }

    @Override
    public int getCount() {
        // itemList must not be null, because size() is called on it directly.
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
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
            convertView = mInflater.inflate(R.layout.item_invitation, parent, false);
            holder.tvRank = (TextView) convertView.findViewById(R.id.tv_invite_rank);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_invite_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_invite_name);
            holder.tvTotal = (TextView) convertView.findViewById(R.id.tv_invite_total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InvitationItem item = itemList.get(position);
        // Position 0 shows "1". Concatenating with "" turns the number into text, because
        // setText(int) would treat the int as a string resource id.
        holder.tvRank.setText("" + (position + 1));
        holder.tvName.setText(item.username);
        // The invite_total format string gets total as its one argument.
        holder.tvTotal.setText(context.getString(R.string.invite_total, item.total));
        // Called on every bind, so a recycled row gets the current user's avatar.
        finalBitmap.display(holder.ivAvatar, item.user_avatar);
        return convertView;
    }

    /**
     * Holds the four views found once when the row is inflated; it is stored in the row's tag.
     */
    class ViewHolder {
        TextView tvRank;
        ImageView ivAvatar;
        TextView tvName;
        TextView tvTotal;
    }
}
