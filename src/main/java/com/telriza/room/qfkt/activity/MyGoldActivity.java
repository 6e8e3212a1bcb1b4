/*
 * Shows the user's coin balance and a paged list of coin records, with links to the coin shop, the
 * earning tasks and the coin rules. initData fetches page 1 through getGoldList, and after that,
 * scrolling to the last item fetches the next page. The isRefresh flag gates requests: each caller
 * clears it before requesting, and it is set again only after a reply with a non-null list, a
 * parse failure or a task exception. A non-zero code or an empty total list switches to the
 * no-data text and sets isNoMore, so a scroll while the gate is closed shows a toast instead of
 * fetching.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.adapter.ListRecordAdapter;
import com.telriza.room.qfkt.bean.GoldBean;
import com.telriza.room.qfkt.bean.MyGoldBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.widget.refresh.PullRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 我的金币
* */
public class MyGoldActivity extends BaseActivity {
    private RecyclerView mRecyclerView;//列表
    private PullRefreshLayout swipeRefreshLayout;//控制列表刷新组件
    private LinearLayoutManager mLayoutManager;//管理器
    ListRecordAdapter adapter;
    List<GoldBean> lsitData;
    private TextView tvGoldNum,tvGoldNoData;
    private LinearLayout llGoldShoping,llGoldZhuan;//金币商城，赚金币

    /**
     * Gate for the next request: true lets the scroll listener fetch.
     */
    private boolean isRefresh=true;
    private boolean isNoMore=false;

    /**
     * Page number sent with the next request. It starts at 1 and rises by one after each reply
     * whose coin_list is non-null, even an empty one.
     */
    private int page=1;

    @Override
    public boolean isJudgeNetwork() {
        // Sets the screen title as a side effect while answering true.
        tvHomeMiddleTitle.setText("我的金币");
        return true;
    }

    @Override
    public View initView() {
        View view = View.inflate(this,R.layout.activity_gold,null);
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.VISIBLE);
        tvHomeRightView.setText("金币规则");
        tvGoldNum= (TextView) view.findViewById(R.id.tv_gold_num);
        tvGoldNoData= (TextView) view.findViewById(R.id.tv_gold_nodata);
        llGoldShoping= (LinearLayout) view.findViewById(R.id.ll_gold_shoping);
        llGoldZhuan= (LinearLayout) view.findViewById(R.id.ll_gold_zhuan);

        mRecyclerView= (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeRefreshLayout= (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
         mLayoutManager = new LinearLayoutManager(this);
        adapter=new ListRecordAdapter(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(false);
        // Shows the coin count cached on app until the server reply replaces it.
        tvGoldNum.setText(app.getCoinNum()+"");
        return view;
    }


    @Override
    public void initData() {
        // Closes the gate, so a scroll before the reply asks for no second page one.
        isRefresh=false;
        getGoldList();
    }

    @Override
    public void addListener() {
        llGoldShoping.setOnClickListener(this);
        llGoldZhuan.setOnClickListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last item is visible. With 20 items, a last visible position of
                // 19 meets 19 >= 19. With an empty list both sides are -1, so the test passes too.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem >= mLayoutManager.getItemCount() - 1) {
                    if(isRefresh){
                        LogUtil.e("上拉加载");
                        isRefresh=false;
                        getGoldList();
                    }else if(isNoMore){
                        ToastUtil.showToast("没有更多数据");
                    }
                }
            }
        });
    }

    //获取金币列表
    private void getGoldList(){
        new MyAsyncTask<Void,Void,String>(this,false){

            @Override
            public String before(Void... params) throws Exception {
                // Sends the current page. page is only advanced in after, so a failed request
                // retries the same page.
                Map<String,String> map=new HashMap<>();
                map.put("page",page+"");
                return RemoteImpl.getInstance().getMyGoldList(app,map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject=new JSONObject(jsonStr);
                    int code=jsonObject.getInt("code");
                    if(code==0){
                        Gson gson=new Gson();
                        MyGoldBean goldBean=gson.fromJson(jsonStr,MyGoldBean.class);
                        MyGoldBean.GoldData data=goldBean.data;
                        int coidCount=data.coin_count;
                        List<GoldBean> coidList=data.coin_list;

                        // The balance from every reply overwrites both the label and the value
                        // cached on app.
                        tvGoldNum.setText(coidCount+"");
                        app.setCoinNum(coidCount);
                        // The first reply's list becomes lsitData itself and later lists are
                        // appended to it, so adapter.setData gets the same growing list each time.
                        // A null first list leaves lsitData null, and the next non-null list takes
                        // its place.
                        if(lsitData==null){
                            lsitData=coidList;
                        }else if(coidList!=null){
                            lsitData.addAll(coidList);
                        }
                        // A null list leaves page and the gate unchanged, so scrolling requests no
                        // further page.
                        if(coidList!=null){
                            page++;
                            isRefresh=true;
                        }
                        LogUtil.e("lsitData.size()&&&*******"+(lsitData==null?0:lsitData.size()));
                        if(lsitData!=null&&lsitData.size()>0){
                            setLayoutView(true);
                            adapter.setData(lsitData);
                        }else{
                            setLayoutView(false);
                            isNoMore=true;
                            ToastUtil.showToast("没有更多数据");
                        }
                    }else{
                        // Any non-zero code is treated like an empty result.
                        setLayoutView(false);
                        isNoMore=true;
                        ToastUtil.showToast("没有更多数据");
                    }
                    LogUtil.e("url***"+jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply reopens the gate, so the next scroll retries the same
                    // page.
                    isRefresh=true;
                }
            }

            @Override
            public void exception() {
                isRefresh=true;
            }
        }.execute();
    }

    @Override
    public void rightTextViewClick(View v) {
        Intent intent=new Intent(this,RuleActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Both links open their screen and close this one.
        switch (v.getId()){
            case R.id.ll_gold_shoping:
                intent=new Intent(this,ShopingActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_gold_zhuan:
                intent=new Intent(this,TaskActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    public void setLayoutView(boolean contentVisible){
        if(contentVisible){
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            tvGoldNoData.setVisibility(View.GONE);
        }else {
            swipeRefreshLayout.setVisibility(View.GONE);
            tvGoldNoData.setVisibility(View.VISIBLE);
        }
    }
}
