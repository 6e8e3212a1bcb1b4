package com.telriza.room.qfkt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Template for fragments that build their view in fixed steps: onCreateView stores its arguments,
 * then calls initView, initData and addListener in that order, and returns the view from initView.
 */
public abstract class BaseTowFragment extends Fragment {
    protected LayoutInflater   inflater;
    protected ViewGroup        container;
    protected Bundle           savedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs first so inflater, container and savedInstanceState are already set when the
        // subclass's initView reads them.
        init(inflater, container, savedInstanceState);
        View view = initView();
        initData();
        // Listeners are attached last, after initData has filled the views.
        addListener();
        return view;
    }

    /**
     * Stores the creation arguments for use by subclasses.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    private void init(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
    }

    /**
     * Builds the root view of the fragment.
     *
     * @see Fragment#onCreateView(LayoutInflater,
     * ViewGroup, Bundle)
     */
    public abstract View initView();

    /**
     * Fills the views created by initView() with data.
     *
     * @return
     */
    public abstract View initData();

    public abstract View addListener();

}
