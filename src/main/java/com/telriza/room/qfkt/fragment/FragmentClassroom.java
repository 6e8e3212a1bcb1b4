/*
 * Builds the grade page inside MainActivity. initData checks the network and calls getData, which
 * fetches the home-index JSON for the app's category id and stores its books, banners and titles;
 * addView then inflates a banner strip above a tabbed pager with one ItemFragment per book.
 * initView must run before initData and addListener, because both use llNoNet. Page heights are
 * shared through fragmentHeightMap: every ItemFragment receives the map, and the pager listener
 * reads the selected page's height from it to resize the pager. The no-network panel also works as
 * a retry button that runs getData again.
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
 * 年级
 */
@SuppressLint("ValidFragment")
public class FragmentClassroom extends BaseTowFragment implements View.OnClickListener {

    /**
     * Host activity; supplies the window metrics, title setter, radio group and app object used
     * below.
     */
    private MainActivity context;
    private View baseView;

    private LinearLayout layoutContent;
    /**
     * Book list from the last successful response; its size is the tab count and each entry
     * becomes one page.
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
     * Set once a response with code 0 arrives; after that getData does nothing, and layoutRemove
     * does not reset it.
     */
    boolean isFirst = false;

    /**
     * Each fragment the pager adapter creates is appended here; only layoutRemove empties it.
     */
    private List<ItemFragment> listFragment =  new ArrayList<>();

    /**
     * Page height per position, keyed by the position as a decimal string ("0", "1", ...) with the
     * height stored as text; the same map object is handed to every ItemFragment.
     */
    private HashMap<String,String> fragmentHeightMap = new HashMap<>();

    // 无网络
    protected LinearLayout llNoNet;

    /**
     * The request in getData reads the category id from context.app, not from the cateId stored
     * here.
     */
    @SuppressLint("ValidFragment")
    public FragmentClassroom(MainActivity mainActivity,String cateId) {
        this.context = mainActivity;
        this.cateId = cateId;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public View initView() {
        // Inflated with no parent; layoutContent later receives the page that addView builds.
        baseView = inflater.inflate(R.layout.fragment_grade, null);
        layoutContent = (LinearLayout)baseView.findViewById(R.id.layout_content);
        llNoNet = (LinearLayout)baseView.findViewById(R.id.ll_no_net);
        return baseView;
    }


    /**
     * Builds one page from the fields getData has just filled, so listBookData and bannerData must
     * be set first; each call inflates new views and replaces pagerContent, indicator and layout.
     */
    private View addView() {
        View view = inflater.inflate(R.layout.grade_item, null);
        layout = (FrameLayout) view.findViewById(R.id.view_content);
        new MyPageAdapter(context, context.app, layout, bannerData);// 动态添加view

        pagerContent = (CustomViewPager) view.findViewById(R.id.pager_fragment_grade);
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(
                getChildFragmentManager(), listBookData);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pagerContent.setAdapter(adapter);

        // indicator and layout are both assigned before the height is computed, because
        // getPagerContentHeight reads their measured heights; on this freshly inflated, unmeasured
        // view both report 0, so the screen-ratio fallbacks apply.
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator_fragment_grade);

        // 使ViewPager的高度为固定高度
        pagerContent.minHeight = getPagerContentHeight();
        indicator.setViewPager(pagerContent);
        // These handlers are empty; resizing on selection is done by the listener added to the
        // pager further down.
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

        // With zero or one book there is nothing to switch between, so the tab strip is hidden.
        if (listBookData.size() <= 1) {
            indicator.setVisibility(View.GONE);
        }


        // Registered on the pager with addOnPageChangeListener, separate from the listener given
        // to the indicator above.
        pagerContent.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The map must already hold a numeric entry for this position, because a missing
                // key passes null to parseInt, which throws NumberFormatException. Example: an
                // entry "2" -> "1340" sets page 2's height to 1340 pixels.
                int fragmentHeight = Integer.parseInt(fragmentHeightMap.get("" + position));
                ViewGroup.LayoutParams params = pagerContent.getLayoutParams();
                LogUtil.e(position + "yyyy**22222222222222222**ItemFragment*****addOnPageChangeListener***********" +  fragmentHeight);
                // The pager is resized to exactly that height, and childHeight and myPosition
                // record the height and position on the CustomViewPager as well.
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
        // With no connection only the no-network panel is shown, and no request is made until the
        // panel is tapped.
        if (!NetWorkUtil.isNetWork(context)) {
            llNoNet.setVisibility(View.VISIBLE);
        } else {
            // MainActivity opens on this page, so no page selection loads it.
            getData();
        }
        return null;
    }


