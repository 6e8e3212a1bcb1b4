/*
 * Loads a category's home data from the remote service and builds a banner plus a tabbed pager of
 * ItemFragment pages from it. getData runs an async task: before() fetches the JSON off the UI
 * thread, and after() checks "code", maps it with Gson into HomeIndexGradeBean, stores the book
 * list, banners and titles, and swaps in the view built by addView. addView wires the banner
 * adapter, the page adapter and the tab indicator, and resizes the pager on each page change from
 * fragmentHeightMap, which is handed to every ItemFragment the adapter creates. On any failure the
 * no-network layout is shown, and tapping it retries.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.MainActivity;
import com.telriza.room.qfkt.adapter.MyPageAdapter;
import com.telriza.room.qfkt.bean.BannerBean;
import com.telriza.room.qfkt.bean.BookBean;
import com.telriza.room.qfkt.bean.HomeIndexGradeBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.widget.CustomViewPager;
import com.telriza.room.qfkt.widget.TobView.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启发
 */
@SuppressLint("ValidFragment")
public class FragmentQifa extends BaseTowFragment implements View.OnClickListener {

    /**
     * Set true only after a response with code 0, and getData does nothing while it is true, so a
     * successful load is not fetched again.
     */
    boolean isFirst = false;

    private String cateId;
    private MainActivity context;

    private LinearLayout layoutContent;

    FrameLayout layout;

    private String bookTopTitle;
    private String titleName;

    private CustomViewPager pagerContent;
    TabPageIndicator indicator;
    private View baseView;

    private List<BookBean> listBookData;
    private List<ItemFragment> listFragment = new ArrayList<ItemFragment>();
    private List<BannerBean> bannerData;

    protected LinearLayout llNoNet;

    /**
     * Keys are page indexes as decimal strings and values are heights as decimal strings; the same
     * map instance goes to each ItemFragment and is read by the page listener in addView.
     */
    private HashMap<String, String> fragmentHeightMap = new HashMap<String, String>();

