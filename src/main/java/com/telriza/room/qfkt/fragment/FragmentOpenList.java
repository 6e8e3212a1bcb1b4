/*
 * Shows a pull-to-refresh list of videos and plays the tapped one in a single player view,
 * homeActivity.videoItemView, which it moves from row to row. getData fetches a page and either
 * prepends newer items (PULL) or appends older ones (PUSH), keeping a page counter and a
 * create_time cursor for each direction. getAllStock runs first for logged-in users and then
 * starts the first getData. The fields postion and lastPostion track which row holds the player,
 * and row attach/detach callbacks, a broadcast receiver and play() all read them to re-parent,
 * stop or restart it. isFirst becomes true after the first successful list load and changes both
 * the request's action_type and what the no-network view does.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.adapter.ListVideoAdapter;
import com.telriza.room.qfkt.bean.AlltSockBean;
import com.telriza.room.qfkt.bean.CerebraBean;
import com.telriza.room.qfkt.bean.StockBean;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.util.http.ConnectionUtil;
import com.telriza.room.qfkt.videolist.media.IjkVideoView;
import com.telriza.room.qfkt.widget.refresh.PullRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The fragment has a constructor that takes the host activity instead of an empty public one,
 * which the ValidFragment lint check would flag; the activity reference is what every network call
 * and the shared player rely on.
 */
@SuppressLint("ValidFragment")
public class FragmentOpenList extends BaseTowFragment {
    /**
     * The "showview" and "layout_video" child views of each row are looked up by id from this
     * list's children in the attach callback, the receiver and play().
     */
    private RecyclerView mRecyclerView;
    private PullRefreshLayout swipeRefreshLayout;
    private View view;
    private HomeActivity homeActivity;
    protected LinearLayout llNoNet;

    private ListVideoAdapter videoListAdapter;
    public LinearLayoutManager mLayoutManager;
    /**
     * Stays null until the first successful PULL load; the scroll listener checks for null so it
     * cannot start a PUSH before that, and later loads add into this same list.
     */
    private List<CerebraBean.Cerebra> lsitData;

    /**
     * Selects the branch in getData: PULL prepends and ends the refresh spinner, while PUSH
     * appends and reopens the isRefresh gate.
     */
    private final int PULL = 0, PUSH = 1;
    /**
     * Each counter starts at 1 and goes up by one only after a page in its direction comes back
     * with at least one item.
     */
    private int pullPage = 1, pushPage = 1/*上拉页数*/;
    /**
     * Cursors sent as update_time: pullUpdateTime takes the create_time of the newest item from
     * the last pull, and pushUpdateTime the create_time of the oldest item.
     */
    private String pullUpdateTime = "", pushUpdateTime = "";
    private String TAG = "FragmentOpenList :-- ";
    /**
     * postion is the adapter index of the row that last got the player, used by the attach/detach
     * callbacks and the receiver; lastPostion is the index play() last started, reset to -1 after
     * each successful load; -1 means none.
     */
    public int postion = -1, lastPostion = -1;
    /**
     * Gate for upward loading: the scroll listener sets it false before a PUSH request, and every
     * PUSH outcome (data, empty data, error code, bad JSON, exception) sets it true again.
     */
    private boolean isRefresh = true;
    private MyBroadcastReciver mReceiver;

    //下拉提示
    private TextView tvPromptOpen;

    //添加登录需要的参数
    boolean isFirst = false;
    /**
     * Set true once the stock list has loaded with code 0; nothing in this class reads it
     * afterwards.
     */
    boolean isAllStock = false;
    /**
     * Holds the parsed cerebra list from getAllStock and is handed to the adapter each time that
     * request succeeds.
     */
    List<StockBean> listCerebra;

