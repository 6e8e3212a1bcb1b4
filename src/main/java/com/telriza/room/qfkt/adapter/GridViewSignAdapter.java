/*
 * Binds each SignMonthBean of the month to a recycled grid cell holding the day number, an icon
 * and a description. getView chooses the icon's SignPicBean from the day's sign state or from its
 * description, densityUrl picks that icon's image URL for the screen density, and the shared
 * FinalBitmap loads it. The cell's background and text colour come from is_sign and type.
 */
package com.telriza.room.qfkt.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.SignActivity;
import com.telriza.room.qfkt.bean.SignMonthBean;
import com.telriza.room.qfkt.bean.SignPicBean;
import com.telriza.room.qfkt.bean.SignPicListBean;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

/**
 * The days of the sign-in month: a signed day shows the sign-in icon, another its reward's icon
 * (from its text); today (type "1") is outlined, past days (type "3") grey.
 */
public class GridViewSignAdapter extends BaseAdapter {
    private SignActivity context;
    private LayoutInflater mInflater;
    private List<SignMonthBean> monthList;
    /**
     * May be null, in which case no cell gets an icon.
     */
    private SignPicListBean icon;
    private FinalBitmap fb;

    public GridViewSignAdapter(SignActivity context, List<SignMonthBean> monthList, SignPicListBean icon,
                               FinalBitmap fb) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.monthList = monthList;
        this.icon = icon;
        this.fb = fb;
    }

    @Override
    public int getCount() {
        return monthList == null ? 0 : monthList.size();
    }

    @Override
    public Object getItem(int position) {
        return monthList.get(position);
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
            convertView = mInflater.inflate(R.layout.item_sign_day, parent, false);
            holder.tvDay = (TextView) convertView.findViewById(R.id.tv_sign_day);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_sign_icon);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_sign_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SignMonthBean day = monthList.get(position);
        holder.tvDay.setText(day.day);
        holder.tvDesc.setText(day.desc);
        // Both 1 and 2 count as signed; any other value, such as 0, leaves the day unsigned.
        boolean signed = day.is_sign == 1 || day.is_sign == 2;
        // Null is replaced by an empty string so that contains() below can run; an empty
        // description falls through to the coin icon.
        String desc = day.desc == null ? "" : day.desc;
        SignPicBean pic = null;
        if (icon != null) {
            // The tests run in order: a signed day always gets sign_in whatever its text, and a
            // description holding both keywords gets download because that test comes first.
            pic = signed ? icon.sign_in : desc.contains("下载") ? icon.download
                    : desc.contains("礼") ? icon.gift : icon.coin;
        }
        // Clearing first stops a recycled cell from showing the previous day's icon while loading,
        // and also when pic is null.
        holder.ivIcon.setImageDrawable(null);
        if (pic != null) {
            fb.display(holder.ivIcon, densityUrl(pic));
        }
        // The signed background takes precedence over today's outline, so a signed today shows
        // sign_done.
        convertView.setBackgroundResource(signed ? R.drawable.sign_done
                : "1".equals(day.type) ? R.drawable.sign_today : R.drawable.sign_day);
        // Only past days that are not signed turn grey; a signed past day keeps the darker colour.
        int color = context.getResources().getColor(
                "3".equals(day.type) && !signed ? R.color.text_8gray_color : R.color.text_3gray_color);
        holder.tvDay.setTextColor(color);
        holder.tvDesc.setTextColor(color);
        return convertView;
    }

    /**
     * Picks the first bucket the density fits, e.g. 120 or 160 dpi gives mdpi, 240 gives hdpi, 320
     * gives xhdpi, and 480 or more gives xxhdpi.
     */
    private String densityUrl(SignPicBean pic) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return pic.mdpi;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return pic.hdpi;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return pic.xhdpi;
        }
        return pic.xxhdpi;
    }

    class ViewHolder {
        TextView tvDay;
        ImageView ivIcon;
        TextView tvDesc;
    }
}
