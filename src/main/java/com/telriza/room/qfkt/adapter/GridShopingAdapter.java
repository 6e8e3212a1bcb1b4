/*
 * Shows shop goods in a grid and turns a tap on a cell into a coin redemption request that carries
 * the goods id and runs through the app's async task. On the reply, code 0 updates both the shown
 * coin balance and the application's stored balance and shows the message with the goods name. Any
 * other code shows the message alone. Results appear on the single Toast the shop passed in,
 * restyled with a two-line view each time.
 */
package com.telriza.room.qfkt.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.ShopingActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.bean.CardDataBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's goods; tapping one redeems it for coins and shows the server's msg on the shop's toast.
 */
public class GridShopingAdapter extends BaseAdapter {
    private ShopingActivity context;
    private ZnxhBaseApplication app;
    private LayoutInflater mInflater;
    private List<CardDataBean> goodsList;
    private TextView tvCoinCount;
    private Toast toast;

    public GridShopingAdapter(ShopingActivity context, ZnxhBaseApplication app, List<CardDataBean> goodsList,
                              int coinCount, TextView tvCoinCount, Toast toast) {
        this.context = context;
        this.app = app;
        this.mInflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
        this.tvCoinCount = tvCoinCount;
        this.toast = toast;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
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
            convertView = mInflater.inflate(R.layout.item_goods, parent, false);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tvCoin = (TextView) convertView.findViewById(R.id.tv_goods_coin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CardDataBean goods = goodsList.get(position);
        holder.tvName.setText(goods.goods_name);
        holder.tvCoin.setText(context.getString(R.string.goods_coin, goods.consume_coin));
        app.getFinalBitmap().display(holder.ivPic, goods.image);
        // The listener is set on every bind, so a recycled cell redeems the goods at its current
        // position rather than its first one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coinConvert(goods);
            }
        });
        return convertView;
    }

    private void coinConvert(final CardDataBean goods) {
        new MyAsyncTask<Void, Void, String>(context, true) {

            @Override
            public String before(Void... params) throws Exception {
                // The request map carries only goods_id, and the remote call also receives the
                // application object.
                Map<String, String> map = new HashMap<String, String>();
                map.put("goods_id", goods.goods_id);
                return RemoteImpl.getInstance().getCoinConvert(app, map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    // msg is read before code is checked, so a reply with no msg ends in the catch
                    // block and shows nothing.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String msg = jsonObject.getString("msg");
                    if (jsonObject.getInt("code") == 0) {
                        // The new balance comes from the server (for example, data.coin_count 120)
                        // and replaces both the label and the stored count, with nothing
                        // subtracted locally.
                        int coinCount = jsonObject.getJSONObject("data").getInt("coin_count");
                        tvCoinCount.setText("" + coinCount);
                        app.setCoinNum(coinCount);
                        showToast(msg, goods.goods_name);
                    } else {
                        // A failed redemption shows the server's message with no goods name.
                        showToast(msg, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exception() {
                // This path leaves the balance untouched, and only the network toast is shown.
                ToastUtil.showToast("抱歉，网络异常...");
            }
        }.execute();
    }

    /** The shop's bare Toast gets the app's toast view; an empty detail hides the second line. */
    private void showToast(String title, String detail) {
        View view = mInflater.inflate(R.layout.my_toast, null);
        ((TextView) view.findViewById(R.id.teview01)).setText(title);
        TextView tvDetail = (TextView) view.findViewById(R.id.teview02);
        tvDetail.setText(detail);
        tvDetail.setVisibility("".equals(detail) ? View.GONE : View.VISIBLE);
        // The same Toast object is reused for every result, with its view, centring and short
        // duration set again each time.
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    class ViewHolder {
        ImageView ivPic;
        TextView tvName;
        TextView tvCoin;
    }
}
