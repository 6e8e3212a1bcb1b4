package com.telriza.room.qfkt.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager inside a scrolling page. Its height is the current page's content height (childHeight),
 * but never less than minHeight, so a short page still fills the screen below the tabs.
 */
public class CustomViewPager extends ViewPager {
    public int minHeight;
    public int childHeight;
    public int myPosition;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.max(childHeight, minHeight);
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
