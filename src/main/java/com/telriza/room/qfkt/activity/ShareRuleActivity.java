/*
 * Shows a single rule text passed in by the caller through the content intent extra. It makes no
 * request and keeps no cache, unlike the coin rule screen. It reuses the same view ids as that
 * screen's earning section.
 */
package com.telriza.room.qfkt.activity;

import android.view.View;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.util.ToastUtil;

/**
 * 分享规则页面
 *
 */
public class ShareRuleActivity extends BaseActivity {

    private TextView tvGetTitle;
    private TextView tvGetContent;

    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_share_rule,null);
        tvHomeMiddleTitle.setText("金币规则");
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.GONE);

        // Whatever text the starting Intent put under content becomes the body. The title view is
        // looked up, but its text is left as the layout gives it.
        String content = getIntent().getStringExtra("content");
        tvGetTitle=(TextView)view.findViewById(R.id.tv_rule_get_title);
        tvGetContent=(TextView)view.findViewById(R.id.tv_rule_get_content);

        tvGetContent.setText(content);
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
