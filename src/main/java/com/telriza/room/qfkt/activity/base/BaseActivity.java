/*
 * Gives every screen a shared layout, a title bar above a content frame, and drives a fixed setup
 * order from onCreate: an optional network warning, then the subclass's initView placed in the
 * frame, then initData, then addListener. Title bar clicks are routed here: back finishes the
 * screen, and the two right-hand controls call hooks that subclasses can override. It also wraps
 * runtime permission requests, keeping one pending pair of callbacks that the result handler runs
 * once and then clears.
 */
package com.telriza.room.qfkt.activity.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类: 标题栏 + initView 返回的内容。onCreate 依次调用 isJudgeNetwork、initView、
 * initData、addListener。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	public ZnxhBaseApplication app;
	protected TextView tvHomeMiddleTitle;
	protected TextView tvHomeRightView;
	protected ImageView ivHomeRightview;
	private View titleBar;
	/**
	 * Together with the two Runnables below, this holds the single request in flight; a newer
	 * request replaces all three.
	 */
	private int permissionCode;
	private Runnable permissionGranted;
	private Runnable permissionDenied;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each screen builds its fragments anew with their host and data on every create, so the
		// system is not asked to rebuild the saved ones, which have no such constructor.
		super.onCreate(null);
		app = (ZnxhBaseApplication) getApplication();
		setContentView(R.layout.activity_base);
		titleBar = findViewById(R.id.rl_base_title);
		tvHomeMiddleTitle = (TextView) findViewById(R.id.tv_home_middle_title);
		tvHomeRightView = (TextView) findViewById(R.id.tv_home_right_view);
		ivHomeRightview = (ImageView) findViewById(R.id.iv_home_right_view);
		View.OnClickListener titleListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.tv_home_back) {
					finish();
				} else if (id == R.id.tv_home_right_view) {
					rightTextViewClick(v);
				} else if (id == R.id.iv_home_right_view) {
					rightViewClick(v);
				}
			}
		};
		findViewById(R.id.tv_home_back).setOnClickListener(titleListener);
		tvHomeRightView.setOnClickListener(titleListener);
		ivHomeRightview.setOnClickListener(titleListener);
		// The network check only warns with a toast, and setup continues either way.
		if (isJudgeNetwork() && !NetWorkUtil.isNetWork(this)) {
			ToastUtil.showToast("抱歉，网络异常...");
		}
		FrameLayout content = (FrameLayout) findViewById(R.id.fl_base_content);
		// initView runs after the title views are found, so subclasses can set the title and hide
		// the right-hand controls inside it.
		content.addView(initView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// initData runs after initView, so the views found there are ready; addListener comes
		// last.
		initData();
		addListener();
	}

	/** 显示或隐藏标题栏 */
	public void setTitleBarVisible(boolean visible) {
		titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 申请权限: 已全部授予时立即执行 granted, 否则申请后按结果执行 granted 或 denied。
	 */
	public void requestPermission(int requestCode, String[] permissions, Runnable granted, Runnable denied) {
		List<String> missing = new ArrayList<String>();
		// Only permissions not yet granted are requested; for example, of camera and storage with
		// camera already granted, only storage is asked for.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			if (granted != null) {
				granted.run();
			}
			return;
		}
		permissionCode = requestCode;
		permissionGranted = granted;
		permissionDenied = denied;
		ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results for another request code, or arriving after the callbacks were cleared, are
		// ignored.
		if (requestCode != permissionCode || (permissionGranted == null && permissionDenied == null)) {
			return;
		}
		// An empty result array counts as denied, and a single denied entry makes the whole
		// request denied.
		boolean allGranted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
			}
		}
		Runnable action = allGranted ? permissionGranted : permissionDenied;
		// Clearing before running means a repeated result runs nothing, and the callback is free
		// to start a new request.
		permissionGranted = null;
		permissionDenied = null;
		if (action != null) {
			action.run();
		}
	}

	/** true: 进入页面时检查网络 */
	public abstract boolean isJudgeNetwork();

	/** 页面内容, 放在标题栏下方 */
	public abstract View initView();

	public abstract void initData();

	public abstract void addListener();

	/** 标题栏右侧文字的点击 */
	public void rightTextViewClick(View v) {
	}

	/** 标题栏右侧图标的点击 */
	public void rightViewClick(View v) {
	}
}
