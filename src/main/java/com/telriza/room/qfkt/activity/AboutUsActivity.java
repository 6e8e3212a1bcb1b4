/*
 * Shows the app's name and the build's version name in the base screen's content area, under a
 * title bar with both right-hand controls hidden. It skips the network check because nothing shown
 * here comes from the network.
 */
package com.telriza.room.qfkt.activity;

import android.view.View;
import android.widget.TextView;

import com.telriza.room.qfkt.BuildConfig;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    private TextView tvName;
    private TextView tvVersion;

    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_about, null);
        tvHomeMiddleTitle.setText("关于我们");
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.GONE);
        tvName = (TextView) view.findViewById(R.id.about_name);
        tvVersion = (TextView) view.findViewById(R.id.about_version);
        return view;
    }

    @Override
    public void initData() {
        tvName.setText(R.string.app_name);
        // The version resource is a format string, and the build's version name fills its
        // placeholder.
        tvVersion.setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }

    @Override
    public void addListener() {
        // Nothing here reacts to touch.
    }

    @Override
    public void onClick(View v) {
        // Nothing here reacts to touch.
    }
}