    /**
     * Requires a successful load first, since listBookData is null until then; it is cleared in
     * place. The pager and indicator references become null, so addView must run again before
     * getPagerContentHeight or anything else uses them, but isFirst stays true.
     */
    public void layoutRemove(){
        layoutContent.removeAllViews();
        pagerContent = null;
        indicator = null;
        listBookData.clear();
        listFragment.clear();
    }

    /**
     * The isFirst guard turns repeat calls into no-ops after the first success; failures leave it
     * false, so a retry tap can load again.
     */
    public void getData() {

        if(!isFirst){
            new MyAsyncTask<Void, Void, String>(context, false) {

                @Override
                public String before(Void... params) throws Exception {
                    Map<String, String> map = new HashMap<String, String>();
                    // The category id comes from the app object, so the page follows the app's
                    // current category.
                    map.put("cate_id", context.app.getCateId());
                    return RemoteImpl.getInstance().getHomeIndexData(context.app, map);
                }

                @Override
                public void after(String jsonStr) {
                    try {
                        JSONObject obj = new JSONObject(jsonStr);
                        int code = obj.getInt("code");
                        if (code == 0) {
                            // Set before the bean is parsed, so any code-0 response blocks further
                            // loads even if the bean turns out null.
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
                                // The category name is both shown as the title and stored on the
                                // app.
                                context.app.setCateName(titleName);
                                // 布局移除该view
                                layoutContent.removeAllViews();
                                // Any previous page is removed first, so the container holds one
                                // built page.
                                layoutContent.addView(addView());
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing code field lands here and shows the
                        // no-network panel again, which then acts as a retry button.
                        e.printStackTrace();
                        llNoNet.setVisibility(View.VISIBLE);
                    }
                }

                // 抛异常
                @Override
                public void exception() {
                    // A failure of the request itself also shows the panel.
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
        // A tap checks the network again: still offline shows a toast, otherwise getData runs,
        // which does nothing after a successful load.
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
     * Height left for the pager: screen height minus tab strip, banner and bottom radio group.
     * Unmeasured views fall back to 119 and 495 scaled by screen height over 1920. Example with a
     * 1280-pixel screen and a 150-pixel radio group: 1280*119/1920 = 79, 1280*495/1920 = 330, so
     * 1280 - 79 - 330 - 150 = 721.
     */
    public int getPagerContentHeight() {
        WindowManager wm = context.getWindowManager();
        int height = wm.getDefaultDisplay().getHeight(); // 屏幕的实际高度
        int inhei ;
        int bannerHeight;
        // Multiplying before dividing keeps the integer result from truncating to 0.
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
        // getHeight reads the last layout, so it is 0 if the radio group has not been laid out,
        // and then nothing is subtracted for it.
        int rgHei = context.radioGroup.getHeight();// 底部高度
        return height - inhei - bannerHeight - rgHei; // pager内容的高度
    }


    /**
     * Page count and tab titles come straight from the list passed in, so that list must not
     * change size while the adapter is attached.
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
            // FragmentPagerAdapter calls getItem only for positions whose fragment is not already
            // in the manager; each new ItemFragment gets the pager, its position, its book, both
            // titles and the shared height map, and is also recorded in listFragment.
            ItemFragment newFragment = new ItemFragment(context, pagerContent, position, listData.get(position), context.titleName, bookTopTitle, fragmentHeightMap);
            listFragment.add(newFragment);
            return newFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the book's cate_name.
            return listData.get(position).cate_name;
        }

        @Override
        public int getCount() {
            return listData.size();
        }
    }

}
