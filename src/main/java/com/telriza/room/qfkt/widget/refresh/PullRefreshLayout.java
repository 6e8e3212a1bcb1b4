package com.telriza.room.qfkt.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telriza.room.qfkt.R;

/**
 * Pull-to-refresh that calls the listener as soon as the spinner shows; with no listener a pull
 * ends at once.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.main_green_color);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    // A pull ends either in the touch handling (plain child) or in nested scrolling
    // (RecyclerView); either may switch the spinner on.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        checkStarted(wasRefreshing);
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        checkStarted(wasRefreshing);
    }

    private void checkStarted(boolean wasRefreshing) {
        if (!wasRefreshing && isRefreshing()) {
            if (listener != null) {
                listener.onRefresh();
            } else {
                setRefreshing(false);
            }
        }
    }
}
