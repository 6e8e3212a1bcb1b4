/*
 * Wraps an inner ListView and turns vertical drags at its ends into a taller header or a padded
 * footer, driven by InnerList.onTouchEvent. Releasing a header pulled past its full height calls
 * onRefresh; releasing a footer pulled past half that height, or tapping the footer, calls
 * onLoadMore. The mPullRefreshing and mPullLoading flags block new pulls of that kind until the
 * caller ends them, and the header's open height is the layout height of mHeaderBox, animated back
 * on release.
 */
package com.telriza.room.qfkt.widget.waterfallmy.meview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.widget.waterfallmy.lib.internal.PLA_AdapterView;

/**
 * A list with a pull-to-refresh header (row 0, so click positions are the adapter index + 1) and
 * a load-more footer; the caller ends them with stopRefresh / stopLoadMore.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Shared by header and footer: normal shows the pull hint, ready the release hint, loading the
     * progress bar and loading text.
     */
    private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;
    /** Drag resistance: the header grows by the finger's move divided by this. */
    private static final float OFFSET_RADIO = 1.8f;

    private final ListView mList;
    private final View mHeaderBox, mHeaderProgress, mFooterView, mFooterBox, mFooterProgress;
    private final TextView mHeaderHint, mFooterHint;
    /**
     * mLoadDelta is half the header height: e.g. with a 60px header, a footer pulled more than
     * 30px counts as ready.
     */
    private final int mHeaderHeight, mLoadDelta;
    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true, mPullRefreshing;
    /**
     * Load-more stays off until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad, mPullLoading;
    /**
     * -1 marks no gesture in progress; onTouchEvent then takes the first event's Y as the start.
     */
    private float mLastY = -1;
    private ValueAnimator mAnimator;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new InnerList(context);
        mList.setHeaderDividersEnabled(false);
        mList.setFooterDividersEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, mList, false);
        mHeaderBox = header.findViewById(R.id.ll_xlist_header);
        mHeaderHint = (TextView) header.findViewById(R.id.tv_xlist_header);
        mHeaderProgress = header.findViewById(R.id.pb_xlist_header);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlist_header_height);
        mFooterView = inflater.inflate(R.layout.xlistview_footer, mList, false);
        mFooterBox = mFooterView.findViewById(R.id.ll_xlist_footer);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.tv_xlist_footer);
        mFooterProgress = mFooterView.findViewById(R.id.pb_xlist_footer);
        mLoadDelta = mHeaderHeight / 2;

        // Added as not selectable; as row 0 it shifts the positions passed to the click listener
        // one above the adapter index.
        mList.addHeaderView(header, null, false);
        mList.addFooterView(mFooterView);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A footer tap starts a load instead of an item click, and only when loading is
                // enabled and not already running.
                if (view != mFooterView) {
                    performItemClick(view, position, id);
                } else if (mEnablePullLoad && !mPullLoading) {
                    startLoadMore();
                }
            }
        });
        addView(mList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Hides the footer and sets its normal text until the caller enables loading.
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterBox.setVisibility(enable ? VISIBLE : GONE);
        setFooterState(STATE_NORMAL);
    }

    public void stopRefresh() {
        // Acts only while a refresh runs, so a second call does nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            animateHeader(0);
        }
    }

    /**
     * Ends a refresh showing msg in the header for a second before it closes.
     */
    public void stopRefreshStr(String msg) {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // The spinner hides at once but the header stays open showing msg.
            mHeaderProgress.setVisibility(GONE);
            mHeaderHint.setText(msg);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A refresh started within that second keeps its open header; otherwise the
                    // header resets and closes.
                    if (!mPullRefreshing) {
                        setHeaderState(STATE_NORMAL);
                        animateHeader(0);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Ends a load-more and puts the footer in the given state (0 = normal).
     */
    public void stopLoadMore(int state) {
        // The flag is cleared whatever the state, so a new load can start; state picks the footer
        // text, and values other than loading or ready show the normal text.
        mPullLoading = false;
        setFooterState(state);
    }

    private void startRefresh() {
        // The flag is set before the listener runs, so a stopRefresh called from inside onRefresh
        // still closes the header.
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        // While refreshing the header is held at exactly its full height.
        animateHeader(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Set before the listener runs, so a stopLoadMore from inside onLoadMore takes effect.
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderState(int state) {
        mHeaderProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mHeaderHint.setText(state == STATE_LOADING ? R.string.xlist_loading
                : state == STATE_READY ? R.string.xlist_ready : R.string.xlist_pull);
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mFooterHint.setText(state == STATE_LOADING ? R.string.xlist_loading
                : state == STATE_READY ? R.string.xlist_more_ready : R.string.xlist_more);
    }

    private int headerVisible() {
        // The header box's layout height is used as the pulled distance in pixels;
        // setHeaderVisible writes it back.
        return mHeaderBox.getLayoutParams().height;
    }

    private void setHeaderVisible(int height) {
        ViewGroup.LayoutParams lp = mHeaderBox.getLayoutParams();
        // Clamped at 0, so pushing up past closed leaves the header at zero height.
        lp.height = Math.max(0, height);
        mHeaderBox.setLayoutParams(lp);
    }

    private void animateHeader(int to) {
        if (mAnimator != null) {
            // A running animation is cancelled so two animations never write the height at once.
            mAnimator.cancel();
        }
        // Starts from the current height, so an interrupted animation carries on from where it
        // stopped.
        mAnimator = ValueAnimator.ofInt(headerVisible(), to);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderVisible((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.setDuration(200).start();
    }

    private void setFooterPull(int pull) {
        // The footer pull is held as the footer view's bottom padding and never goes below zero.
        pull = Math.max(0, pull);
        mFooterView.setPadding(0, 0, 0, pull);
        // During a load the footer keeps its loading text.
        if (!mPullLoading) {
            setFooterState(pull > mLoadDelta ? STATE_READY : STATE_NORMAL);
        }
    }

    /** The ListView that does the work; it turns pulls at either end into header/footer growth. */
    private class InnerList extends ListView {
        InnerList(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Covers a gesture whose ACTION_DOWN did not reach this method, so the first move is
            // measured from its own position.
            if (mLastY == -1) {
                mLastY = ev.getRawY();
            }
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mLastY = ev.getRawY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Example: a 90px downward move grows the header by 90 / 1.8 = 50px.
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header changes only at the top of the list with refresh allowed and not
                // running, and only on a downward move or while it is already open, so an upward
                // move can shrink it.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (headerVisible() > 0 || dy > 0)) {
                    setHeaderVisible(headerVisible() + (int) (dy / OFFSET_RADIO));
                    setHeaderState(headerVisible() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                    // Keeps the list at its top so the growing header is not scrolled away.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mFooterView.getPaddingBottom() > 0 || dy < 0)) {
                    // An upward move (dy < 0) adds to the footer pull; e.g. dy = -36 adds 20px.
                    setFooterPull(mFooterView.getPaddingBottom() - (int) (dy / OFFSET_RADIO));
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Reset so the next gesture starts fresh.
                mLastY = -1;
                // An open header refreshes if pulled past its full height, and otherwise closes.
                if (!mPullRefreshing && headerVisible() > 0) {
                    if (mEnablePullRefresh && headerVisible() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        animateHeader(0);
                    }
                }
                if (mFooterView.getPaddingBottom() > 0) {
                    // Decided before setFooterPull(0) clears the padding it reads.
                    boolean load = mFooterView.getPaddingBottom() > mLoadDelta && !mPullLoading;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    }
                }
            }
            // Every event still reaches ListView, so scrolling and clicks work as usual.
            return super.onTouchEvent(ev);
        }
    }
}
