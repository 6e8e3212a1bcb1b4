/*
 * Runs the home screen: a ViewPager of tab fragments paired with a bottom RadioGroup, one shared
 * video player that moves between a list row, a holder layout and a full-screen layer, and an
 * exchange of ad points for coins. initView inflates the layout, starts push and builds the
 * player; initData then either fetches the category list, whose type_id and is_display entries
 * decide which pages and buttons exist, or builds a fixed three-page set when offline.
 * fragmentList, radioButtonsList and listTypeId are filled together, so page p > 0 has type
 * listTypeId.get(p - 1), and both builders put the personal page first. Swipes on the full-screen
 * layer seek or change volume through two floating dialogs, and the back key needs a second press
 * within 2000 to close.
 */
package com.telriza.room.qfkt.activity;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.bean.SystemCategoryBean;
import com.telriza.room.qfkt.fragment.BaseTowFragment;
import com.telriza.room.qfkt.fragment.FragmentGrade;
import com.telriza.room.qfkt.fragment.FragmentMe;
import com.telriza.room.qfkt.fragment.FragmentOpenList;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.Rsa;
import com.telriza.room.qfkt.util.TimeUtils;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.util.down.DownManage;
import com.telriza.room.qfkt.util.http.ConnectionUtil;
import com.telriza.room.qfkt.videolist.VideoPlayView;
import com.telriza.room.qfkt.widget.view.ViewPagerScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tj.zl.op.os.OffersManager;
import tj.zl.op.os.PointsChangeNotify;
import tj.zl.op.os.PointsManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements PointsChangeNotify so the points manager can call onPointBalanceChange, which starts
 * a points-to-coins exchange.
 */
public class HomeActivity extends BaseActivity implements PointsChangeNotify {

	public RadioGroup radioGroup;
	private RadioButton rbMe, rbCourse, rbLanguage, rbOpen;
	private FragmentMe fragmentMe;
	private FragmentGrade fragmentGrade;
	private FragmentOpenList fragmentOpen;
	private ViewPager vpContent;
	private View view;
	/**
	 * Set to true in onPause; public so other classes can read it.
	 */
	public boolean isonPause = false;
	/**
	 * Distance a finger must travel from the down point before a swipe on the full-screen layer
	 * counts as a seek or a volume change.
	 */
	protected int mThreshold = 80;
	/**
	 * At most one of mChangePosition and mChangeVolume is set per gesture: both are cleared on
	 * ACTION_DOWN, and the first axis to pass mThreshold picks one.
	 */
	private boolean mChangePosition;
	private boolean mChangeVolume;
	private AudioManager mAudioManager;
	private Dialog mProgressDialog;
	private ProgressBar mDialogProgressBar;
	private TextView mDialogCurrentTime;
	private TextView mDialogTotalTime;
	private ImageView mDialogIcon;
	private float mDownX;
	private float mDownY;
	/**
	 * Player position when the seek gesture was recognised; each move offsets from this value, not
	 * from the previous move.
	 */
	private int mDownPosition;
	/**
	 * Seek target recomputed on every move and applied on ACTION_UP.
	 */
	private int mResultTimePosition;
	/**
	 * Captured once in initPlayView; a swipe across the full width moves through the whole
	 * duration.
	 */
	private int mScreenHeight;
	private int mScreenWidth;
	/**
	 * Stream volume when the volume gesture was recognised; each move is applied relative to it.
	 */
	private int mDownVolume;
	private Dialog mVolumeDialog;
	private ProgressBar mDialogVolumeProgressBar;
	private RelativeLayout fullScreen;
	/**
	 * Static, so stopPlayVideo, stopVideo and other classes reach the same player; onResume
	 * recreates it if it is null.
	 */
	public static VideoPlayView videoItemView; // 播放控制层
	public boolean isGradeChangeFirst = false;
	public String titleName;
	/**
	 * Holder the player is moved into when returning to portrait while its list row is off screen.
	 */
	public static FrameLayout videoLayout;
	public static String cateId;

