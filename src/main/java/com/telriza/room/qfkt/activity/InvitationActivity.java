package com.telriza.room.qfkt.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.telriza.room.qfkt.fragment.InvitationFragment;
import com.telriza.room.qfkt.fragment.LnvitationCodeFragment;
import com.telriza.room.qfkt.util.ColorUtil;

import net.tsz.afinal.FinalBitmap;

public class InvitationActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private FinalBitmap finalBitmap;
    InvitationFragment invitationFragment;
    LnvitationCodeFragment codeFragment;
    public String shareDesc;
    public String shareImg;
    public String shareTitle;

    @Override
    public boolean isJudgeNetwork() {
        tvHomeMiddleTitle.setText("邀请有礼");
        return true;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_invitation, null);
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.GONE);
        tvHomeRightView.setText("邀请规则");
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_languageinfo);
        //for tab layout
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs_languageinfo);
        finalBitmap = app.getFinalBitmap();
        // Both fragments are built once here, before the adapter exists, because getItem hands
        // back these same instances rather than creating new ones.
        invitationFragment=new InvitationFragment(this,app,finalBitmap);
        codeFragment = new LnvitationCodeFragment(this,app);
        //viewpager and fragment
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Custom tab views must be set after setupWithViewPager, which rebuilds the tabs from the
        // adapter. There are PAGE_COUNT, two, tabs.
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
            public void onPageSelected(int position) {
                //页面切换时更新顶部标签的文字颜色
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    View tabView = tab.getCustomView();
                    // Every tab is expected to carry the custom view from getTabView, or this
                    // lookup fails.
                    TextView mTvTitle = (TextView) tabView.findViewById(R.id.textView);
                    if (i == position) {
                        mTvTitle.setTextColor(ColorUtil.getColor(InvitationActivity.this, R.color.main_green_color));
                    } else {
                        mTvTitle.setTextColor(ColorUtil.getColor(InvitationActivity.this, R.color.text_6gray_color));
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // The push for the invite-code page asks for tab 1.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public void rightTextViewClick(View v) {

    }

    @Override
    public void onClick(View v) {

    }

    public View getTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);

        TextView mTvTitle = (TextView) view.findViewById(R.id.textView);

        // Tab 0 keeps the layout's default text color and tab 1 starts gray. The green/gray switch
        // happens only in onPageSelected, once the page changes.
        if (position == 0) {
            mTvTitle.setText("邀请好友");
        } else if (position == 1) {
            mTvTitle.setText("输入邀请码");
            mTvTitle.setTextColor(ColorUtil.getColor(this, R.color.text_6gray_color));
        }

        return view;
    }

    class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;
        private Activity context;

        public SimpleFragmentPagerAdapter(FragmentManager fm, Activity context) {
            super(fm);
            this.context = context;

        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                return invitationFragment;
            } else if (position == 1) {
                return codeFragment;
            }

            // Positions other than 0 and 1 fall back to the first fragment; getCount keeps the
            // pager from asking for them.
            return invitationFragment;

        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are supplied here; the custom tab views carry the text.
            return null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