    public FragmentOpenList(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public View initView() {
        // The layout gives the recycler, the pull-refresh container, a no-network panel and the
        // slide-down prompt text that showDownLayout drives.
        view = inflater.inflate(R.layout.fragment_refresh, null);
        //找到组件
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        llNoNet = (LinearLayout) view.findViewById(R.id.ll_no_net);
        tvPromptOpen = (TextView) view.findViewById(R.id.tv_prompt_open);

        //数据初始化
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter gets this fragment too, so its click callback set in addListener and
        // setLookPosition, setData and shareBack calls all go back and forth between the two.
        videoListAdapter = new ListVideoAdapter(homeActivity, this);


        //加载适配器
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(videoListAdapter);

        //注册横竖屏广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onConfigurationChanged");
        // The null check stops a second registration if initView runs again; onDestroy unregisters
        // and sets the field back to null, so the two calls stay paired.
        if (mReceiver == null) {
            mReceiver = new MyBroadcastReciver();
            getActivity().registerReceiver(mReceiver, intentFilter);
        }

        return view;
    }

    @Override
    public View initData() {
        // With no network the no-network panel replaces the list; with a network only the
        // keep-screen-on flag is set, and data loading is left to firstGetData.
        if (!NetWorkUtil.isNetWork(homeActivity)) {
            llNoNet.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            homeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return null;
    }

    /**
     * 添加登录之后没网的第一次加载
     */
    public void firstGetData() {
        // A logged-in user always goes through getAllStock, whose success or error-code path
        // starts the first getData while isFirst is false. A user who is not logged in gets a
        // direct initial PULL with update_time "0" only before the first successful load; after
        // that this method does nothing for them.
        if (isFirst) {
            if (homeActivity.app.getIsLogin())
                getAllStock();
        } else {
            if (homeActivity.app.getIsLogin())
                getAllStock();
            else
                getData(PULL, pullPage, "0", true);  //第一次加载数据 下拉最新数据
        }
    }

    @Override
    public View addListener() {
        // Tapping the no-network panel retries the first load when a network is back, otherwise it
        // keeps the panel shown and shows a toast.
        llNoNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetWorkUtil.isNetWork(homeActivity)) {
                    llNoNet.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    ToastUtil.showToast("抱歉，网络异常...");
                } else {
                    firstGetData();
                }
            }
        });
        homeActivity.videoItemView.mVideoView.setErrorListener(new IjkVideoView.ErrorListener() {
            @Override
            public void onError(IMediaPlayer mp, int framework_err, int impl_err) {
                LogUtil.e(TAG + "onError");
            }
        });

        //播放视频
        videoListAdapter.setClick(new ListVideoAdapter.onClick() {
            @Override
            public void onclick(final int position, final RelativeLayout image) {
                LogUtil.e(TAG + "onclick");
                if (!NetWorkUtil.isNetWork(homeActivity)) {
                    ToastUtil.showToast("抱歉，网络异常...");
                } else {
                    //播放之前获取播放地址流程
                    if (NetWorkUtil.isWifi(homeActivity) || homeActivity.app.isPlayOnoff()) {
                        // On Wi-Fi, or when the play switch in the app is on, play starts at once
                        // with the item's stored url, and getPlayUrl also sends a request for the
                        // same item.
                        String playUrl = lsitData.get(position).url;
                        play(position, image, playUrl);
                        getPlayUrl(position, image);
                    } else {                                              //3G网络  未经允许
                        // Other networks show a confirmation dialog first, and play only runs if
                        // the user chooses to continue.
                        show3GNet(position, image);
                    }
                }
            }
        });

        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                //拿到当前加载视图的View的position
                int index = mRecyclerView.getChildAdapterPosition(view);
                // An index equal to lsitData.size() is the row after the last data item, so it is
                // skipped before any video views are touched.
                if (lsitData.size() != index) {    //主要不显示最后一个itemView
                    view.findViewById(R.id.showview).setVisibility(View.VISIBLE);
                    // Only the row that last got the player is rebuilt: its video frame is
                    // cleared, the cover view is hidden while the player is playing or paused, and
                    // the player is re-added only in the paused state.
                    if (index == postion) {
                        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.layout_video);
                        frameLayout.removeAllViews();
                        //正在播放或状态为4时隐藏播放按钮
                        if ((homeActivity.videoItemView != null)) {
                            if (homeActivity.videoItemView.isPlay() || (homeActivity.videoItemView.VideoStatus() == IjkVideoView.STATE_PAUSED)) {
                                view.findViewById(R.id.showview).setVisibility(View.GONE);
                            }
                        }
                        //播放中 加上播放器
                        if (homeActivity.videoItemView.VideoStatus() == IjkVideoView.STATE_PAUSED) {
                            // A View can have only one parent, so the player is taken out of its
                            // old container before addView, which would otherwise throw.
                            if (homeActivity.videoItemView.getParent() != null) {
                                ((ViewGroup) homeActivity.videoItemView.getParent()).removeAllViews();
                            }
                            frameLayout.addView(homeActivity.videoItemView);
                        } else {
                            LogUtil.e(TAG + "GONE =");
                        }
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                //拿到当前加载视图的View的position
                int index = mRecyclerView.getChildAdapterPosition(view);
                // When the row that holds the player scrolls away it is stopped and released, so a
                // later play() on that row starts again instead of resuming.
                if (lsitData.size() != index) {         //不是最后一个Item
                    if (index == postion) {           //等于上一个播放的Item
                        if (homeActivity.videoItemView != null) {
                            // Stops and releases the shared player when the row hosting it leaves
                            // the window, on the main thread that starts it too.
                            homeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e(TAG + "isPlay =");
                                    homeActivity.videoItemView.stop();
                                    homeActivity.videoItemView.release();
                                    homeActivity.videoItemView.isPlay();
                                }
                            });
                        }
                    }
                }
            }
        });

        //滚动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Fires once the last laid-out row is reached, the list has loaded and no push
                // request is in flight.
                if (lastVisibleItem >= (mLayoutManager.getItemCount() - 1) && isRefresh && lsitData != null) {
                    // For example, with 20 laid-out rows the check passes once row 19 is visible,
                    // and the gate is closed before the request so further scroll events don't
                    // send duplicate PUSH requests.
                    LogUtil.e(TAG + "上拉加载");
                    isRefresh = false;
                    getData(PUSH, pushPage, pushUpdateTime, false);
                }
            }
        });

        //下拉刷新的监听
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.e(TAG + "下拉刷新");
                // A pull sends the current pullPage and the newest create_time seen, and getData
                // prepends whatever comes back.
                getData(PULL, pullPage, pullUpdateTime, false);
            }
        });
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            // Unregisters the receiver registered in initView; the field is cleared so a repeated
            // call does not unregister it twice.
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void scrollRefreshing() {
        // Scrolls to the top and shows the spinner by code, then runs the same PULL request as a
        // manual pull.
        mRecyclerView.scrollToPosition(0);
        swipeRefreshLayout.setRefreshing(true);      //下拉刷新
        getData(PULL, pullPage, pullUpdateTime, false);
    }

    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // orientation1 makes the list visible again and puts the player back into its row if
            // that row is between the first and last visible positions, otherwise it only turns
            // the controller on. orientation3 hides the list, and orientation2 changes nothing.
            String orientation = intent.getStringExtra("newConfig.orientation");
            LogUtil.e(TAG + orientation);
            if (orientation.equals("orientation1")) {
                mRecyclerView.setVisibility(View.VISIBLE);
                if (postion <= mLayoutManager.findLastVisibleItemPosition() && postion >= mLayoutManager.findFirstVisibleItemPosition()) {//在可见范围内
                    // The row is in the visible range here, so its view holder is expected to
                    // exist and its video frame can take the player.
                    FrameLayout frameLayout = (FrameLayout) mRecyclerView.findViewHolderForAdapterPosition(postion).itemView.findViewById(R.id.layout_video);
                    frameLayout.removeAllViews();
                    ViewGroup last = (ViewGroup) homeActivity.videoItemView.getParent();
                    if (last != null) {
                        last.removeAllViews();
                    }
                    frameLayout.addView(homeActivity.videoItemView);
                    homeActivity.videoItemView.setShowContoller(true);
                } else {
                    homeActivity.videoItemView.setShowContoller(true);
                }
            } else if (orientation.equals("orientation2")) {
            } else if (orientation.equals("orientation3")) {
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    public void show3GNet(final int position, final RelativeLayout image) {
        // The dialog cannot be dismissed by back or by touching outside, so the user must choose
        // one of the two buttons; only "继续播放" calls play, and that path does not send getPlayUrl.
        final PromptDialog defaultDialog = new PromptDialog(homeActivity);
        defaultDialog.setTitleOfDes(getResources().getString(R.string.tips_not_wifi), "继续播放");
        defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                    //3G继续播放
                String playUrl = lsitData.get(position).url;
                play(position, image, playUrl);
                defaultDialog.dismiss();
            }
        });
        defaultDialog.tv_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultDialog.dismiss();
            }
        });
        defaultDialog.setCancelable(false);
        defaultDialog.setCanceledOnTouchOutside(false);
        defaultDialog.show();
    }

    public void play(int position, RelativeLayout image, String playUrl) {
        // The row's cover is always hidden, even when the check below skips everything because the
        // same row is already playing.
        image.setVisibility(View.GONE);

        // Runs unless the player is playing and the same row is tapped again. Example: lastPostion
        // 3 and the player paused; tapping row 3 goes on, and tapping row 5 also stops and
        // releases the old stream first.
        if (!(homeActivity.videoItemView.isPlay()) || lastPostion != position) {
            postion = position;  //记录当前播放点击的item
            //停止上一个播放
            if ((homeActivity.videoItemView.VideoStatus() == IjkVideoView.STATE_PAUSED)) {
                //停止播放
                if (position != lastPostion) {
                    // A paused stream on a different row is stopped and released before the player
                    // moves, so the old one does not resume in the new row.
                    LogUtil.e(TAG + "stop");
                    //停止播放
                    homeActivity.videoItemView.stop();
                    // Once any row has played before, the controller bar is shown again for the
                    // new row.
                    homeActivity.videoItemView.release();
                }
            }
            if (lastPostion != -1) {
                //点击新的item播放时，先显示播放器控制栏
                homeActivity.videoItemView.setShowContoller(true);
                homeActivity.videoItemView.showView();
            }
            // The player is moved into the tapped row's frame; the row must be laid out, since its
            // view holder is looked up by adapter position.
            FrameLayout frameLayout = (FrameLayout) mRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_video);
            frameLayout.removeAllViews();
            ViewGroup last = (ViewGroup) homeActivity.videoItemView.getParent();
            if (last != null) {
                last.removeAllViews();
            }
            homeActivity.videoItemView.showView();    //显示播放器并且设置播放器控制栏
            frameLayout.addView(homeActivity.videoItemView);
            //解密播放地址
            String url = ConnectionUtil.decryptStr(playUrl);
            // The value passed to start is the result of ConnectionUtil.decryptStr on the stored
            // url, not the stored url itself.
            LogUtil.e("url =" + playUrl);
            // When the activity has flagged a pause and the same row is tapped again, the flag is
            // cleared and pause is called instead of start; every other case starts the stream
            // with the item's title.
            if (homeActivity.isonPause && lastPostion == position) {
                homeActivity.isonPause = false;
                homeActivity.videoItemView.pause();
            } else
                homeActivity.videoItemView.start(url, lsitData.get(position).title);

            // Stored after the start or pause so the next tap can compare against this row.
            lastPostion = position;
        }
    }

    public void getData(final int actionType, final int page, final String updateTime, final boolean initBool) {
        // before builds the request and returns the raw response string, after parses it, and
        // exception resets the same spinner or gate flags that the error branches in after reset.
        new MyAsyncTask<Void, Void, String>(homeActivity, initBool) {
            @Override
            public String before(Void... params) throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("page", "" + page);
                //是第一次加载用default  否则用动作类型传入
                String action_type = "";
                // Until a load has succeeded (isFirst false) every request goes as "default", so a
                // pull or scroll before then is also sent as "default".
                if (!isFirst) {
                    action_type = "default";
                } else {
                    action_type = (actionType == PULL ? "pull" : "push");
                }
                map.put("action_type", action_type);
                map.put("update_time", updateTime);
                return RemoteImpl.getInstance().getCerebraList(homeActivity.app, map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int code = jsonObject.getInt("code");
                    // Any non-zero code counts as no new data: PULL stops the spinner, PUSH
                    // reopens the gate, and a toast is shown.
                    if (code != 0) {
                        if (actionType == PULL) {
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            isRefresh = true;
                        }
                        ToastUtil.showToast("暂无新数据");      //提示用户没新数据
                    } else {
                        //第一次加载成功后不再显示 没网的界面 直接更换显示recyclerValue
                        llNoNet.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        // Set only here, after a code-0 response, so getAllStock and firstGetData
                        // stop starting initial loads.
                        isFirst = true;
                        Gson gson = new Gson();
                        //新闻列表 获取数据完成  填充数据
                        CerebraBean cerebraBean = gson.fromJson(jsonStr, CerebraBean.class);
                        if (cerebraBean != null) {
                            // Reset even when data is empty, so the next tap on any row goes
                            // through the full start path in play().
                            lastPostion = -1;//数据刚加载，重置上次播放位置
                            List<CerebraBean.Cerebra> data = cerebraBean.data;
                            if ((data == null || data.size() <= 0)) {
                                if (actionType == PULL) {
                                    swipeRefreshLayout.setRefreshing(false);
                                } else {
                                    isRefresh = true;
                                }
                            } else {
                                if (actionType == PULL) {
                                    //下拉数据处理部分
                                    pullPage++;
                                    // Example: the first load with initBool true and items dated
                                    // newest to oldest sets pullUpdateTime to the first item's
                                    // time and pushUpdateTime to the last, so later pulls and
                                    // pushes continue from both ends.
                                    pullUpdateTime = data.get(0).create_time;         //全局保留当前页码第一项的发布时间
                                    if (initBool) {            //第一次加载
                                        pushUpdateTime = data.get(data.size() - 1).create_time;
                                    }
                                    //加载到数据 则显示提示语
                                    showDownLayout(data.size());
                                    // The prompt from showDownLayout is hidden after two seconds
                                    // by the shared runnable on this handler.
                                    handler.postDelayed(runnable, 2000);//2秒后隐藏提示语
                                    if (lsitData == null) {
                                        lsitData = data;
                                    } else {
                                        // Newer items go to the front; with 20 loaded and 3 new
                                        // ones the list becomes 23, and the adapter is told that 3
                                        // rows were added at the top.
                                        lsitData.addAll(0, data);
                                        videoListAdapter.setLookPosition(data.size());
                                    }
                                    swipeRefreshLayout.setRefreshing(false);
                                    //停止播放
                                    if (homeActivity.videoItemView != null) {
                                        // Prepending shifts every adapter index, so the player is
                                        // taken out of its row and stopped and released.
                                        ViewGroup last = (ViewGroup) homeActivity.videoItemView.getParent();
                                        if (last != null) {
                                            last.removeAllViews();
                                        }
                                        homeActivity.videoItemView.stop();
                                        homeActivity.videoItemView.release();
                                    }
                                } else {
                                    //上拉数据处理部分
                                    pushPage++;
                                    // Older items are appended and the cursor moves to the oldest
                                    // create_time on this page; the list is already non-null here,
                                    // since the scroll listener sends PUSH only after it is set.
                                    pushUpdateTime = data.get(data.size() - 1).create_time;//全局保留当前页码最后一项的发布时间
                                    lsitData.addAll(data);
                                    isRefresh = true;
                                    //停止播放Video
                                    HomeActivity.stopPlayVideo();
                                }
                            }
                            // Runs after every non-null parse, including an empty page, with the
                            // same list object that was changed above.
                            videoListAdapter.setData(lsitData);
                        } else {
                            if (actionType == PULL) {
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                isRefresh = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Bad JSON resets the flags of the request's direction, so neither the spinner
                    // nor the gate stays stuck.
                    if (actionType == PULL) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        isRefresh = true;
                    }
                }
            }

            @Override
            public void exception() {
                if (actionType == PULL) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    isRefresh = true;
                }
            }
        }.execute();
    }

    //获取全部总股
    public void getAllStock() {
        // Skipped only when a list has already loaded and there is no network; before the first
        // load it always tries so it can fall through to getData.
        if (isFirst && !NetWorkUtil.isNetWork(homeActivity))    //已加载过且无网络
            return;
        new MyAsyncTask<Void, Void, String>(homeActivity, false) {
            @Override
            public String before(Void... params) throws Exception {
                return RemoteImpl.getInstance().getAllStock(homeActivity.app, null);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int code = jsonObject.getInt("code");
                    // On code 0 the "data" object is parsed into AlltSockBean; before the first
                    // list load this also starts the initial PULL, and after it the list is shown
                    // instead of the no-network panel.
                    if (code == 0) {
                        isAllStock = true;
                        Gson gson = new Gson();
                        String dataStr = jsonObject.getString("data");
                        AlltSockBean alltSockBean = gson.fromJson(dataStr, AlltSockBean.class);
                        //没网的第一次登录后获取数据
                        if (!isFirst) {
                            getData(PULL, pullPage, "0", true);//已经登录获取数据完成，加载数据
                        } else {
                            //第一次加载成功后不再显示 没网的界面 直接更换显示recyclerValue
                            llNoNet.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                        }

                        if (alltSockBean != null) {
                            listCerebra = alltSockBean.cerebra;
                        }
                        // If the bean parsed to null, the adapter gets whatever listCerebra held
                        // before.
                        videoListAdapter.setListCollectionCerebra(listCerebra);
                    } else if (!isFirst) {
                        // A non-zero code still starts the initial list load when none has
                        // succeeded, so the list does not depend on this call working.
                        getData(PULL, pullPage, "0", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors and exceptions show the no-network panel only before the first
                    // successful load; after that the list stays on screen.
                    if (!isFirst) {
                        llNoNet.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void exception() {
                if (!isFirst) {
                    llNoNet.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }

            }
        }.execute();
    }

    public void getPlayUrl(final int position, final RelativeLayout image) {
        // The id is read from lsitData when the method is called, before the request object is
        // built, and sent as video_id.
        final int id = lsitData.get(position).id;
        new MyAsyncTask<Void, Void, String>(homeActivity, false) {
            @Override
            public String before(Void... params) throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("video_id", id + "");
                return RemoteImpl.getInstance().getCerebraPlayUrl(homeActivity.app, map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    jsonObject.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exception() {
            }
        }.execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the hidden case acts: the shared video is stopped when this page stops being
        // visible to the user.
        if (isVisibleToUser) {
            LogUtil.e(TAG + "相当于Fragment的onResume");
            //相当于Fragment的onResume
        } else {
            LogUtil.e(TAG + "相当于Fragment的onPause");
            //相当于Fragment的onPause
            HomeActivity.stopPlayVideo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 makes the adapter run shareBack.
        if (resultCode == 200) {
            videoListAdapter.shareBack();
        }
    }

    public void showDownLayout(int number) {
        // Shows the number of new items from the latest PULL and slides the text in from one
        // own-height above over 500 ms.
        tvPromptOpen.setText("为你加载" + number + "条最新视频");
        tvPromptOpen.setAnimation(moveToViewBottom());
        tvPromptOpen.setVisibility(View.VISIBLE);
    }

    public void closeDownLayout() {
        // Slides the prompt back up by its own height over 500 ms and hides it; called from
        // runnable two seconds after each PULL that returned items.
        tvPromptOpen.setAnimation(moveToViewLocation());
        tvPromptOpen.setVisibility(View.GONE);
    }

    public TranslateAnimation moveToViewBottom() {
        // Moves from -100% to 0% of the view's own height, so the view drops into place from
        // above.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;

    }

    public TranslateAnimation moveToViewLocation() {
        // The reverse of moveToViewBottom: 0% to -100% of its own height, ending above its place.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * Created with the thread that builds the fragment, so the delayed runnable runs there.
     */
    Handler handler = new Handler();
    /**
     * One shared runnable, so a second PULL within two seconds posts it again and both posts run
     * closeDownLayout; any exception it throws is only logged.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                closeDownLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