    @SuppressLint("ValidFragment")
    public FragmentQifa(MainActivity mainActivity, String cateId) {

        this.context = mainActivity;
        this.cateId = cateId;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View initView() {

        baseView = inflater.inflate(R.layout.fragment_grade, null);
        layoutContent = (LinearLayout) baseView.findViewById(R.id.layout_content);

        llNoNet = (LinearLayout) baseView.findViewById(R.id.ll_no_net);

        return baseView;

    }

    /**
     * Needs listBookData and bannerData already set by getData, since both the banner adapter and
     * the page adapter read them at construction.
     */
    private View addView() {

        View view = inflater.inflate(R.layout.grade_item, null);
        layout = (FrameLayout) view.findViewById(R.id.view_content);

        // 设置图片轮播
        new MyPageAdapter(context, context.app, layout, bannerData);
        // 内容的ViewPager
        pagerContent = (CustomViewPager) view.findViewById(R.id.pager_fragment_grade);
        FragmentPagerAdapter pagerAdapter = new TabPageIndicatorAdapter(getChildFragmentManager(), listBookData);
        pagerContent.setAdapter(pagerAdapter);
        // 配置indicator
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator_fragment_grade);

        // This call has to follow both findViewById calls, because getPagerContentHeight reads the
        // measured heights of indicator and layout; on a freshly inflated view these are still 0,
        // so the estimated heights apply.
        pagerContent.minHeight = getPagerContentHeight();
        indicator.setViewPager(pagerContent);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With one book group, or none, the tab strip is hidden.
        if (listBookData.size() <= 1)
            indicator.setVisibility(View.GONE);

        pagerContent.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The height for this page is looked up by the page index as a decimal string, so an
                // entry must exist before the page is selected; a missing key makes parseInt throw
                // NumberFormatException.
                int fragmentHeight = Integer.parseInt(fragmentHeightMap.get("" + position));
                ViewGroup.LayoutParams params = pagerContent.getLayoutParams();
                LogUtil.e(position + "yyyy**22222222222222222**ItemFragment*****addOnPageChangeListener***********" + fragmentHeight);
                // childHeight and the layout params get the same height, and myPosition records
                // the selected page for the pager.
                pagerContent.childHeight = fragmentHeight;
                params.height = fragmentHeight;
                pagerContent.setLayoutParams(params);
                pagerContent.myPosition = position;
            }
        });
        return view;
    }

    @Override
    public View initData() {

        // Only shows the no-network layout; the data itself is loaded by getData.
        if (!NetWorkUtil.isNetWork(context)) {
            llNoNet.setVisibility(View.VISIBLE);
        }

        return null;
    }

    /**
     * listBookData is only assigned in getData, so calling this before a successful load throws
     * NullPointerException on clear.
     */
    public void layoutRemove() {
        layoutContent.removeAllViews();

        pagerContent = null;
        indicator = null;
        listBookData.clear();
        listFragment.clear();

    }

    /**
     * 初始数据
     */
    public void getData() {

        if (!isFirst) {

            new MyAsyncTask<Void, Void, String>(context, false) {

                @Override
                public String before(Void... params) throws Exception {

                    Map<String, String> map = new HashMap<String, String>();
                    // The request uses the app's category id, not the cateId given to the
                    // constructor.
                    map.put("cate_id", context.app.getCateId());
                    return RemoteImpl.getInstance().getHomeIndexData(context.app, map);
                }

                @Override
                public void after(String jsonStr) {

                    try {

                        // A code other than 0 leaves the screen as it is and isFirst false, so a
                        // later getData call tries again.
                        int code = new JSONObject(jsonStr).getInt("code");
                        if (code == 0) {

                            isFirst = true;

                            Gson gson = new Gson();
                            HomeIndexGradeBean homeIndexBean = gson.fromJson(jsonStr, HomeIndexGradeBean.class);

                            if (homeIndexBean != null) {

                                llNoNet.setVisibility(View.GONE);

                                listBookData = homeIndexBean.data.book_data;
                                bannerData = homeIndexBean.data.banner_data;
                                bookTopTitle = homeIndexBean.data.book_top_title;
                                titleName = homeIndexBean.data.cate_name;
                                context.setTitleName(titleName);
                                context.app.setCateName(titleName);

                                // Old children are cleared first so a reload replaces the banner
                                // and pager instead of stacking a second copy.
                                layoutContent.removeAllViews();
                                layoutContent.addView(addView());

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is treated like a network failure.
                        llNoNet.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void exception() {

                    // Called when the background request fails.
                    llNoNet.setVisibility(View.VISIBLE);

                }
            }.execute();
        }

    }

    @Override
    public View addListener() {

        // A tap reloads only when the network is reachable; otherwise it keeps the layout visible
        // and shows a toast.
        llNoNet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!NetWorkUtil.isNetWork(context)) {
                    llNoNet.setVisibility(View.VISIBLE);
                    ToastUtil.showToast("抱歉，网络异常...");
                } else {
                    getData();
                }
            }
        });

        return null;
    }

    @Override
    public void onClick(View v) {

    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        List<BookBean> listData;

        public TabPageIndicatorAdapter(FragmentManager fm, List<BookBean> listData) {
            super(fm);
            this.listData = listData;
        }

        @Override
        public Fragment getItem(int position) {

            LogUtil.e("newPage***yyyy****ItemFragment***新建Fragment**************position:" + position);
            // Each page gets the shared pager, its own BookBean and the shared height map, and is
            // appended to listFragment. FragmentPagerAdapter calls getItem only for positions that
            // have no fragment in the child manager yet.
            Fragment fragment = new ItemFragment(context, pagerContent, position, listData.get(position), context.titleName, bookTopTitle,
                    fragmentHeightMap);
            listFragment.add((ItemFragment) fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels come from each book group's cate_name.
            return listData.get(position).cate_name;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

    }

    /**
     * Returns the space left for the pager: screen height minus the tab strip, banner and bottom
     * radio group. Unmeasured parts are scaled from a 1920-pixel design, with integer division
     * truncating; on a 1280-high screen the strip is 1280*119/1920 = 79 and the banner
     * 1280*495/1920 = 330, so with a 100-pixel radio group the result is 1280-79-330-100 = 771.
     */
    public int getPagerContentHeight() {
        int height;
        WindowManager wm = context.getWindowManager();
        height = wm.getDefaultDisplay().getHeight();

        // 尚未测量时按1920高度的比例估算
        int inhei;
        if (indicator.getMeasuredHeight() == 0)
            inhei = height * 119 / 1920;
        else
            inhei = indicator.getMeasuredHeight();

        int bannerHeight;
        if (layout.getMeasuredHeight() == 0)
            bannerHeight = height * 495 / 1920;
        else
            bannerHeight = layout.getMeasuredHeight();

        int rgHei = context.radioGroup.getHeight();

        return height - inhei - bannerHeight - rgHei;
    }

}
