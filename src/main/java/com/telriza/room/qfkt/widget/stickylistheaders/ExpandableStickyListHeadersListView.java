/*
 * Hosts a ListView whose rows are each wrapped by WrapAdapter in a vertical box holding the
 * section header and the row; the header shows only on the first row of a section, and a collapsed
 * section hides its rows' item views. A separate sticky header laid over the list is refreshed on
 * every scroll from the header of the first visible row and pushed up as the next section's header
 * reaches it. Collapsed sections are kept by header id in mCollapsed, and toggling one rebuilds
 * the rows through notifyDataSetChanged. Sections are runs of neighbouring rows with equal header
 * ids, as isSectionStart compares each row with the one before.
 */
package com.telriza.room.qfkt.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * A list in sections whose top header stays pinned; tapping a header closes or opens its section.
 */
public class ExpandableStickyListHeadersListView extends FrameLayout {
    private final ListView mList;
    private StickyListHeadersAdapter mAdapter;
    private WrapAdapter mWrap;
    /**
     * Header ids of closed sections; cleared with each new adapter.
     */
    private final Set<Long> mCollapsed = new HashSet<>();
    private View mSticky;
    /**
     * Header id the sticky view currently shows; compared in updateSticky so the view is not
     * rebuilt on each scroll.
     */
    private long mStickyId;

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Runs on every scroll callback, so the pinned header and its offset follow the
                // list continuously.
                updateSticky();
            }
        });
        // Added first, so the sticky header added later is drawn above the list.
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        // A sticky view built by the old adapter is removed; updateSticky makes a new one from the
        // new adapter on the next scroll.
        mCollapsed.clear();
        if (mSticky != null) {
            removeView(mSticky);
            mSticky = null;
        }
        // The new wrapper registers its own observer on mAdapter in its constructor, so mAdapter
        // has to be set before this line, as it is above.
        mWrap = new WrapAdapter();
        mList.setAdapter(mWrap);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setDividerHeight(int height) {
        mList.setDividerHeight(height);
    }

    public void setSelection(int position) {
        mList.setSelection(position);
    }

    private void toggle(long headerId) {
        // Set.remove returns false when the id was not collapsed, so one call both opens a closed
        // section and closes an open one.
        if (!mCollapsed.remove(headerId)) {
            mCollapsed.add(headerId);
        }
        mWrap.notifyDataSetChanged();
    }

    private boolean isSectionStart(int position) {
        // Position 0 always starts a section; a later row starts one when its header id differs
        // from the row above.
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    /** Pins the header of the top row's section and moves it up as the next section arrives. */
    private void updateSticky() {
        int first = mList.getFirstVisiblePosition();
        // With no adapter, a first position past the data, or no laid-out rows, the pinned header
        // is hidden rather than removed.
        if (mAdapter == null || first >= mAdapter.getCount() || mList.getChildCount() == 0) {
            if (mSticky != null) {
                mSticky.setVisibility(GONE);
            }
            return;
        }
        final long id = mAdapter.getHeaderId(first);
        // The view is rebuilt only when none exists, the section has changed, or it was hidden; a
        // visible header for the same id is left as it is.
        if (mSticky == null || mStickyId != id || mSticky.getVisibility() != VISIBLE) {
            // The current sticky view is offered for reuse; the adapter may return it or a new
            // view, and only a new one is swapped in.
            View view = mAdapter.getHeaderView(first, mSticky, this);
            if (view != mSticky) {
                if (mSticky != null) {
                    removeView(mSticky);
                }
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                mSticky = view;
            }
            // The click listener is replaced together with the id, so a tap toggles the section
            // now pinned.
            mStickyId = id;
            mSticky.setVisibility(VISIBLE);
            mSticky.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(id);
                }
            });
        }
        // Finds the first visible row below the top one that starts a section and slides the
        // sticky header up by how far that row overlaps it. Example: with a 40px header, a section
        // row at top 25 gives min(0, 25 - 40) = -15, so the header moves 15px up; a row at top 60
        // gives 0.
        int offset = 0;
        for (int i = 1; i < mList.getChildCount(); i++) {
            // Positions past the adapter's count are skipped.
            if (first + i < mAdapter.getCount() && isSectionStart(first + i)) {
                offset = Math.min(0, mList.getChildAt(i).getTop() - mSticky.getHeight());
                break;
            }
        }
        mSticky.setTranslationY(offset);
    }

    /** Wraps each row in a box that also holds its section header when it starts a section. */
    private class WrapAdapter extends BaseAdapter {
        WrapAdapter() {
            // Changes in the wrapped adapter are forwarded so the ListView refreshes through the
            // wrapper.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through, so a recycled box always holds an item view of the same
            // type as the row it is reused for.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled box holds the previous header at child 0 and the item at child 1; both
            // are detached and handed back to the adapter for reuse.
            LinearLayout box = (LinearLayout) convertView;
            View oldHeader = null, oldItem = null;
            if (box == null) {
                box = new LinearLayout(getContext());
                box.setOrientation(LinearLayout.VERTICAL);
            } else {
                oldHeader = box.getChildAt(0);
                oldItem = box.getChildAt(1);
                box.removeAllViews();
            }
            final long id = mAdapter.getHeaderId(position);
            View header = mAdapter.getHeaderView(position, oldHeader, box);
            // Every row gets a header view, but only a section's first row shows it; the others
            // keep it GONE so a box can be reused at any position.
            header.setVisibility(isSectionStart(position) ? View.VISIBLE : View.GONE);
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(id);
                }
            });
            View item = mAdapter.getView(position, oldItem, box);
            // The header itself stays visible in a collapsed section, so it can be tapped to
            // reopen it.
            item.setVisibility(mCollapsed.contains(id) ? View.GONE : View.VISIBLE);
            box.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            box.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return box;
        }
    }
}
