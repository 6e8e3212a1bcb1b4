/*
 * Builds the grade page inside HomeActivity. A successful getData stores the books, banners and
 * titles from the home-index JSON, then addView inflates a banner strip above a tabbed pager with
 * one ItemFragment per book. initData only checks the network and does not load, so content
 * appears only once getData is called, either by a retry tap or from outside this class. Page
 * heights are shared through fragmentHeightMap, which each ItemFragment receives and the pager
 * listener reads to resize the pager on selection.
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
import com.telriza.room.qfkt.activity.HomeActivity;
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
 * 年级
 */
@SuppressLint("ValidFragment")
public class FragmentGrade extends BaseTowFragment implements View.OnClickListener {

    /**
     * Host activity; provides the window metrics, title setter, radio group and app object.
     */
    private HomeActivity context;
    private View baseView;

    private LinearLayout layoutContent;
    /**
     * Filled from the response; its size sets the page count, and each entry backs one
     * ItemFragment.
     */
    private List<BookBean> listBookData;
    private List<BannerBean> bannerData;
    private CustomViewPager pagerContent;// 滑动的view
    TabPageIndicator indicator;// pager的头部导航
    FrameLayout layout;// 上方滚动的view

    private String bookTopTitle;
    private String titleName;
    private String cateId;

    /**
     * Turns true after the first code-0 response and is never reset, so getData loads at most
     * once.
     */
    boolean isFirst = false;

    /**
     * Collects every fragment the adapter builds; cleared only in layoutRemove.
     */
    private List<ItemFragment> listFragment =  new ArrayList<>();

    /**
     * Height per page as text, keyed by the position written as a string; a single map is shared
     * by all pages and the selection listener.
     */
    private HashMap<String,String> fragmentHeightMap = new HashMap<>();

    // 无网络
    protected LinearLayout llNoNet;

