/*
 * Gold-coin shop. initData fetches the goods list once. A successful response fills the banner
 * container, the coin-count label, the app's stored coin number and the goods grid. The grid
 * adapter is given the coin label and one shared Toast created in initView. The exchange-record
 * link leaves for MyGoldActivity and closes this screen.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.adapter.GridShopingAdapter;
import com.telriza.room.qfkt.adapter.MyPageAdapter;
import com.telriza.room.qfkt.bean.BannerBean;
import com.telriza.room.qfkt.bean.CardDataBean;
import com.telriza.room.qfkt.bean.GoodsCardBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城页面
 *
 */
public class ShopingActivity extends BaseActivity {

    private FrameLayout pageLayout;
    private TextView tvCoinCount;
    private GridView gvShoping;
    private Toast toast;
    private TextView tvGoldNodata;
    private LinearLayout llExchangeRecord;

    /**
     * Returns true, where the other screens here return false, and also sets the title here rather
     * than in initView.
     */
    @Override
    public boolean isJudgeNetwork() {
        tvHomeMiddleTitle.setText("金币商城");
        return true;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_shoping,null);

        pageLayout = (FrameLayout)view.findViewById(R.id.view_content);//广告栏容器
        gvShoping = (GridView)view.findViewById(R.id.gv_shoping_goods);//商品
        tvGoldNodata = (TextView)view.findViewById(R.id.tv_gold_nodata);
        tvCoinCount = (TextView)view.findViewById(R.id.tv_gold_shoping_count);
        llExchangeRecord=(LinearLayout)view.findViewById(R.id.ll_exchange_record);//兑换记录
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.VISIBLE);
        tvHomeRightView.setText("兑换规则");
        tvHomeRightView.setVisibility(View.GONE);
        // One Toast instance is created per screen and passed to every GridShopingAdapter built in
        // setAdapterData.
        toast=new Toast(this);
        return view;
    }

    @Override
    public void initData() {
        getGoodsData();
    }

    @Override
    public void addListener() {
        llExchangeRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopingActivity.this,MyGoldActivity.class);
                startActivity(intent);
                // Finishing here means that going back from MyGoldActivity does not return to this
                // shop screen.
                finish();
            }
        });
    }

    private void getGoodsData() {
        new MyAsyncTask<Void,Void,String>(this,false){

            @Override
            public String before(Void... params) throws Exception {
                return RemoteImpl.getInstance().getGoodsList(app,null);
            }

            @Override
            public void after(String jsonStr) {
                JSONObject jsonObject= null;
                try {
                    // The raw response is logged after the code check, whether or not the code was
                    // 0. Only a JSONException skips the log.
                    jsonObject = new JSONObject(jsonStr);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String dataStr = jsonObject.getString("data");
                        Gson gson =new Gson();
                        GoodsCardBean goodsCardBean = gson.fromJson(dataStr, GoodsCardBean.class);
                        List<BannerBean> banner = goodsCardBean.banner;
                        // The adapter is built with the banner list and pageLayout and is not
                        // stored, so the instance is not kept here.
                        new MyPageAdapter(ShopingActivity.this,app,pageLayout,banner);//广告栏
                        tvCoinCount.setText(""+goodsCardBean.coin_count);
                        // The coin count is shown on the label and also stored on the app object,
                        // so other screens can read the value from this response.
                        app.setCoinNum(goodsCardBean.coin_count);
                        setAdapterData(goodsCardBean.goods_list,goodsCardBean.coin_count);
                    }
                    LogUtil.e("url***"+jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exception() {

            }
        }.execute();
    }

    /**
     * The grid is shown and the no-data text hidden only when at least one good exists. A null or
     * empty list leaves both views in their layout state. The adapter also receives coin_count,
     * the coin label and the shared Toast.
     */
    public void setAdapterData(List<CardDataBean> goodsList,int coin_count) {
        if(goodsList!=null&&goodsList.size()>0) {
            gvShoping.setVisibility(View.VISIBLE);
            tvGoldNodata.setVisibility(View.GONE);
            gvShoping.setAdapter(new GridShopingAdapter(this,app,goodsList,coin_count,tvCoinCount,toast));
        }
    }

    @Override
    public void rightTextViewClick(View v) {
        ToastUtil.showToast("kkkk");
    }

    @Override
    public void onClick(View v) {

    }
}