	/**
	 * 发现fragment显示的位置
	 */
	public List<BaseTowFragment> fragmentList = new ArrayList<BaseTowFragment>();
	/**
	 * 底部4个按钮对象
	 */
	List<RadioButton> radioButtonsList = new ArrayList<RadioButton>();
	/**
	 * Type ids of the pages after page 0, so its size is one less than fragmentList.
	 */
	List<Integer> listTypeId = new ArrayList<Integer>();
	/**
	 * Category list from the last successful getData, also handed to the application object.
	 */
	List<SystemCategoryBean.DisplayInfo> listTitleInfo;

	@Override
	public boolean isJudgeNetwork() {
		return false;
	}

	@Override
	public View initView() {
		// Inflated with no parent; the view is kept so initPlayView can look up the player layouts
		// in it.
		view = View.inflate(this, R.layout.activity_home, null);

		// Registers this activity with the application object before push and player setup.
		app.setHomeActivity(this);
		initBaiduPush();

		setTitleBarVisible(false);

		vpContent = (ViewPager) view.findViewById(R.id.vp_home_content);
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_content_bottom);
		rbMe = (RadioButton) view.findViewById(R.id.rb_home_me);
		rbCourse = (RadioButton) view.findViewById(R.id.rb_home_course);
		rbLanguage = (RadioButton) view.findViewById(R.id.rb_home_language);
		rbOpen = (RadioButton) view.findViewById(R.id.rb_home_open);

		titleName = app.getCateName();
		cateId = app.getCateId();
		// The course label gets "课程" appended unless the category name already contains it, so a
		// name "数学" shows as "数学课程".
		rbCourse.setText(titleName.contains("课程") ? titleName : titleName + "课程");

