/*
 * Builds one TextView tab per pager page in a LinearLayout inside a horizontal scroller and keeps
 * the selected tab in step with the pager: a tap on a tab sets the pager's current item, the
 * pager's onPageSelected marks and centres the matching tab, and each pager event is then passed
 * on to the optional listener. The tabs are built once from the pager's adapter in setViewPager,
 * so the adapter must be set on the pager before that call.
 */
package com.telriza.room.qfkt.widget.TobView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telriza.room.qfkt.R;

/**
 * Tabs for a ViewPager, titled by getPageTitle; they scroll sideways when they do not fit.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport plus a weight of 1 on each tab spreads the tabs over the full width when
        // they fit; when they do not, they keep their wrapped widths and the row scrolls.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Added rather than set, so other listeners on the pager keep working.
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Gets the pager's events after the indicator has handled them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private void notifyDataSetChanged() {
        // Old tabs are dropped so the row is rebuilt from scratch.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        // The selected tab uses the green colour and all others the grey one; the empty state set
        // is the fallback and has to come last, since the first matching set wins.
        ColorStateList textColor = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{getResources().getColor(R.color.main_green_color),
                        getResources().getColor(R.color.text_6gray_color)});
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(textColor);
            tab.setBackgroundResource(R.drawable.tab_bg);
            // Horizontal padding is twice the vertical: 24dp on each side and 12dp above and
            // below.
            tab.setPadding(pad * 2, pad, pad * 2, pad);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves the pager; the highlight follows when the pager calls
                    // onPageSelected back.
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the tab of the pager's current page, which need not be 0.
        selectTab(mViewPager.getCurrentItem());
        requestLayout();
    }

    private void selectTab(int item) {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            final View tab = mTabLayout.getChildAt(i);
            tab.setSelected(i == item);
            if (i == item) {
                // Centres the tab once it has been laid out.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Scroll x that puts the tab's middle under the view's middle; e.g. a tab
                        // at left 600 and width 200 in a 400-wide view gives 600 - (400 - 200) / 2
                        // = 500. Targets past either end are clamped by the scroll view.
                        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator updates first, then the listener sees the event.
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
