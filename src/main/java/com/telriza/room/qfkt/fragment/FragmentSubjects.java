/*
 * Provides a category tab for HomeActivity whose only behaviour is showing text in one TextView
 * that initView looks up.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.HomeActivity;

/**
 * @类描述: 分类
 **/

@SuppressLint("ValidFragment")
public class FragmentSubjects extends BaseTowFragment implements View.OnClickListener {
    private HomeActivity context;
    private View view;
    private TextView tv_text;
    String str;

    @SuppressLint("ValidFragment")
    public FragmentSubjects(HomeActivity homeActivity) {
        super();
        context = homeActivity;
    }

    @Override
    public View initView() {
        view = inflater.inflate(R.layout.fragment_subjects, null);
        tv_text = (TextView) view.findViewById(R.id.tv_text_sub);

        return view;
    }
    /**
     * The text is dropped if this is called before initView has found tv_text; it is not stored
     * for later.
     */
    public void setTvText(String text) {
        if (tv_text!= null) {
            tv_text.setText(text);

        }

    }


    /**
     * No data loading or listeners are set up here; both methods return null.
     */
    @Override
    public View initData() {
        return null;
    }

    @Override
    public View addListener() {
        return null;
    }

    /**
     * Every click falls to the default branch and is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            default:
                break;
        }
    }

}
