/*
 * Shows the user agreement as one scrollable text view with a fixed title. It makes no network
 * call and has no listeners.
 */
package com.telriza.room.qfkt.activity;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.util.ToastUtil;

/**
 * 用户协议页面
 */
public class ServiceProvisionActivity extends BaseActivity {
    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_service_provision,null);

        tvHomeMiddleTitle.setText("用户协议");
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.GONE);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        // Without a movement method a plain TextView does not scroll. This lets agreement text
        // longer than the view be scrolled inside it.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void addListener() {

    }

    @Override
    public void rightTextViewClick(View v) {
        ToastUtil.showToast("kkkk");
    }

    @Override
    public void onClick(View v) {

    }
}
