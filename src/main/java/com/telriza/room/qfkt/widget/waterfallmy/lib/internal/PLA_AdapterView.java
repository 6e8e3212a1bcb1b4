/*
 * An abstract FrameLayout base that stores one item-click listener and lets subclasses report
 * clicks through performItemClick, which plays the click sound and passes this view as the parent.
 * Subclasses supply setAdapter for their adapter type T.
 */
package com.telriza.room.qfkt.widget.waterfallmy.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Base of the app's list views: holds the adapter type and reports item clicks with itself as
 * the parent.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Returns whether a listener took the click; with no listener no sound plays and false is
     * returned.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }
}