    /**
     * cateId is stored, but getData sends the category id held by context.app.
     */
    @SuppressLint("ValidFragment")
    public FragmentGrade(HomeActivity homeActivity,String cateId) {
        this.context = homeActivity;
        this.cateId = cateId;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public View initView() {
        // Inflated without a parent; the page built later by addView goes into layoutContent.
        baseView = inflater.inflate(R.layout.fragment_grade, null);
        layoutContent = (LinearLayout)baseView.findViewById(R.id.layout_content);
        llNoNet = (LinearLayout)baseView.findViewById(R.id.ll_no_net);
        return baseView;
    }


    /**
     * Needs listBookData and bannerData from getData; each call inflates fresh views and
     * overwrites pagerContent, indicator and layout.
     */
    private View addView() {
        View view = inflater.inflate(R.layout.grade_item, null);
        layout = (FrameLayout) view.findViewById(R.id.view_content);
        new MyPageAdapter(context, context.app, layout, bannerData);// 动态添加view

        pagerContent = (CustomViewPager) view.findViewById(R.id.pager_fragment_grade);
        // Uses the child fragment manager, so the page fragments are owned by this fragment.
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(
                getChildFragmentManager(), listBookData);
        pagerContent.setAdapter(adapter);

        // indicator must be assigned before the height line, because getPagerContentHeight reads
        // its measured height; on this unmeasured view that height is 0, so the ratio fallback is
        // used.
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator_fragment_grade);

        // 使ViewPager的高度为固定高度
        pagerContent.minHeight = getPagerContentHeight();
        indicator.setViewPager(pagerContent);
        // All three handlers are empty; resizing happens in the listener added directly to the
        // pager below.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //当页面选定时。
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 页面滚动。
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 滚动状态的改变。
            }
        });

        // A single book (or none) needs no tabs, so the strip is hidden.
        if (listBookData.size() <= 1) {
            indicator.setVisibility(View.GONE);
        }


        // Added to the pager itself, alongside the indicator's listener.
        pagerContent.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A numeric entry for this position must already exist, or parseInt receives null
                // and throws NumberFormatException. Example: "1" -> "980" makes page 1 exactly 980
                // pixels tall.
                int fragmentHeight = Integer.parseInt(fragmentHeightMap.get("" + position));
                ViewGroup.LayoutParams params = pagerContent.getLayoutParams();
                LogUtil.e(position + "yyyy**22222222222222222**ItemFragment*****addOnPageChangeListener***********" +  fragmentHeight);
                // Height is applied to the layout params and recorded on the CustomViewPager
                // together with the selected position.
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
        // When offline, the panel is shown; when online nothing happens here, and loading waits
        // for getData.
        if (!NetWorkUtil.isNetWork(context)) {
            llNoNet.setVisibility(View.VISIBLE);
        }
        return null;
    }


    /**
     * listBookData is null until a load succeeds, so this must follow one; the list is cleared in
     * place and the pager and indicator are nulled, while isFirst stays true and blocks reloading.
     */
    public void layoutRemove(){
        layoutContent.removeAllViews();
        pagerContent = null;
        indicator = null;
        listBookData.clear();
        listFragment.clear();
    }

    /**
     * Runs the request only while isFirst is false; a failed attempt leaves it false so the panel
     * tap can try again.
     */
    public void getData() {

        if(!isFirst){
            new MyAsyncTask<Void, Void, String>(context, false) {

                @Override
                public String before(Void... params) throws Exception {
                    Map<String, String> map = new HashMap<String, String>();
                    // The category id comes from the app object rather than this fragment's own
                    // field.
                    map.put("cate_id", context.app.getCateId());
                    return RemoteImpl.getInstance().getHomeIndexData(context.app, map);
                }

                @Override
                public void after(String jsonStr) {
                    try {
                        JSONObject obj = new JSONObject(jsonStr);
                        int code = obj.getInt("code");
                        if (code == 0) {
                            // Set as soon as code is 0, before parsing, so even a null bean ends
                            // further loads.
                            isFirst = true;
                            Gson gson = new Gson();
                            HomeIndexGradeBean homeIndexBean = gson.fromJson(jsonStr, HomeIndexGradeBean.class);
                            if (homeIndexBean != null) {
                                llNoNet.setVisibility(View.GONE);

                                listBookData = homeIndexBean.data.book_data;
                                bannerData = homeIndexBean.data.banner_data;
                                bookTopTitle = homeIndexBean.data.book_top_title;

                                titleName = homeIndexBean.data.cate_name;
                                // 显示标题
                                context.setTitleName(titleName);
                                // The category name becomes the activity title and is also stored
                                // on the app.
                                context.app.setCateName(titleName);
                                // 布局移除该view
                                layoutContent.removeAllViews();
                                // Clearing first keeps exactly one built page in the container.
                                layoutContent.addView(addView());
                            }
                        }
                    } catch (JSONException e) {
                        // Bad JSON or a missing code field brings back the panel, which then
                        // serves as a retry button.
                        e.printStackTrace();
                        llNoNet.setVisibility(View.VISIBLE);
                    }
                }

                // 抛异常
                @Override
                public void exception() {
                    // A failed request also shows the no-network panel.
                    llNoNet.setVisibility(View.VISIBLE);
                }
            }.execute();
        }
    }

    /**
     * 页面点击
     */
    @Override
    public View addListener() {
        // Each tap checks the network again: offline shows a toast, online calls getData, which is
        // a no-op once a load has succeeded.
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
    public void onClick(View view) {

    }


    /**
     * Screen height minus tab strip, banner and radio group. Unmeasured views use 119 and 495
     * scaled by height/1920. Example with 1920 pixels and a 160-pixel radio group: 119 and 495 are
     * used as is, so 1920 - 119 - 495 - 160 = 1146.
     */
    public int getPagerContentHeight() {
        WindowManager wm = context.getWindowManager();
        int height = wm.getDefaultDisplay().getHeight(); // 屏幕的实际高度
        int inhei ;
        int bannerHeight;
        // Multiplying first keeps the integer division from rounding the result down to 0.
        if(indicator.getMeasuredHeight() == 0){
            inhei = height * 119 / 1920;
        }else{
            inhei = indicator.getMeasuredHeight(); // 头部布局高度
        }
        if(layout.getMeasuredHeight() == 0){
            bannerHeight = height * 495 / 1920;
        }else{
            bannerHeight = layout.getMeasuredHeight(); // 头部的高度
        }
        // Read with getHeight, so it counts as 0 until the radio group has been laid out.
        int rgHei = context.radioGroup.getHeight();// 底部高度
        return height - inhei - bannerHeight - rgHei; // pager内容的高度
    }


    /**
     * Backed directly by the list passed in; tab count and titles track that list, so its size
     * must stay fixed while attached.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        List<BookBean> listData;

        public TabPageIndicatorAdapter(FragmentManager fm, List<BookBean> listData) {
            super(fm);
            this.listData = listData;
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.e("newPage***yyyy****ItemFragment***" + "新建Fragment**************position:" + position);
            // FragmentPagerAdapter asks for a fragment only when the manager has none for the
            // position; each one gets the pager, position, book, titles and shared height map, and
            // is kept in listFragment.
            ItemFragment newFragment = new ItemFragment(context, pagerContent, position, listData.get(position), context.titleName, bookTopTitle, fragmentHeightMap);
            listFragment.add(newFragment);
            return newFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab text is the book's cate_name.
            return listData.get(position).cate_name;
        }

        @Override
        public int getCount() {
            return listData.size();
        }
    }

}
