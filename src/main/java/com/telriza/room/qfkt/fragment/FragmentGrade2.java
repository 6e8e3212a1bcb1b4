/*
 * Shows a category's books as a TabLayout over a ViewPager inside HomeActivity. initData starts
 * getData at once; a code-0 response stores the book and banner lists, and initDataView then
 * builds the pager adapter and one custom view per tab. The listener from addListener recolors the
 * tab texts on each page selection and needs those custom views, which exist only after
 * initDataView has run. A failed request or bad JSON leaves the page empty.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.bean.BannerBean;
import com.telriza.room.qfkt.bean.BookBean;
import com.telriza.room.qfkt.bean.HomeIndexGradeBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.ColorUtil;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.widget.CustomViewPager;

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
public class FragmentGrade2 extends BaseTowFragment  implements
        View.OnClickListener {

    /**
     * Host activity; supplies the fragment manager, app object and title passed to each page.
     */
    private HomeActivity context;

    private List<BookBean> listBookData;

    private List<BannerBean> bannerData;

    private ViewPager pagerContent;// 滑动的view

    private TabLayout tabLayout;

    /**
     * Created in initDataView after each successful load.
     */
    private SimpleFragmentPagerAdapter pagerAdapter;

    private String cateId;

    private List<ItemFragment> listFragment =  new ArrayList<>();

    @SuppressLint("ValidFragment")
    public FragmentGrade2(HomeActivity homeActivity,String cateId) {
        this.context = homeActivity;
        this.cateId = cateId;
    }

    public View initView() {
        // activity_collection supplies the pager and tab strip kept for the life of this fragment.
        View view = View.inflate(context, R.layout.activity_collection, null);
        pagerContent = (ViewPager) view.findViewById(R.id.viewpager_languageinfo);
        tabLayout = (TabLayout)view.findViewById(R.id.sliding_tabs_languageinfo);
        return view;
    }


    private void initDataView() {
        // Uses the activity's fragment manager, not a child manager, and fixes the page count at
        // the list size at this moment.
        pagerAdapter = new SimpleFragmentPagerAdapter(context.getSupportFragmentManager(), context, listBookData.size());
        pagerContent.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so each tab index is a valid index
        // into listBookData.
        tabLayout.setupWithViewPager(pagerContent);

        // Custom views replace the default labels; getPageTitle returns null, so these views carry
        // the only visible tab text.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(getTabView(i));
        }

    }

    /**
     * position indexes listBookData. Tab 0 keeps the layout's text color and the others start gray;
     * onPageSelected recolors them afterwards.
     */
    public View getTabView(int position) {
        View v =  LayoutInflater.from(context).inflate(R.layout.tab_item,null);
        TextView mTvTitle = (TextView) v.findViewById(R.id.textView);
        String titleStr = listBookData.get(position).cate_name;
        if (position==0){
            mTvTitle.setText(titleStr);
        }else {
            mTvTitle.setText(titleStr);
            mTvTitle.setTextColor(ColorUtil.getColor(context,R.color.text_6gray_color));
        }
        return v;
    }

    /**
     * 数据的初始化
     */
    @Override
    public View initData() {
        // Loads immediately, with no network check or retry panel in this fragment.
        getData();
        return null;
    }


    private void getData(){

        new MyAsyncTask<Void, Void, String>(context, false) {

            @Override
            public String before(Void... params) throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                // Sends the category id given to the constructor.
                map.put("cate_id", cateId);
                return RemoteImpl.getInstance().getHomeIndexData(context.app,map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    int code = obj.getInt("code");
                    // Any other code, like a JSONException, leaves the pager without an adapter;
                    // exception() does nothing either, so nothing is shown.
                    if(code == 0){
                        Gson gson = new Gson();
                        HomeIndexGradeBean homeIndexBean = gson.fromJson(jsonStr, HomeIndexGradeBean.class);
                        if(homeIndexBean != null){
                            LogUtil.e("homeIndexBean*****************" + homeIndexBean.data.book_data.size());

                            listBookData = homeIndexBean.data.book_data;
                            bannerData = homeIndexBean.data.banner_data;
                            // Runs only after both lists are set, because the adapter and tab
                            // views index listBookData.
                            initDataView();
                        }
                    }
                } catch (JSONException e) {
                    // The error is only printed; the page stays empty.
                    e.printStackTrace();
                }
            }

            // 抛异常
            @Override
            public void exception() {
            }
        }.execute();

    }

    /**
     *添加监听
     */
    @Override
    public View addListener() {
        // A listener set with setOnPageChangeListener is kept apart from those added with
        // addOnPageChangeListener, such as the one setupWithViewPager adds, so both run.
        pagerContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                   // Every tab is repainted on each selection: the selected one in
                   // main_green_color, the others in text_6gray_color. getCustomView must be
                   // non-null, which holds once initDataView has set the tab views.
                   for (int i = 0;i<tabLayout.getTabCount();i++){
                       TabLayout.Tab tab =  tabLayout.getTabAt(i);
                        TextView mTvTitle = (TextView) tab.getCustomView().findViewById(R.id.textView);
                       if (i==position){
                           mTvTitle.setTextColor(ColorUtil.getColor(context,R.color.main_green_color));
                       }else {
                           mTvTitle.setTextColor(ColorUtil.getColor(context,R.color.text_6gray_color));
                       }
                   }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return null;
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Creates pages on demand; pageCount is captured at construction, so later changes to
     * listBookData do not change the number of tabs.
     */
    class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
        private int pageCount = 0;
        private HomeActivity context;

        public SimpleFragmentPagerAdapter(FragmentManager fm,HomeActivity context,int pageCount) {
            super(fm);
            this.context = context;
            this.pageCount =pageCount;
        }

        /**
         * The cast requires the inflated pager to be a CustomViewPager, or it throws
         * ClassCastException. Each page gets its own empty height map and a null top title, so
         * heights are not shared between pages.
         */
        @Override
        public Fragment getItem(int position) {
            // Each tab shows its book's grids, as on the grade page.
            return new ItemFragment(context, (CustomViewPager) pagerContent, position, listBookData.get(position),
                    context.titleName, null, new HashMap<String, String>());
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns no title; tab text comes only from getTabView.
            return null;
        }

    }

}
