/*
 * Runs the launch screen. It sets up the ad SDKs and a QQ SDK instance, then fades the view in
 * over one second. When the fade ends it requests phone-state permission. From there it either
 * routes straight on when there is no network, or first asks the server for a version check. A
 * status of 101 opens an update prompt that leads to the APK download screen. Otherwise
 * startActivityAction chooses between the guide, the login screen, the category choice screen and
 * home, with a silent background login first for users who are already logged in. Each failure in
 * the version check or the login still routes onward, so the splash does not stall.
 */
package com.telriza.room.qfkt.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.ToastUtil;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tj.zl.op.AdManager;
import tj.zl.op.os.OffersManager;

/**
 * 启动界面activity
 */
public class SplashActivity extends BaseActivity {

	Tencent mTencent;
	ImageView splash_icon_tv;
	int QqType = 1;

	@Override
	public boolean isJudgeNetwork() {
		return false;
	}

	@Override
	public View initView() {
		View view = View.inflate(this, R.layout.activity_splash, null);
		// The splash is full-screen, so the base title bar is hidden.
		setTitleBarVisible(false);
		AdManager.getInstance(this).init("YOUR_APP_ID", "YOUR_APP_SECRET", true, true);
		OffersManager.getInstance(this).onAppLaunch();
		mTencent = Tencent.createInstance(app.APP_ID, this.getApplicationContext());
		// The view fades from half to full opacity over 1000 ms, and all navigation waits for this
		// fade to end.
		AlphaAnimation fadeIn = new AlphaAnimation(0.5f, 1.0f);
		fadeIn.setDuration(1000);
		view.startAnimation(fadeIn);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Request code 1 with two callbacks: the first continues startup and the second
				// closes the splash screen.
				requestPermission(1, new String[] { Manifest.permission.READ_PHONE_STATE }, new Runnable() {

					@Override
					public void run() {
						// With no network the version check is skipped and routing happens at
						// once.
						if (!NetWorkUtil.isNetWork(SplashActivity.this)) {
							startActivityAction();
						} else {
							checkVersion();
						}
					}
				}, new Runnable() {

					@Override
					public void run() {
						SplashActivity.this.finish();
					}
				});

			}
		});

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
		int vId = v.getId();
		switch (vId) {
		default:
			break;
		}
	}

	/**
	 * 判断进入引导页还是主页面
	 */
	private void startActivityAction() {
		// The guide is shown until the app records that it has been entered.
		boolean isIntoGuide = app.getIsIntoGuide();
		if (!isIntoGuide) {
			Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			String cateId = app.getCateId();
			String cateName = app.getCateName();
			boolean isLogin = app.getIsLogin();
			// A null or empty category id or name counts as missing; logged-in users then choose a
			// category, others log in.
			if (cateId == null || "".equals(cateId) || cateName == null || "".equals(cateName)) {
				// 已登录跳转到选择分类页面，否则跳转到登录页面
				Intent intent;
				if (isLogin) {
					intent = new Intent(SplashActivity.this, ChoiceActivity.class);
				} else {
					intent = new Intent(SplashActivity.this, LoginActivity.class);
				}
				startActivity(intent);
				finish();
			} else {
				// When a category is stored, logged-in users first re-login in the background with
				// their saved profile; everyone else goes straight home.
				if (isLogin) {
					String avatar = app.getUserPic();
					String name = app.getUserName();
					String gender = app.getGender();
					login(name, avatar, gender);
				} else {
					startHomeActivity();
				}
			}
		}
	}

	private void startHomeActivity() {
		Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 后台登录
	 * 
	 * @param name
	 *            本地保存的用户昵称
	 * @param avatar
	 *            本地保存的用户头像
	 */
	private void login(String name, String avatar, String gender) {
		// The stored expiry is divided by 1000 and sent as a decimal string, so 7200000 becomes
		// "7200".
		long expirein = app.getQexpiresIn() / 1000;
		// 网络请求详情参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("nick_name", name);
		map.put("user_avatar", avatar);
		map.put("gender", gender);
		map.put("expire_in", expirein + "");
		new MyAsyncTask<Void, Void, String>(SplashActivity.this, false) {
			@Override
			public String before(Void... params) throws Exception {
				return RemoteImpl.getInstance().myLogin(app, map);
			}

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject dataJson = jsonObject.getJSONObject("data");
						String token = dataJson.getString("token");
						String uid = dataJson.getString("uid");
						String user_avatar = dataJson.getString("user_avatar");
						int isRegister = dataJson.getInt("is_register");// 0已经注册
						// Code 0 always saves token and uid. is_register 1 only shows
						// register_tip; 0 also stores cate_id and the server avatar; other values
						// store neither.
						if (1 == isRegister) { // 1是注册
							String tip = dataJson.getString("register_tip");
							ToastUtil.showToast(tip);
						} else if (isRegister == 0) {
							String cateId = dataJson.getString("cate_id");
							app.setCateId(cateId);
							app.setUserPic(user_avatar);
						}
						app.setToken(token);
						app.setUid(uid);
						startHomeActivity();
					} else {
						startHomeActivity();
					}
				} catch (JSONException e) {
					startHomeActivity();
					e.printStackTrace();
					ToastUtil.showToast("请求异常,请重试！");
				}
			}

			@Override
			public void exception() {
				startHomeActivity();
				ToastUtil.showToast("请求失败,请重试！");
			}

		}.execute();
	}

	private void checkVersion() {
		app.getDeviceInfo();
		new MyAsyncTask<Void, Void, String>(SplashActivity.this, false) {

			@Override
			public String before(Void... params) throws Exception {
				return RemoteImpl.getInstance().checkVersion(app, null);
			}

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						int status = jsonData.getInt("status");
						// Status 101 prompts for an update, with the channel appended as the query
						// "?c=<channel>" to the server URL; other statuses, non-zero codes and
						// errors route normally.
						if (101 == status) {
							String msg = jsonData.getString("msg");
							String url = jsonData.getString("url") + "?c=" + app.getChannel();
							showCheckVersionDow(msg, "立即更新", url);
						} else {
							startActivityAction();
						}
					} else {
						startActivityAction();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					startActivityAction();
					LogUtil.e("网络请求失败******eeee*****");
				}
				// Logged after both the normal and the JSON-error branches.
				LogUtil.e("网络请求成功***********");
			}

			@Override
			public void exception() {
				startActivityAction();
				LogUtil.e("网络请求失败***********");
			}

		}.execute();
	}

	/**
	 * Shown on non-Wi-Fi connections. Confirming starts the download without the storage
	 * permission request used on Wi-Fi, and cancelling routes onward.
	 */
	public void show3GNet(final String Url) {
		final PromptDialog defaultDialog = new PromptDialog(SplashActivity.this);
		defaultDialog.setTitleOfDes(getResources().getString(R.string.tips_not_wifi_down), "继续下载");
		defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDownApkActivity(Url);
			}
		});
		defaultDialog.tv_dialog_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityAction();
				defaultDialog.dismiss();
			}
		});
		defaultDialog.setCancelable(false);
		defaultDialog.setCanceledOnTouchOutside(false);
		defaultDialog.show();
	}

	/**
	 * The dialog can be left only through its buttons. Confirming checks that external storage is
	 * mounted, then that the network is up, then whether it is Wi-Fi; it stays open on the first
	 * two failures so the user can retry or cancel.
	 */
	public void showCheckVersionDow(String content, String okString, final String Url) {
		final PromptDialog defaultDialog = new PromptDialog(this);
		defaultDialog.setTitleOfDes(content, okString);
		defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sDStateString = Environment.getExternalStorageState();
				if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
					if (!NetWorkUtil.isNetWork(SplashActivity.this)) {
						ToastUtil.showToast("抱歉，网络异常...");
					} else {
						if (NetWorkUtil.isWifi(SplashActivity.this)) {
							// On Wi-Fi, storage permissions come before the download; if that
							// request takes the second callback, the splash closes.
							requestPermission(1, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE }, new Runnable() {

								@Override
								public void run() {
									startDownApkActivity(Url);
								}
							}, new Runnable() {

								@Override
								public void run() {
									SplashActivity.this.finish();
								}
							});
						} else {
							show3GNet(Url);
						}
						defaultDialog.dismiss();
					}
				} else {
					ToastUtil.showToast("SD卡不可用，请插入SD卡");
				}

			}
		});
		defaultDialog.tv_dialog_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityAction();
				defaultDialog.dismiss();
			}
		});
		defaultDialog.setCancelable(false);
		defaultDialog.setCanceledOnTouchOutside(false);
		defaultDialog.show();
	}

	/**
	 * 开启下载apk的acivity
	 */
	private void startDownApkActivity(String url) {
		// The update URL goes under the "url" extra, and the splash is not finished, so returning
		// lands back on it.
		Intent intent = new Intent(this, DownApkActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
}
