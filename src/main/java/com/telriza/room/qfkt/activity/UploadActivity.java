/*
 * Shows a fixed upload-video screen: it inflates the layout, sets the title, hides the header's
 * right-side views and makes the content text scrollable. Loading, listeners and clicks do
 * nothing.
 */
package com.telriza.room.qfkt.activity;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.util.ToastUtil;

public class UploadActivity extends BaseActivity {
	@Override
	public boolean isJudgeNetwork() {
		return false;
	}

	@Override
	public View initView() {
		 View view = View.inflate(this,R.layout.activity_upload, null);
		 tvHomeMiddleTitle.setText("上传视频");
		 ivHomeRightview.setVisibility(View.GONE);
		 tvHomeRightView.setVisibility(View.GONE);
		 TextView tv = (TextView)view.findViewById(R.id.tv_content);
		 // The scrolling movement method lets this TextView scroll long text by itself.
		 tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		return view;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void addListener() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void rightTextViewClick(View v) {
		ToastUtil.showToast("kkkk");
	}
}
