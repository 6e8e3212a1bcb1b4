/*
 * Inflates the fragment_card_discount layout as its whole view and keeps the Activity handed to
 * its constructor; onActivityCreated only defers to the superclass.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.LanguagesSonDetailBean;

/**
 * Lint's ValidFragment check is turned off because the only constructor takes an Activity
 * argument.
 */
@SuppressLint("ValidFragment")
public class CardDiscountFragment extends Fragment {

    private Activity context;

    public CardDiscountFragment(Activity context) {
        this.context = context;
    }

    public void setDetailData(LanguagesSonDetailBean bean) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the fragment manager, not inflate, adds the view to container.
        return inflater.inflate(R.layout.fragment_card_discount, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