		// Must run here: onResume, onKeyDown and onConfigurationChanged all use fullScreen and the
		// player it sets up.
		initPlayView();
		return view;
	}

	/**
	 * Starts push work and installs a custom notification style; the layout and view ids are
	 * looked up by name at runtime.
	 */
	private void initBaiduPush() {
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();
		PushManager.startWork(getApplicationContext(),
				0, "YOUR_BAIDU_PUSH_API_KEY");
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(resource.getIdentifier(
				"notification_custom_builder", "layout", pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName), resource.getIdentifier(
						"notification_title", "id", pkgName), resource.getIdentifier("notification_text", "id",
						pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);// 设置自动从通知栏移除此消息
		
		cBuilder.setStatusbarIcon(R.drawable.qifa_logo);// 设置自定义通知状态栏图标
		cBuilder.setLayoutDrawable(R.drawable.qifa_logo);
		cBuilder.setNotificationSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "2").toString()); // 设置自定义声音
		PushManager.setDefaultNotificationBuilder(this, cBuilder); // 设定自定义样式
	}

	/**
	 * Unlike initView, sets the label exactly as given, with no suffix added.
	 */
	public void setTitleName(String titleName) {
		this.titleName = titleName;
		rbCourse.setText(titleName);
	}

	/** viewPager设置适配器 */
	private void viewPagerSetAdapter() {
		/**
		 * 预加载全部界面
		 */
		vpContent.setOffscreenPageLimit(listTypeId.size() + 1);
		// Page count is listTypeId.size() + 1, matching fragmentList, which is also passed as the
		// offscreen limit so every page stays built; getItem indexes fragmentList directly, so the
		// lists must be filled before this runs.
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				LogUtil.e("Fragment");
				/**
				 * 数组集合
				 */
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {
				/**
				 * 长度
				 */
				return listTypeId.size() + 1;
			}
		};
		vpContent.setAdapter(adapter);

		// Slows pager page animations to 500; tab clicks pass false to setCurrentItem and jump
		// without animating.
		ViewPagerScroller scroller = new ViewPagerScroller(this);
		scroller.setScrollDuration(500);/** 滑动时间 */
		scroller.initViewPagerScroll(vpContent);
	}

	@Override
	public void initData() {
		// Registered before any request so balance changes are heard; onDestroy unregisters it.
		PointsManager.getInstance(this).registerNotify(this);

		// Offline builds the fixed page set at once; online fetches categories and, separately,
		// the presend coin request.
		if (!NetWorkUtil.isNetWork(this)) {// 网络没有链接的情况下
			noNetView();
		} else {
			getData();
			getPresendCoin();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the personal page on every start; fragmentMe is null until a page builder has
		// run, so the first start skips this.
		if (fragmentMe != null) {
			fragmentMe.setGridView();
			fragmentMe.initData();
			fragmentMe.getData();
		}
	}

	@Override
	public void addListener() {
		// Keeps the bottom buttons in step with swipes and reloads the newly shown page's data.
		vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				/**
				 * 选中
				 */
				radioButtonsList.get(position).setChecked(true);
				if (position == 0) {// 个人中心总是刷新
					radioButtonsList.get(position).setChecked(true);
					 ((FragmentMe) fragmentList.get(position)).getData();

				} else {
					// Page p reads entry p - 1, for example page 2 reads index 1; type 0 pages are
					// FragmentGrade and type 2 pages FragmentOpenList, matching how initInfoView
					// builds them.
					int typeId = listTypeId.get(position - 1);

					if (typeId == 0) {// 章节

						((FragmentGrade) fragmentList.get(position)).getData();

					} else if (typeId == 2) {

						((FragmentOpenList) fragmentList.get(position)).firstGetData();

					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Clears bold text on all four buttons, then bolds the checked one and jumps the pager to
		// its page.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				rbMe.getPaint().setFakeBoldText(false);
				rbCourse.getPaint().setFakeBoldText(false);
				rbLanguage.getPaint().setFakeBoldText(false);
				rbOpen.getPaint().setFakeBoldText(false);

				// Buttons find their pages in radioButtonsList; no page is built for the language button.
				switch (checkedId) {
				case R.id.rb_home_me:// 个人中心
					// Selecting the personal tab first tries to turn any points balance into
					// coins.
					exchangeGold();
					vpContent.setCurrentItem(0, false);
					rbMe.getPaint().setFakeBoldText(true);
					if (fragmentMe != null) {
						fragmentMe.setGridView();
					}
					break;
				case R.id.rb_home_course: // 课程
				    // indexOf follows which pages were built; with the course page hidden, the
				    // open page sits at index 1 instead of 2.
				    vpContent.setCurrentItem(radioButtonsList.indexOf(rbCourse), false);
					rbCourse.getPaint().setFakeBoldText(true);
					break;
				case R.id.rb_home_language: // 语音
					rbLanguage.getPaint().setFakeBoldText(true);
					// Moves to the fixed index 2 rather than looking the button up in
					// radioButtonsList.
					vpContent.setCurrentItem(2, false);
					break;
				case R.id.rb_home_open: // 体验课
					rbOpen.getPaint().setFakeBoldText(true);
					vpContent.setCurrentItem(radioButtonsList.indexOf(rbOpen), false);
					break;
				}

			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Dismisses gesture dialogs that were left showing when the screen was left mid-swipe.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(videoItemView == null){
			videoItemView = new VideoPlayView(this);
		}
		// 横向播放时点击home键后再回来继续播放时，自定义dialog消失
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mVolumeDialog != null) {
			mVolumeDialog.dismiss();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();

		isonPause = true;

		// Posts through the application's handler; the runnable shows the player's controls and
		// pauses it only if it is playing.
		new Thread() {
			public void run() {
				ZnxhBaseApplication.getMyHanlder().post(new Runnable() {
					@Override
					public void run() {
						if (videoItemView != null && videoItemView.isPlay()) {
							videoItemView.showView();
							videoItemView.pause();
						}
					}
				});
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		// The process is ended only when isExit is still true, which exit() leaves set after a
		// second back press before calling finish().
		super.onDestroy();
		// 解注册
		PointsManager.getInstance(this).unRegisterNotify(this);
		// Only the user's exit ends the app; a home screen replaced by a fresh one just closes.
		if (!isExit) {
			return;
		}
		// 应用退出，通知sdk清理资源
		OffersManager.getInstance(this).onAppExit();

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses playback whenever the screen is no longer visible.
		if (videoItemView.isPlay()) {
			videoItemView.pause();
		}
	}

	// 用于判断是否退出
	private boolean isExit;
	/**
	 * what 0, sent 2000 after the first back press, closes the double-press window by clearing
	 * isExit; what 1, sent 200 after returning to portrait, asks the player to show its
	 * controller.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isExit = false;
				break;

			case 1:
				videoItemView.setContorllerVisiable();
				break;

			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: outside full screen it goes to exit(); in full screen nothing
		// happens here and onKeyUp turns the screen back to portrait.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fullScreen.getVisibility() != View.VISIBLE) { // 非全屏显示时
				exit();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Requesting portrait triggers onConfigurationChanged, which takes the player out of the
		// full-screen layer; the event is reported handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 接触发onConfigurationChanged()并去执行onConfigurationChanged()
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			return super.onKeyUp(keyCode, event);

		}
		return true;
	}

	/**
	 * First press shows a toast and arms isExit; a second press within 2000 stops downloads and
	 * finishes. Presses at 0 and 1500 close the screen; presses at 0 and 2500 just show the toast
	 * again.
	 */
	public void exit() {

		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			DownManage.getInstance().exitOperation();
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only to fragmentOpen, when its page exists.
		if (fragmentOpen != null) {
			fragmentOpen.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void getPresendCoin() {
		// RemoteImpl produces the reply in before; after parses it as JSON, and a JSONException is
		// only printed.
		new MyAsyncTask<Void, Void, String>(this, false) {

			@Override
			public String before(Void... params) throws Exception {
				return RemoteImpl.getInstance().getPresendCoin(app, null);
			}

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					jsonObject.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {

			}
		}.execute();
	}

	// 网络请求课程和体验课数据
	public void getData() {
		// On code 0 the reply is mapped to SystemCategoryBean and its data builds the pages; a
		// non-zero code or null data leaves no pages built, while a JSON error or a failed request
		// falls back to noNetView.
		new MyAsyncTask<Void, Void, String>(this, false) {

			@Override
			public String before(Void... params) throws Exception {
				return RemoteImpl.getInstance().getSystemCategory(app, null);
			}

			@Override
			public void after(String jsonStr) {

				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						Gson gson = new Gson();
						SystemCategoryBean categoryBean = gson.fromJson(jsonStr, SystemCategoryBean.class);
						listTitleInfo = categoryBean.data;

						if (listTitleInfo != null) {
							app.setListTitleInfo(listTitleInfo);
							/**
							 * 进行界面显示
							 */
							initInfoView(listTitleInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					noNetView();
				}
			}

			@Override
			public void exception() {
				noNetView();
			}
		}.execute();
	}

	/**
	 * Rebuilds the pages from the category list: page 0 is FragmentMe, a shown type 0 adds
	 * FragmentGrade, a shown type 2 adds FragmentOpenList, and type 1 only hides the language
	 * button when not displayed. Entries [{type 0, shown}, {type 1, hidden}, {type 2, shown}] give
	 * pages [Me, Grade, Open], listTypeId [0, 2] and a hidden language button.
	 */
	public void initInfoView(List<SystemCategoryBean.DisplayInfo> listTitleInfo) {

		// Clearing first keeps the three lists aligned if the list is rebuilt.
		fragmentList.clear();
		radioButtonsList.clear();
		listTypeId.clear();

		fragmentMe = new FragmentMe(this); // 个人中心

		fragmentList.add(fragmentMe);
		radioButtonsList.add(rbMe);

		for (SystemCategoryBean.DisplayInfo displayInfo : listTitleInfo) {
			int typeId = displayInfo.type_id;
			int isDisplay = displayInfo.is_display;

			if (typeId == 0) { // 课程
				if (1 == isDisplay) {
					fragmentGrade = new FragmentGrade(this, cateId); // 知识树
					fragmentList.add(fragmentGrade);
					rbCourse.setVisibility(View.VISIBLE);
					radioButtonsList.add(rbCourse);
					listTypeId.add(0);

				} else {
					rbCourse.setVisibility(View.GONE);
				}
			} else if (1 == typeId) { // 英语语音
				if (1 != isDisplay) {
					rbLanguage.setVisibility(View.GONE);
				}
			} else if (2 == typeId) {// 体验课
				if (1 == isDisplay) { // 开通列表
					fragmentOpen = new FragmentOpenList(this);
					fragmentList.add(fragmentOpen);
					rbOpen.setVisibility(View.VISIBLE);
					radioButtonsList.add(rbOpen);
					listTypeId.add(2);
				} else {
					rbOpen.setVisibility(View.GONE);
				}
			}
		}
		viewPagerSetAdapter();
		// Checking the button fires the radio listener, which moves the pager to its page.
		(radioButtonsList.contains(rbCourse) ? rbCourse : radioButtonsList.get(radioButtonsList.size() - 1)).setChecked(true);
		// Runs after the default tab so a page named by a push takes precedence.
		showPushPage();
	}

	public void noNetView() {
		// Appends the personal, course and open pages in that order without asking the server, so
		// listTypeId becomes [0, 2].
		fragmentMe = new FragmentMe(this); // 个人中心
		fragmentList.add(fragmentMe);
		radioButtonsList.add(rbMe);

		fragmentGrade = new FragmentGrade(this, cateId); // 章节
		fragmentList.add(fragmentGrade);
		rbCourse.setVisibility(View.VISIBLE);
		radioButtonsList.add(rbCourse);
		listTypeId.add(0);

		fragmentOpen = new FragmentOpenList(this);// 开通列表
		fragmentList.add(fragmentOpen);
		rbOpen.setVisibility(View.VISIBLE);
		radioButtonsList.add(rbOpen);
		listTypeId.add(2);

		viewPagerSetAdapter();
		// Starts on the personal tab, unlike initInfoView, which prefers the course tab.
		rbMe.setChecked(true);
		showPushPage();
	}

	// 播放器全局
	private void initPlayView() {

		// Creates the shared player and finds the full-screen layer and the holder layout it moves
		// between.
		videoItemView = new VideoPlayView(this);

		fullScreen = (RelativeLayout) view.findViewById(R.id.full_screen);
		videoLayout = (FrameLayout) view.findViewById(R.id.layout_video);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// 获取屏幕宽高，计算手势移动百分比
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		// Read in the orientation current at startup.
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;

		initActions();
		onTouch();

	}

	private void initActions() {

		// On completion the player is released off the UI thread; removing it and showing the
		// row's "showview" view is posted back through the application handler, and only when the
		// player still has a parent with children.
		videoItemView.setCompletionListener(new VideoPlayView.CompletionListener() {
			@Override
			public void completion(IMediaPlayer mp) {

				new Thread() {
					public void run() {

						videoItemView.release();
						final FrameLayout frameLayout = (FrameLayout) videoItemView.getParent();
						if (frameLayout != null && frameLayout.getChildCount() > 0) {
							ZnxhBaseApplication.getMyHanlder().post(new Runnable() {
								@Override
								public void run() {
									frameLayout.removeAllViews();
									// The player's parent's parent is taken to be the list row
									// that owns "showview".
									View itemView = (View) frameLayout.getParent();
									if (itemView != null) {
										itemView.findViewById(R.id.showview).setVisibility(View.VISIBLE);
									}
								}
							});
						}
					}
				}.start();
			}
		});

	}

	/**
	 * Swipes on the full-screen layer: horizontal ones seek, vertical ones change volume, and the
	 * dialogs close on ACTION_UP or ACTION_CANCEL.
	 */
	private void onTouch() {
		fullScreen.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = x;
					mDownY = y;
					mChangeVolume = false;
					mChangePosition = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float deltaX = x - mDownX;
					float deltaY = y - mDownY;
					float absDeltaX = Math.abs(deltaX);
					float absDeltaY = Math.abs(deltaY);

					if (!mChangePosition && !mChangeVolume) {
						// Horizontal wins ties: with dx 90 and dy 100, absDeltaX reaches 80, so
						// the gesture becomes a seek.
						if (absDeltaX > mThreshold || absDeltaY > mThreshold) {
							if (absDeltaX >= mThreshold) {
								mChangePosition = true;
								mDownPosition = getCurrentPositionWhenPlaying();
							} else {
								mChangeVolume = true;
								mDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							}
						}
					}
					if (mChangePosition) {
						showProgressDialog(deltaX);
					}
					if (mChangeVolume) {
						// Y grows downwards, so the sign is flipped to make an upward swipe raise
						// the volume.
						showVolumDialog(-deltaY);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if (mVolumeDialog != null) {
						mVolumeDialog.dismiss();
					}
					// Seeks only once, on release, then sets the seek bar as a percentage: target
					// 30000 of 120000 gives 25; a zero duration is divided as 1.
					if (mChangePosition) {
						videoItemView.mVideoView.seekTo(mResultTimePosition);
						int duration = getDuration();
						int progress = mResultTimePosition * 100 / (duration == 0 ? 1 : duration);
						videoItemView.mediaController.seekBar.setProgress(progress);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if (mVolumeDialog != null) {
						mVolumeDialog.dismiss();
					}
					break;
				}
				// Returning true consumes every event so the layer keeps receiving the whole
				// gesture.
				return true;
			}
		});
	}

	/**
	 * Builds the dialog once and reuses it; its window neither takes focus nor touches, so the
	 * swipe keeps reaching the layer below.
	 */
	protected void showProgressDialog(float deltaX) {
		if (mProgressDialog == null) {
			View localView = LayoutInflater.from(this).inflate(R.layout.uu_progress_dialog, null);
			this.mDialogProgressBar = ((ProgressBar) localView.findViewById(R.id.duration_progressbar));
			this.mDialogCurrentTime = ((TextView) localView.findViewById(R.id.tv_current));
			this.mDialogTotalTime = ((TextView) localView.findViewById(R.id.tv_duration));
			this.mDialogIcon = ((ImageView) localView.findViewById(R.id.duration_image_tip));
			mProgressDialog = new Dialog(this, R.style.uu_style_dialog_progress);
			mProgressDialog.setContentView(localView);
			mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			mProgressDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams localLayoutParams = mProgressDialog.getWindow().getAttributes();
			localLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			localLayoutParams.y = getResources().getDimensionPixelOffset(
					R.dimen.uu_progress_dialog_margin_top);
			mProgressDialog.getWindow().setAttributes(localLayoutParams);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		int totalTime = getDuration();
		// 应该显示的位置
		mResultTimePosition = (int) (mDownPosition + totalTime * deltaX / mScreenWidth);
		// 总位置
		if (mResultTimePosition > totalTime) {
			mResultTimePosition = totalTime;
		} else if (mResultTimePosition < 0) {
			mResultTimePosition = 0;
		}
		mDialogCurrentTime.setText(TimeUtils.stringForTime(mResultTimePosition));
		mDialogTotalTime.setText(" / " + TimeUtils.stringForTime(totalTime));
		mDialogProgressBar.setProgress(mResultTimePosition * 100 / (totalTime == 0 ? 1 : totalTime));

		// A rightward swipe shows the forward icon; zero or leftward shows the backward one.
		if (deltaX > 0) {
			mDialogIcon.setBackgroundResource(R.drawable.uu_forward_icon);
		} else {
			mDialogIcon.setBackgroundResource(R.drawable.uu_backward_icon);
		}
	}

	/**
	 * Built once like the progress dialog, placed at the left middle of the screen.
	 */
	protected void showVolumDialog(float deltaY) {
		if (mVolumeDialog == null) {
			View localView = LayoutInflater.from(this).inflate(R.layout.uu_volume_dialog, null);
			this.mDialogVolumeProgressBar = ((ProgressBar) localView.findViewById(R.id.volume_progressbar));

			mVolumeDialog = new Dialog(this, R.style.uu_style_dialog_progress);
			mVolumeDialog.setContentView(localView);
			mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			mVolumeDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			WindowManager.LayoutParams localLayoutParams = mVolumeDialog.getWindow().getAttributes();
			localLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			localLayoutParams.x = getResources().getDimensionPixelOffset(R.dimen.uu_volume_dialog_margin_left);
			mVolumeDialog.getWindow().setAttributes(localLayoutParams);
		}
		if (!mVolumeDialog.isShowing()) {
			mVolumeDialog.show();
		}
		// 最大音量
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A third of the screen height spans the full range: max 15, height 1920 and dy 640 give
		// 15 * 640 * 3 / 1920 = 15 steps.
		int deltaV = (int) (max * deltaY * 3 / mScreenHeight);
		// 设置音量的值
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mDownVolume + deltaV, 0);
		// Start percentage plus the swiped percentage: start 7 of 15 gives 46 by integer division,
		// and dy 320 adds 50, so the bar shows 96.
		int transformatVolume = (int) (mDownVolume * 100 / max + deltaY * 3 * 100 / mScreenHeight);
		mDialogVolumeProgressBar.setProgress(transformatVolume);
	}

	public int getDuration() {
		int duration = 0;
		try {
				// Falls back to 0 when the player throws IllegalStateException.
				duration = videoItemView.mVideoView.getDuration();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return duration;
	}

	protected int getCurrentPositionWhenPlaying() {
		int position = 0;
		// Returns 0 unless playing, so a seek started while paused counts from the start.
		if (videoItemView.mVideoView.isPlaying()) {
			try {
				position = videoItemView.mVideoView.getCurrentPosition();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return position;
	}

	public static void stopPlayVideo() {
		videoItemView.stopPlayVideo();
	}

	public static void stopVideo() {
		videoItemView.stopVideo();
	}

	/**
	 * One Intent reused for every orientation broadcast; each branch overwrites its action and
	 * extra.
	 */
	private Intent mIntent = new Intent();

	/**
	 * Moves the shared player between the full-screen layer and the list or holder on rotation,
	 * and broadcasts which way it turned.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {// 屏幕旋转时调用
		super.onConfigurationChanged(newConfig);
		LogUtil.e("onConfigurationChanged");
		if (videoItemView != null) {
			videoItemView.onChanged(newConfig);
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏怎么显示视频
				mIntent.setAction("onConfigurationChanged");
				fullScreen.setVisibility(View.GONE);
				fullScreen.removeAllViews();
				mIntent.putExtra("newConfig.orientation", "orientation1"); // 判断横竖屏切换
				sendBroadcast(mIntent);

				// The feed puts the player back into its row when that row is on screen.
				if (fragmentOpen.postion <= fragmentOpen.mLayoutManager.findLastVisibleItemPosition()
						&& fragmentOpen.postion >= fragmentOpen.mLayoutManager.findFirstVisibleItemPosition()) {
					videoItemView.setShowContoller(true);

				} else {
					videoLayout.removeAllViews();
					videoLayout.addView(videoItemView);
					videoItemView.setShowContoller(false);

				}
				mHandler.sendEmptyMessageDelayed(1, 200); // 正常拉伸侧边栏
				int mShowFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

				fullScreen.setSystemUiVisibility(mShowFlags);
			} else {
				mIntent.setAction("onConfigurationChanged");
				mIntent.putExtra("newConfig.orientation", "orientation3"); // 判断横竖屏切换
				sendBroadcast(mIntent);
				// Only a player that already has a parent is moved; removeAllViews clears that
				// parent's other children as well before the player joins the full-screen layer.
				ViewGroup viewGroup = (ViewGroup) videoItemView.getParent();
				if (viewGroup != null) {
					viewGroup.removeAllViews();
					fullScreen.addView(videoItemView);
					fullScreen.setVisibility(View.VISIBLE);
					// Immersive flags hide the status and navigation bars while the video fills
					// the screen.
					int mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
					fullScreen.setSystemUiVisibility(mHideFlags);
				}

			}
		} else {
			fullScreen.setVisibility(View.GONE);
		}

	}

	@Override
	public void onPointBalanceChange(float pointsBalance) {// 积分余额改变监听 回调时会传入需要修改金币的余额数量
		LogUtil.e("积分余额****onPointBalanceChange****" + pointsBalance);
		// Every balance change starts a new exchange request.
		exchangeGold();
	}

	/**
	 * 系统兑换金币
	 */
	private void exchangeGold() {
		final float pointsBalance = PointsManager.getInstance(HomeActivity.this).queryPoints();
		LogUtil.e("积分**********" + pointsBalance);
		if (pointsBalance <= 0) {
			return;
		}
		new MyAsyncTask<Void, Void, String>(this, false) {

			@Override
			public String before(Void... params) throws Exception {
				JSONObject jsonObject = new JSONObject();
				Map<String, String> map = new HashMap<String, String>();
				try {
					long timeMillis = System.currentTimeMillis();
					// The first ten digits of the millisecond clock are the whole seconds while
					// that value has thirteen digits.
					String time = (timeMillis + "").substring(0, 10);
					jsonObject.put("number", pointsBalance + "");
					jsonObject.put("time", time);
					// The {number, time} JSON is encrypted with the public key and sent as
					// coin_num.
					String encryptedCoinNum = Rsa.encryptByPublic(jsonObject.toString());
					LogUtil.e("paramss************" + encryptedCoinNum);
					map.put("coin_num", encryptedCoinNum);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If building the JSON fails, the request still goes out with an empty map.
				return RemoteImpl.getInstance().getCoinExchange(app, map);
			}

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					jsonObject.getString("msg");
					int code = jsonObject.getInt("code");
					if (code == 0) { // 请求成功

						JSONObject jsonData = jsonObject.getJSONObject("data");

						int coin = jsonData.getInt("coin");
						String coin_msg = jsonData.getString("coin_msg");

						ToastUtil.showToast(coin_msg);
						int coinNum = app.getCoinNum();
						app.setCoinNum(coinNum + coin);
						// Spends the balance captured before the request, not any points earned
						// since, and tries once more if the first spend returns false.
						boolean isSuccess = PointsManager.getInstance(HomeActivity.this).spendPoints(pointsBalance);// 扣除积分
						if (!isSuccess) {
							PointsManager.getInstance(HomeActivity.this).spendPoints(pointsBalance);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {

			}
		}.execute();
	}

	// A push names the page to show in the extra "position".
	private void showPushPage() {
		// -1 means the intent named no page; any other value is used directly as a pager index.
		int position = getIntent().getIntExtra("position", -1);
		if (position >= 0) {
			vpContent.setCurrentItem(position, false);
		}
	}

	// 百度推送视频
	public void getPushVideoUrl(final String pushVideoId) {
		// Fetches the play URL for the pushed video id, decrypts it and opens FullIjkPlayActivity
		// with it as "path"; a non-zero code or bad JSON opens nothing.
		new MyAsyncTask<Void, Void, String>(HomeActivity.this, false) {

			@Override
			public String before(Void... params) throws Exception {
				Map<String, String> map = new HashMap<String, String>();
				map.put("video_id", pushVideoId);
				return RemoteImpl.getInstance().getCerebraPlayUrl(app, map);
			}

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int code = jsonObject.getInt("code");
					jsonObject.getString("msg");

					if (code == 0) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						String play_url = jsonData.getString("play_url");
						String playUrl = ConnectionUtil.decryptStr(play_url);
						Intent intent = new Intent(HomeActivity.this, FullIjkPlayActivity.class);
						intent.putExtra("path", playUrl);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {

			}
		}.execute();
	}

}
