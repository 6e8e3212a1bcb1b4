/*
 * Puts this scroller in place of a ViewPager's own through reflection, so every page change runs
 * over one fixed duration with a quintic ease-out curve, whatever duration the pager asks for. It
 * takes effect only after initViewPagerScroll, and setScrollDuration changes the scrolls that
 * start afterwards.
 */
package com.telriza.room.qfkt.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A Scroller with a fixed page-change duration, put into a ViewPager in place of its own.
 */
public class ViewPagerScroller extends Scroller {
    private int mScrollDuration = 250;

    private static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // (t - 1)^5 + 1 is 0 at t = 0 and 1 at t = 1; at t = 0.5 it is already 0.96875, so
            // most of the move happens early.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public ViewPagerScroller(Context context) {
        super(context, sInterpolator);
    }

    public void setScrollDuration(int duration) {
        this.mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in by the pager is ignored.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    /**
     * Replaces the pager's private mScroller field with this scroller.
     */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            // The field is looked up by name; if it is missing or cannot be set, the exception is
            // only printed and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
