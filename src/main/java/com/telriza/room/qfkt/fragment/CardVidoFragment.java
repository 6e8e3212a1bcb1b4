/*
 * Shows a download-card summary (count, title, text) above a RecyclerView of GoldBean records that
 * loads one page at a time. onCreateView wires the views and asks for page 1, and the scroll
 * listener asks for each later page through getList. getList sends the page number to
 * RemoteImpl.getMyDownloadCard, and its after callback fills the summary, appends the page to
 * lsitData and gives the whole list to the adapter. The page, isRefresh and isNoMore fields carry
 * paging state between the listener and the callbacks, and a new request starts only while
 * isRefresh is true.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.adapter.ListRecordAdapter;
import com.telriza.room.qfkt.bean.GoldBean;
import com.telriza.room.qfkt.bean.VideoCardBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频下载
 */

@SuppressLint("ValidFragment")
public class CardVidoFragment extends Fragment {

    private Activity context;
    private RecyclerView mRecyclerView;
    ListRecordAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private ZnxhBaseApplication app;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCount;
    private LinearLayout contentLayout;
    private TextView tvNodata;

    /**
     * Lint's ValidFragment check is off for this class; context feeds the adapter and MyAsyncTask,
     * and app goes with every getMyDownloadCard request.
     */
    public CardVidoFragment(Activity context, ZnxhBaseApplication app) {
        this.context = context;
        this.app = app;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.fragment_card_video, container, false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) contextView.findViewById(R.id.recyclerView);
        adapter = new ListRecordAdapter(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        tvTitle = (TextView) contextView.findViewById(R.id.tv_video_card_title);
        tvContent = (TextView) contextView.findViewById(R.id.tv_video_card_content);
        tvCount = (TextView) contextView.findViewById(R.id.tv_video_card_count);
        tvNodata = (TextView) contextView.findViewById(R.id.tv_card_nodata);
        contentLayout = (LinearLayout) contextView.findViewById(R.id.ll_content);
        // The field starts out true, so it is cleared before the first load; a scroll during the
        // page 1 request then cannot start a second request.
        isRefresh = false;
        getList();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem =
                        mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // True at the bottom of the list: with 10 rows and last visible position 9, 9 >=
                // 9; with no rows, the -1 from the empty layout also meets -1.
                if (lastVisibleItem >= totalItemCount - 1) {
                    if (isRefresh) {
                        LogUtil.e("上拉加载");
                        // isRefresh acts as a lock: clearing it blocks further bottom hits until
                        // after or exception sets it again.
                        isRefresh = false;
                        getList();
                    }else {
                        // Once an empty page has come back, bottom hits only show a no-more-data
                        // toast.
                        if (isNoMore) {
                            ToastUtil.showToast("没有更多数据");
                        }
                    }
                }
            }
        });
        return contextView;
    }

    /**
     * page is the next page to request and only advances after a non-empty page arrives.
     */
    private int page = 1;
    private boolean isRefresh = true;
    private boolean isNoMore = false;
    /**
     * Holds every loaded record; the first non-null download_list object becomes this list, and
     * later pages are appended to it.
     */
    List<GoldBean> lsitData;
    private void getList() {
        new MyAsyncTask<Void, Void, String>(context, false) {
            @Override
            public String before(Void... params) throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("page", page + "");
                return RemoteImpl.getInstance().getMyDownloadCard(app, map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int code = jsonObject.getInt("code");
                    // Code 0 is the success branch; any other code sets isRefresh and isNoMore, so
                    // the next bottom hit sends the same page again.
                    if (code == 0) {
                        setLayoutView(true);
                        String json = jsonObject.getString("data");
                        Gson gson = new Gson();
                        VideoCardBean bean = gson.fromJson(json, VideoCardBean.class);
                        tvCount.setText(bean.download_count + "");
                        VideoCardBean.DownCardData desc = bean.download_desc;
                        tvTitle.setText(desc.title);
                        tvContent.setText(desc.content);
                        List<GoldBean> goldBeanList = bean.download_list;
                        if (lsitData == null) {
                            lsitData = goldBeanList;
                        }else if (goldBeanList != null) {
                            lsitData.addAll(goldBeanList);
                        }
                        // Example: page 1 returns 10 records, so page becomes 2 and isRefresh is
                        // true; if page 2 returns none, loading stops with isNoMore set and the
                        // adapter keeps the 10.
                        if (goldBeanList != null && goldBeanList.size() > 0) {
                            page++;
                            isRefresh = true;
                        } else {
                            isRefresh = false;
                            isNoMore = true;
                        }
                        if (lsitData != null) LogUtil.e("lsitData.size()&&&*******" + lsitData.size());
                        // The adapter always receives the full accumulated list, not just the new
                        // page; an empty total hides the content and shows the no-data text.
                        if (lsitData != null && lsitData.size() > 0) {
                            adapter.setData(lsitData);
                        }else {
                            isNoMore = true;
                            setLayoutView(false);
                        }
                    }else {
                        isRefresh = true;
                        isNoMore = true;
                    }
                } catch (JSONException e) {
                    // A malformed response leaves the views unchanged but reopens loading, so the
                    // next bottom hit asks for the same page.
                    e.printStackTrace();
                    isRefresh = true;
                }
            }

            @Override
            public void exception() {
                // A failed request also reopens loading without moving page.
                isRefresh = true;
            }
        }.execute();
    }

    /**
     * Exactly one of the content layout and the no-data text is visible after each call.
     */
    public void setLayoutView(boolean isSucess) {
        if (isSucess) {
            contentLayout.setVisibility(View.VISIBLE);
            tvNodata.setVisibility(View.GONE);
        }else {
            contentLayout.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
