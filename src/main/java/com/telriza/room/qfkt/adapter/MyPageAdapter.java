/*
 * Builds a banner carousel inside the given FrameLayout and acts as its ViewPager adapter, with
 * one ImageView per BannerBean. The constructor inflates the pager, one dot per banner and a
 * title, then links page selection and window attach to select. select marks the dot and title and
 * reschedules autoScroll, which moves one page forward every INTERVAL milliseconds, wrapping from
 * the last page to the first. autoScroll stops when the pager leaves the window. With a null or
 * empty list the container is only cleared and no pager is created.
 */
package com.telriza.room.qfkt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.activity.IjkPlayActivity;
import com.telriza.room.qfkt.activity.WebActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.bean.BannerBean;

import java.util.List;

/**
 * The banner carousel, built by the constructor inside the container. A tap opens by action:
 * "0" the course, "1" the web page, "2" the video played by the home screen.
 */
public class MyPageAdapter extends PagerAdapter {
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final int INTERVAL = 4000;
    private Activity context;
    private ZnxhBaseApplication app;
    private List<BannerBean> bannerList;
    private ViewPager pager;
    private LinearLayout llDots;
    private TextView tvTitle;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps around: with 3 banners, page 2 goes to page 0.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % getCount());
        }
    };

    public MyPageAdapter(Activity context, ZnxhBaseApplication app, FrameLayout container, List<BannerBean> bannerList) {
        this.context = context;
        this.app = app;
        this.bannerList = bannerList;
        // Clearing first keeps a rebuilt carousel from stacking on top of an earlier one.
        container.removeAllViews();
        if (bannerList == null || bannerList.isEmpty()) {
            // pager, llDots and tvTitle stay null here and select never runs.
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.banner, container, true);
        pager = (ViewPager) view.findViewById(R.id.vp_banner);
        llDots = (LinearLayout) view.findViewById(R.id.ll_banner_dots);
        tvTitle = (TextView) view.findViewById(R.id.tv_banner_title);
        for (int i = 0; i < bannerList.size(); i++) {
            // With attachToRoot set, each dot is appended to llDots in order, so dot i matches
            // page i.
            LayoutInflater.from(context).inflate(R.layout.banner_dot, llDots, true);
        }
        pager.setAdapter(this);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Scrolling runs only while attached: detaching drops any pending turn, and reattaching
        // schedules a new one from the current page.
        pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                select(pager.getCurrentItem());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                pager.removeCallbacks(autoScroll);
            }
        });
        // Marks the first dot and title. If the pager is not attached yet, no turn is posted here
        // and the attach listener posts it later.
        select(0);
    }

    /** Marks the banner's dot and title, and times the next turn (after a swipe too). */
    private void select(int position) {
        for (int i = 0; i < llDots.getChildCount(); i++) {
            llDots.getChildAt(i).setBackgroundResource(i == position ? R.drawable.dot_on : R.drawable.dot_off);
        }
        tvTitle.setText(bannerList.get(position).title);
        // Removing before posting keeps at most one turn pending, so a manual page change restarts
        // the full interval.
        pager.removeCallbacks(autoScroll);
        // A single banner never scrolls.
        if (getCount() > 1 && ViewCompat.isAttachedToWindow(pager)) {
            pager.postDelayed(autoScroll, INTERVAL);
        }
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerBean banner = bannerList.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        app.getFinalBitmap().display(imageView, banner.image_url);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(banner);
            }
        });
        // The image fills the whole page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void open(BannerBean banner) {
        // banner.url holds the book id for action "0", the web address for "1" and the video
        // address for "2"; any other action does nothing.
        if ("0".equals(banner.action)) {
            Intent intent = new Intent(context, IjkPlayActivity.class);
            intent.putExtra("bookid", banner.url);
            intent.putExtra("playPosition", 0);
            intent.putExtra("style", 0);
            intent.putExtra("pic", banner.image_url);
            intent.putExtra("bookName", banner.title);
            intent.putExtra("gradeName", app.getCateName());
            context.startActivity(intent);
        } else if ("1".equals(banner.action)) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", banner.url);
            intent.putExtra("title", banner.title);
            context.startActivity(intent);
        } else if ("2".equals(banner.action)) {
            HomeActivity homeActivity = app.getHomeActivity();
            // Without a home screen the tap does nothing.
            if (homeActivity != null) {
                homeActivity.getPushVideoUrl(banner.url);
            }
        }
    }
}
