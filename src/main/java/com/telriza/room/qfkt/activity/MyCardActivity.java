/*
 * Shows the user's vouchers as two swipeable tabs, video-download vouchers first and make-up
 * sign-in cards second, each a fragment built with the activity and app. The tabs come from the
 * ViewPager's adapter and then get custom text views, and a page listener colours the chosen tab
 * green and the others gray. Page titles come only from those custom views, not from the adapter.
 */
package com.telriza.room.qfkt.activity;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.fragment.CardSignFragment;
import com.telriza.room.qfkt.fragment.CardVidoFragment;
import com.telriza.room.qfkt.util.ColorUtil;
import com.telriza.room.qfkt.util.ToastUtil;

public class MyCardActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private CardSignFragment signFragment;
    private CardVidoFragment vidoFragment;
    private Activity context;

    @Override
    public boolean isJudgeNetwork() {
        // The middle title is set here, before the base class asks whether a network check is
        // needed.
        tvHomeMiddleTitle.setText("我的卡券");
        return true;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_card, null);
        context = this;
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.GONE);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_languageinfo);
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs_languageinfo);
        signFragment = new CardSignFragment(this, app);
        vidoFragment = new CardVidoFragment(this, app);
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page, two here, so the loop below gives a
        // custom view to positions 0 and 1; this must happen before onPageSelected reads
        // getCustomView.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(getTabView(i));
        }
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void addListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {    //在这里进行选择，遍历，看看那个是不是被选择的
                // Every tab is recoloured on each selection, so exactly one title is green, for
                // example selecting page 1 turns "补签卡" green and "视频下载券" gray.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);//获得每个tab
                    TextView mTvTitle = (TextView) tab.getCustomView().findViewById(R.id.textView);
                    if (i == position) {
                        mTvTitle.setTextColor(ColorUtil.getColor(context, R.color.main_green_color));//这回是被选择的

                    } else {
                        mTvTitle.setTextColor(ColorUtil.getColor(context, R.color.text_6gray_color));//这些是没有被选择的
                    }
                }



            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;        //总共2个页卡
        private Activity context;

        public SimpleFragmentPagerAdapter(FragmentManager fm, Activity context) {
            super(fm);
            this.context = context;
        }
        @Override
        public Fragment getItem(int position) {        //得到第几页
            // Position 0 is the video voucher fragment and 1 the sign-in card fragment; any other
            // position falls back to the video fragment.
            return position == 0 ? vidoFragment : ((position == 1 ?  signFragment :vidoFragment));
        }
        @Override
        public int getCount() {                    //得到一共有几页
            return PAGE_COUNT;
        }
        @Override
        public CharSequence getPageTitle(int position) {   //标题由自定义tab显示，这里不返回
            return null;
        }
    }

    //给tab赋值
    public View getTabView(int position){
        View v = LayoutInflater.from(this).inflate(R.layout.tab_item,null);
        TextView mTvTitle = (TextView) v.findViewById(R.id.textView);
        // Position 0 keeps the layout's default text colour while the others start gray, since
        // page 0 is shown first; a position beyond 1 would get a third label that the two-page
        // adapter never asks for.
        if (position == 0) {
            mTvTitle.setText("视频下载券");
        } else if (position == 1) {
            mTvTitle.setText("补签卡");
            mTvTitle.setTextColor(ColorUtil.getColor(this, R.color.text_6gray_color));
        } else {
            mTvTitle.setText("优惠券");
            mTvTitle.setTextColor(ColorUtil.getColor(this, R.color.text_6gray_color));
        }
        return v;
    }

    @Override
    public void rightTextViewClick(View v) {
        ToastUtil.showToast("kkkk");
    }

    @Override
    public void onClick(View v) {

    }
}
