/*
 * Plays a lesson video in a 16:9 player above a two-page pager (the lesson list and the book
 * details), and moves the player into a full-screen container when the device turns to landscape.
 * The "action" extra picks how it starts. Mode 4 plays filePath at once, and modes 2 and 3 play it
 * after an off-Wi-Fi prompt. Other values load favourites, play records, downloads and then the
 * chapter list from the server. Playback goes through setVideoPath, which resets the player, may
 * show a timed ad first and saves a play record. Swipes over the video seek or change volume, and
 * the header buttons go back, share, open downloads or toggle a favourite against the cached
 * alltSockBean.
 */
package com.telriza.room.qfkt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.adapter.ChoiceDownAdapter;
import com.telriza.room.qfkt.adapter.CollectionAdapter;
import com.telriza.room.qfkt.bean.AlltSockBean;
import com.telriza.room.qfkt.bean.CourseListDetailBean;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.bean.LangSonListItem;
import com.telriza.room.qfkt.bean.LanguagesListDetailBean;
import com.telriza.room.qfkt.bean.LanguagesSonListBean;
import com.telriza.room.qfkt.bean.PlayRecordBean;
import com.telriza.room.qfkt.bean.StockBean;
import com.telriza.room.qfkt.db.DbManage;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.fragment.CourseIjkListFragment;
import com.telriza.room.qfkt.fragment.LanguageIjkListFragment;
import com.telriza.room.qfkt.fragment.LanguageSonDetailFragment;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.ColorUtil;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.TimeUtils;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.videolist.VideoPlayView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

import tj.zl.op.normal.spot.SpotListener;
import tj.zl.op.normal.spot.SpotManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkPlayActivity extends BaseActivity{

    /**
     * Returns the boolean extra "isNetWort" from the launching intent, or true when the intent
     * does not carry it.
     */
    @Override
    public boolean isJudgeNetwork() {
        return getIntent().getBooleanExtra("isNetWort", true);
    }
    
    private IjkPlayActivity context;
    private ViewPager viewPager;
    private FinalBitmap fb;
    List<LangSonListItem> chapterList;
    private TabLayout tabLayout;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private ImageButton ibBack,ibCollection,ibShare,ibDown;
    private ImageView ivplay;
    private LinearLayout layoutLanguageinfoListinfo;
    ChoiceDownAdapter choiceDownAdapter;
    private CourseIjkListFragment courseListFragment;
    private LanguageIjkListFragment languageListFragment;
    private LanguageSonDetailFragment detailFragment;
    private View view;
    private String courseId;
    /**
     * These are values of the "action" extra, and initData uses them to pick the start-up mode.
     * Action 0 (the default) and PLAY_RECORD_ACTION both take the list-loading path.
     */
    public static final int PLAY_RECORD_ACTION=1;
    public static final int K12_COLLECTION_ACTION=2;
    public static final int OPEN_COLLECTION_ACTION=3;
    public static final int FILEPATH_ACTION=4;
    /**
     * PUSH_ACTION has the same value as FILEPATH_ACTION, so both names select mode 4.
     */
    public static final int PUSH_ACTION=FILEPATH_ACTION;
    /**
     * collectionStyle is 1 when the current course is in the cached favourites, and stockId then
     * holds its favourite entry id. Otherwise collectionStyle is 0. Both drive the star button.
     */
    int collectionStyle;
    int stockId;
    /**
     * styleTaye 0 selects the course list fragment and the "k12" favourites. Any other value
     * selects the language list fragment and the "dd" favourites.
     */
    public int styleTaye;
    String videoId;
    /**
     * isFill remembers which ad layout playAD filled (full-screen or native), so the countdown and
     * the close button hide that same layout.
     */
    boolean isFill;
    private FrameLayout videoLayout;
    public VideoPlayView videoItemView;
    private RelativeLayout fullScreen;
    private LinearLayoutManager mLayoutManager;
    private AudioManager mAudioManager;
    /**
     * A finger must move this many pixels from touch down, on either axis, before the swipe counts
     * as a seek or a volume change.
     */
    protected int mThreshold = 80;
    /**
     * These fields hold the state of one gesture, and ACTION_DOWN resets them. The touch listeners
     * of both the embedded and the full-screen container share them.
     */
    private float mDownX;
    private float mDownY;
    private boolean mChangeVolume;
    private boolean mChangePosition;
    private int mResultTimePosition;// 手指滑动的时间
    private int mDownPosition; // 手指触屏的播放时间
    private int mDownVolume; // 手指滑动的声音
    private Dialog mProgressDialog;
    private Dialog mVolumeDialog;
    private int mScreenWidth;
    private int mScreenHeight;
    private TextView mDialogTotalTime;
    private TextView mDialogCurrentTime;
    private ProgressBar mDialogProgressBar;
    private ImageView mDialogIcon;
    private ProgressBar mDialogVolumeProgressBar;
    private int postion = -1;
    public String bookid;
    AlltSockBean alltSockBean;
    
    /**
     * Gates the pre-roll ad in setVideoPath. While it is false, every play starts straight away.
     */
    public boolean isShowAd=false;
   /** 原生插屏广告布局 */
    private RelativeLayout mNativeAdLayout,mFullAdLayout;
    
    /**
     * The "path" extra, played directly in modes 2, 3 and 4.
     */
    public String filePath="";
    String url="http://cdn.example/sa/35B7B8D119EA6D9B9C33DC5901307461/video.m3u8";
    String path="/storage/emulated/0/aqifa/56EE7F6541115D989C33DC5901307461/video.m3u8";
    /**
     * The play overlay plays this path. While it is empty, tapping the overlay does nothing.
     */
    public String initVideoPath="";
    /**
     * These hold the pending video, so the ad countdown or an ad failure can start it later.
     */
    String playPathUrl;
    String playTitle;
    private TextView closeAdTv,timeAdTv;
    /** recordCourseId、recordCourseName播放记录之前状态 **/
    public String recordCourseId,recordCourseName,gradeName;
    /** 头布局信息 **/
    public String bookName,bookPic,bookDetail;

    /**
     * Loaded from the database only on the list-loading path. In the other modes it stays null,
     * and hasPlayRecord then returns false.
     */
    private List<PlayRecordBean> playRecordBeanList;
    /**
     * Holds the downloads found for bookid. isKMDown is true when there is at least one.
     */
    List<DownDetailBean> listDownDetailBean;
    List<LanguagesSonListBean> languagesList;
    /**
     * From the "playPosition" extra; it selects the lesson shown first. setCourseFragmentData
     * indexes chapterList with it directly, so it must be below that list's size.
     */
    int playPosition=0;
    public final int COURSE_STYLE=0;
    public final int LANGUAGE_STYLE=1;
    /**
     * Defaults to COURSE_STYLE (0) when the intent has no "action" extra.
     */
    public int action=COURSE_STYLE;
    public boolean isKMDown=false;
    
	@Override
	public View initView() {
	    view= View.inflate(this, R.layout.activity_ijk_play, null);
	    // Keeps the screen on while this window is shown, so the screen timeout does not blank the
	    // video.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setTitleBarVisible(false);
	    context=IjkPlayActivity.this;
	    fb = app.getFinalBitmap();
	    // Every start-up parameter is read from the intent here. initData depends on these fields,
	    // so they must be set before it runs.
	    Intent intent=getIntent();
	    filePath=intent.getStringExtra("path");
	    bookid=intent.getStringExtra("bookid");
	    courseId=intent.getStringExtra("course_id");
	    styleTaye=intent.getIntExtra("style", 0);
	    bookPic=intent.getStringExtra("pic");
	    bookName=intent.getStringExtra("bookName");
	    gradeName=intent.getStringExtra("gradeName");
	    playPosition=intent.getIntExtra("playPosition", 0);
	    action=intent.getIntExtra("action", COURSE_STYLE);
	    choiceDownAdapter=new ChoiceDownAdapter(this, view);
	    ibBack=(ImageButton) view.findViewById(R.id.iv_languageinfo_back);
	    ibCollection=(ImageButton) view.findViewById(R.id.iv_languageinfo_collection);
	    ibShare=(ImageButton) view.findViewById(R.id.iv_languageinfo_share);
	    ibDown=(ImageButton)view.findViewById(R.id.iv_languageinfo_download);
	    ivplay = (ImageView) view.findViewById(R.id.iv_play);
	    layoutLanguageinfoListinfo=(LinearLayout) view.findViewById(R.id.layout_languageinfo_listinfo);
	    viewPager = (ViewPager) view.findViewById(R.id.viewpager_languageinfo);
        // The adapter's getItem returns fragment fields that initData fills in later.
        pagerAdapter=new SimpleFragmentPagerAdapter(getSupportFragmentManager(),context);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs_languageinfo);
        tabLayout.setupWithViewPager(viewPager);
        mNativeAdLayout = (RelativeLayout) view.findViewById(R.id.rl_native_ad);
        mFullAdLayout = (RelativeLayout) view.findViewById(R.id.rl_native_fullad);
        // initPlayView needs `view` to be inflated already, because it looks up the video
        // containers inside it.
        initPlayView();
        initAd();
		return view;
	}
	
	/**
	 * Sets the ad manager's image and animation types once, before playAD asks it for a native ad
	 * view.
	 */
	private void initAd(){
		// 插屏广告的图片类型与动画类型
        SpotManager.getInstance(context).setImageType(1);
	 	SpotManager.getInstance(context).setAnimationType(3);
	}

	@Override
	public void initData() {
		// Each tab gets a custom view, so onPageSelected can recolour its title. This relies on
		// tabLayout having been set up with the pager in initView.
		for(int i=0;i<tabLayout.getTabCount();i++){
			TabLayout.Tab tab=tabLayout.getTabAt(i);
			tab.setCustomView(getTabView(i));
		}
		// Only the list fragment that matches styleTaye is created and the other stays null. Every
		// later access must choose by styleTaye in the same way.
		if(styleTaye==0){
			courseListFragment=new CourseIjkListFragment(context, bookid);
		}else{
			languageListFragment=new LanguageIjkListFragment(context, bookid);
		}
		detailFragment=new LanguageSonDetailFragment(context, fb);
		// Position -5 makes setVideoPath skip both the ad and the play record.
		if(action==PUSH_ACTION){
			/** 推送传递的 **/
			setVideoPath(filePath,-5,bookName);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(action==PUSH_ACTION){
			/** 推送传递的 **/
			setVideoPath("",-1,"");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }else if(action!=K12_COLLECTION_ACTION && action!=OPEN_COLLECTION_ACTION){
		    if(app.getIsLogin()){
		    	// getAllStock and getData are separate requests. setCollectionStyle runs when
		    	// getData finishes, and it can only mark the course as a favourite if getAllStock
		    	// has stored alltSockBean by then.
		    	getAllStock();
		    }
		    playRecordBeanList=DbManage.getInstance().getListPlayRecordBean();
		    listDownDetailBean=DbManage.getInstance().getlistDetailBeanBykmid(bookid);
		    if(listDownDetailBean!=null && listDownDetailBean.size()>0){
	            isKMDown=true;
	        }else{
	            isKMDown=false;
	        }
		    getData();
	    } else{
	    	// Off Wi-Fi with the app's play switch off, the user is asked first. Otherwise
	    	// filePath plays with position -1, which uses the full-screen ad layout when ads are
	    	// on and saves no play record.
	    	if(!NetWorkUtil.isWifi(context) && !app.isPlayOnoff()){
		    	show3GNet(filePath, -1, bookName);
			} else {
				setVideoPath(filePath,-1,bookName);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
	    	
	    }
	}
	
	@Override
	public void addListener() {
		// The overlay acts only while it is visible and initVideoPath is set. With no network it
		// shows an error toast. Off Wi-Fi with the play switch off, it goes through show3GNet with
		// position 0.
		ivplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ivplay.getVisibility()!=View.GONE && !"".equals(initVideoPath)){
					if (!NetWorkUtil.isNetWork(context)) {
	                    ToastUtil.showToast("抱歉，网络异常...");
	                }else{
	            		if(!NetWorkUtil.isWifi(context) && !app.isPlayOnoff()){
	        				show3GNet(initVideoPath, 0, "");
	        			} else {
	        			    ivplay.setVisibility(View.GONE);
	        			    // Position 0 stores episode 0 in the play history and, when ads are
	        			    // on, uses the native ad layout.
	        			    setVideoPath(initVideoPath,0);
	        			}
	                }
				}
			}
		});
		ibBack.setOnClickListener(this);
		ibCollection.setOnClickListener(this);
		ibShare.setOnClickListener(this);
		ibDown.setOnClickListener(this);
		// On a page change, the selected tab title turns green and every other title turns grey.
		// The titles are the custom views from getTabView.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				for(int i=0;i<tabLayout.getTabCount();i++){
					TabLayout.Tab tab=tabLayout.getTabAt(i);
					TextView mTvTitle = (TextView) tab.getCustomView().findViewById(R.id.textView);
					if(i==position){
						mTvTitle.setTextColor(ColorUtil.getColor(context,R.color.main_green_color));
					}else {
						mTvTitle.setTextColor(ColorUtil.getColor(context,R.color.text_6gray_color));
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
	}
	
	/** 5秒钟 **/
	int time=5;
	boolean isRun=false;
	/**
	 * Asks the ad manager for a native ad view. If one comes back, it fills the full-screen layout
	 * (isFill true) or the native layout with the ad, a close button and a countdown label, then
	 * starts the one-second timer. The video itself starts later, either from the timer or from
	 * onShowFailed.
	 */
	private void playAD(final boolean isFill){
		this.isFill=isFill;
    	View nativeSpotView = SpotManager.getInstance(context).getNativeSpot(context,new SpotListener() {

			@Override
			public void onShowSuccess() {
				LogUtil.e("原生插屏展示成功");
			}

			@Override
			public void onShowFailed(int errorCode) {
				// A failed ad first releases the player. Codes 1 to 4 (no ad, not ready, shown too
				// often, hidden view, as the logs say) then start the saved video at once. Code 0
				// and unknown codes leave the player released.
				videoItemView.release();
				switch (errorCode) {
				case 0:
					LogUtil.e("网络异常");
					break;
				case 1:
					LogUtil.e("暂无原生插屏广告");
					videoItemView.start(playPathUrl, playTitle);
					break;

				case 2:
					LogUtil.e("原生插屏资源还没准备好");
					videoItemView.start(playPathUrl, playTitle);
					break;
				case 3:
					LogUtil.e("原生插屏展示间隔限制，请勿频繁展示");
					videoItemView.start(playPathUrl, playTitle);
					break;
				case 4:
					LogUtil.e("控件处在不可见状态");
					videoItemView.start(playPathUrl, playTitle);
					break;
				default:
					break;
				}
			}

			@Override
			public void onSpotClosed() {
				LogUtil.e("原生插屏被关闭");
			}

			@Override
			public void onSpotClicked(boolean isWebPage) {
				LogUtil.e("原生插屏被点击");
			}
		});
    	// When no ad view comes back, this method shows nothing and starts no timer.
    	if(nativeSpotView != null){
    		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    		/** 关闭广告按钮  **/
    		if(closeAdTv == null){
    			closeAdTv  = new TextView(context);
    			closeAdTv.setGravity(Gravity.CENTER);
    			closeAdTv.setText("关闭");
    			closeAdTv.setTextSize(12);
    			closeAdTv.setTextColor(getResources().getColor(R.color.white));
    			closeAdTv.setBackgroundResource(R.drawable.button_time);
    		}
    		int ad_close_w = getResources().getDimensionPixelOffset(R.dimen.ad_close_w);
    		int ad_close_right = getResources().getDimensionPixelOffset(R.dimen.ad_close_right);
    		int ad_close_height = getResources().getDimensionPixelOffset(R.dimen.ad_close_height);
    		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ad_close_w, ad_close_height);
    		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		// Both labels align to the parent's right edge, 20 pixels from the top. Their right
    		// margins come from separate dimensions.
    		closeParams.setMargins(0, 20, ad_close_right, 0);
    		
    		/** 时间  **/
    		if(timeAdTv == null){
    			timeAdTv = new TextView(context);
    			timeAdTv.setGravity(Gravity.CENTER);
    			timeAdTv.setText("5秒后自动关闭");
    			timeAdTv.setTextSize(12);
    			timeAdTv.setTextColor(getResources().getColor(R.color.white));
    			timeAdTv.setBackgroundResource(R.drawable.button_time);
    		}
    		int ad_time_w = getResources().getDimensionPixelOffset(R.dimen.ad_time_w);
    		int ad_time_right = getResources().getDimensionPixelOffset(R.dimen.ad_time_right);
    		RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(ad_time_w, ad_close_height);
    		timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		timeParams.setMargins(0, 20, ad_time_right, 0);
    		RelativeLayout adLayout;
    		if(isFill){
    			adLayout  = mFullAdLayout;
    		}else{
    			adLayout  = mNativeAdLayout;
    		}
    		if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout.addView(nativeSpotView, layoutParams);
                adLayout.addView(closeAdTv, closeParams);
                adLayout.addView(timeAdTv, timeParams);
			    if (adLayout.getVisibility() != View.VISIBLE) {
			        adLayout.setVisibility(View.VISIBLE);
			    }
			}
    		// Resetting time to 5 restarts the count for a new ad even when a timer is already
    		// queued. Only the posting of a second runnable is skipped.
    		time=5;
    		if(!isRun){
    			handler.postDelayed(runnable, 1000);
    			isRun=true;
    		}
    		
    		// Closing hides the ad at once and sets time to -1. The next tick then finds time
    		// below zero, resets the label and starts the video. Until that tick the player stays
    		// released.
    		closeAdTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isFill){
		    			mFullAdLayout.removeAllViews();
		    			mFullAdLayout.setVisibility(View.GONE);
		    		}else{
		    			mNativeAdLayout.removeAllViews();
		    			mNativeAdLayout.setVisibility(View.GONE);
		    		}
		    		time=-1;
					
				}
			});
    	}
	}
	/**
	 * handler and runnable form the ad countdown. Each tick shows the current value, then
	 * decrements it and releases the player. Starting from 5, the label reads 5, 4, 3, 2, 1, 0. On
	 * the sixth tick, about six seconds after playAD, time reaches -1, the ad layout is cleared
	 * and the saved video starts.
	 */
	Handler handler=new Handler();
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			LogUtil.e("youmi***********广告定时器"+time);
			try {
				timeAdTv.setText((time--)+"秒后自动关闭");
				videoItemView.release();
				if(time<0){
					isRun=false;
					time=5;
					timeAdTv.setText("5秒后自动关闭");
					if(isFill){
		    			mFullAdLayout.removeAllViews();
		    			mFullAdLayout.setVisibility(View.GONE);
		    		}else{
		    			mNativeAdLayout.removeAllViews();
		    			mNativeAdLayout.setVisibility(View.GONE);
		    		}
					videoItemView.start(playPathUrl, playTitle);
				}else{
					isRun=true;
					handler.postDelayed(this, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

   

    /**
     * Warns that the device is not on Wi-Fi and waits for a choice; back and outside touches
     * cannot dismiss the dialog. The buttons act on postion alone: -1 means filePath from modes 2
     * and 3, and any other value means initVideoPath from the play overlay.
     */
    public void show3GNet(final String pathUrl,final int postion,String title){
    	final PromptDialog defaultDialog = new PromptDialog(context);
        defaultDialog.setTitleOfDes(getResources().getString(R.string.tips_not_wifi), "继续播放");
        defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Continue: with -1, filePath plays in landscape with position -1. Otherwise the
            	// overlay is hidden and initVideoPath plays as episode 0.
            	if (postion==-1) {
            	    setVideoPath(filePath,-1,bookName);
            	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else{
	            	ivplay.setVisibility(View.GONE);
	            	setVideoPath(initVideoPath,0);
				}
            	defaultDialog.dismiss();
            }
        });
        defaultDialog.tv_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	defaultDialog.dismiss();
            	// Declining with -1 closes the activity. For other positions the page stays as it
            	// is.
            	if (postion==-1) {
            	    finish();
				}
            }
        });
        defaultDialog.setCancelable(false);
        defaultDialog.setCanceledOnTouchOutside(false);
        defaultDialog.show();
    }
	@Override
	protected void onPause() {
		super.onPause();
		SpotManager.getInstance(context).onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen pauses a playing video, and onResume does not restart it.
		if(videoItemView.isPlay()){
			videoItemView.pause();
		}
		SpotManager.getInstance(context).onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
        // Recreates the player only when the field is null. The new instance joins a container
        // only when setVideoPath runs.
        if(videoItemView == null){
        	videoItemView = new VideoPlayView(this);
        }
		// Dismisses gesture dialogs that may still be showing if the activity was left in the
		// middle of a swipe.
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}
		if(mVolumeDialog!=null){
			mVolumeDialog.dismiss();
		}
	}
	//获取课程列表
		private void getData() {
			// Requests the book's chapter list by book_id and passes the JSON to the builder that
			// matches styleTaye. A non-zero code returns early and leaves the favourite star
			// untouched. A JSON parse error still falls through to setCollectionStyle.
			new MyAsyncTask<Void, Void, String>(context, false) {
				@Override
				public String before(Void... params) throws Exception {
					Map<String, String> map = new HashMap<>();
					/** 课程列表 **/
					map.put("book_id", bookid);
					return RemoteImpl.getInstance().getLanguagesListInfoData(app, map);
				}

				@Override
				public void after(String jsonStr) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(jsonStr);
						int code = jsonObject.getInt("code");
						if (code != 0) {
							return;
						}
						if (styleTaye == 1) {
							setLanguageFragmentData(jsonStr);
						} else if (styleTaye == 0) {
							setCourseFragmentData(jsonStr);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setCollectionStyle();
				}

				@Override
				public void exception() {

				}
			}.execute();
		}

		/**
		 * The language fragment picks the current lesson itself from the chapters and
		 * playPosition, and its bookItem then supplies the record name and id. book_detail feeds
		 * the details page and the share description. The download chooser gets only the language
		 * list.
		 */
		private void setLanguageFragmentData(String jsonStr) {

			Gson gson = new Gson();
			LanguagesListDetailBean listDetailBean = gson.fromJson(jsonStr, LanguagesListDetailBean.class);
			LanguagesListDetailBean.BaseData baseData = listDetailBean.data;
			LogUtil.e("jsonStr*****************" + jsonStr);
			languagesList = baseData.chapter_list;
			if (languagesList != null && languagesList.size() > 0) {
				languageListFragment.setChapterList(languagesList, listDownDetailBean, playPosition);
				// playPosition indexes the lessons of all chapters in turn, as the play record keeps it.
				recordCourseName = languageListFragment.bookItem.course_name;
				recordCourseId = languageListFragment.bookItem.course_id;
			}
			detailFragment.setDetailData(baseData.book_detail);
			/** 简介 **/
			bookDetail = baseData.book_detail.book_desc;
			choiceDownAdapter.initData(null, languagesList);
		
		}
		/**
		 * Course chapters form a flat list, so playPosition picks the lesson directly. With
		 * playPosition 2, the third item's name and id become the record values before the
		 * fragment receives the list. The download chooser gets only the course list.
		 */
		private void setCourseFragmentData(String jsonStr) {
			Gson gson = new Gson();
			CourseListDetailBean listDetailBean = gson.fromJson(jsonStr, CourseListDetailBean.class);
			CourseListDetailBean.BaseData baseData = listDetailBean.data;
			chapterList = baseData.chapter_list;
			if (chapterList != null && chapterList.size() > 0) {
				LangSonListItem langSonListItem = chapterList.get(playPosition);
				recordCourseName = langSonListItem.course_name;
				recordCourseId = langSonListItem.course_id;
				courseListFragment.setChapterList(chapterList, listDownDetailBean, playPosition);
			}
			detailFragment.setDetailData(baseData.book_detail);
			bookDetail = baseData.book_detail.book_desc;

			choiceDownAdapter.initData(chapterList, null);
		
		}
		/**
		 * 获取所有收藏数据
		 */
		public void getAllStock() {
			// Loads the favourites into alltSockBean, which then serves as a local cache.
			// setCollectionStyle reads it, and the add and delete methods keep it up to date. On a
			// non-zero code or bad JSON it keeps its previous value.
			new MyAsyncTask<Void, Void, String>(IjkPlayActivity.this, false) {
				@Override
				public String before(Void... params) throws Exception {
					return RemoteImpl.getInstance().getAllStock(app, null);
				}

				@Override
				public void after(String jsonStr) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(jsonStr);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							Gson gson = new Gson();
							String dataStr = jsonObject.getString("data");
							alltSockBean = gson.fromJson(dataStr, AlltSockBean.class);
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
		/**
		 * Finds the current course in the cached favourites of its kind, then sets
		 * collectionStyle, stockId and the star image. Ids are compared as text: a course_id of
		 * "123" matches a StockBean course_id of 123. Without a cache, the course counts as not a
		 * favourite.
		 */
		public void setCollectionStyle() {
			if (alltSockBean != null) {
				List<StockBean> stockBeanList;
				// With no current lesson in the list fragment there is nothing to match, so a
				// failure toast shows and the star stays unchanged.
				if((styleTaye == 0 ? courseListFragment.bookItem : languageListFragment.bookItem)==null){
					ToastUtil.showToast("收藏失败");
					return ;
				}
				String courseId;
				if (styleTaye == 0) {
					courseId=courseListFragment.bookItem.course_id;
				    stockBeanList = alltSockBean.k12;
				} else {
					courseId=languageListFragment.bookItem.course_id;
				    stockBeanList = alltSockBean.dd;
				}
				// Resetting before the search means a course missing from the list is not left
				// marked by an earlier match. stockId may keep an old value, but it is only read
				// when collectionStyle is 1.
				collectionStyle=0;
				for (StockBean stockBean : stockBeanList) {
					if(courseId.equals(""+stockBean.course_id)){
						collectionStyle = 1;
						stockId = stockBean.stock_id;
						break;
					}
				}
			} else{
				collectionStyle=0;
			}
			if (collectionStyle==0) {
				ibCollection.setImageResource(R.drawable.button_language_collection);
			} else if(1==collectionStyle){
			    ibCollection.setImageResource(R.mipmap.icon_xq_sc_h);
			}
		}

	@Override
	public void onClick(View v) {
		// Handles clicks from the four header buttons that addListener registers on this activity.
		int id=v.getId();
		switch(id){
		case R.id.iv_languageinfo_back:
			finish();
			break;
		case R.id.iv_languageinfo_share:
			// Sharing sends the current lesson's name and id, the book description and picture,
			// and a video type of "k12" or "foreign" chosen by styleTaye. Request code 0 is not
			// checked when the result comes back.
			String bookName;
			if(styleTaye==0){
				//课程
				bookName = courseListFragment.bookItem.course_name;
				// videoId is kept in a field because shareBack reads it after the share activity
				// returns.
				videoId = courseListFragment.bookItem.course_id;
			} else{
				//语言
				bookName = languageListFragment.bookItem.course_name;
				videoId = languageListFragment.bookItem.course_id;
			}
			Intent intent = new Intent(context, MyShareActivity.class);
			intent.putExtra("bookItem", bookName);
			intent.putExtra("bookDetail", bookDetail);
			intent.putExtra("bookPic", bookPic);
			intent.putExtra("id",videoId);
			intent.putExtra("videoType",(styleTaye==0?"k12":"foreign"));
			intent.putExtra("shareUrl", "http://m.example/share/video?");
			intent.putExtra("shareType", 0);
			startActivityForResult(intent, 0);
			break;
		// The star toggles on collectionStyle. 0 adds the list fragment's courseId as a favourite
		// of the matching type; 1 deletes the entry that stockId names.
		case R.id.iv_languageinfo_collection:
			if(styleTaye==0){
				if(collectionStyle==0){
				    addCollectionData(courseListFragment.courseId, CollectionAdapter.COLLECTION_K12);
				}else if (1==collectionStyle){
					deleteCollectionData(stockId);
				}
			}else{
				if(collectionStyle==0){
				    addCollectionData(languageListFragment.courseId, CollectionAdapter.COLLECTION_LANGUAGE);
				}else if (1==collectionStyle){
					deleteCollectionData(stockId);
				}
			}
			break;
		// Opens the download chooser; the back key closes it again in onKeyDown.
		case R.id.iv_languageinfo_download:
			choiceDownAdapter.showDownLayout();
			break;
		}	
	}
	
	/**
	 * A signed-out user is sent to the login screen with type 1, and nothing is added. On success
	 * the new stock_id is kept, and a StockBean is appended to the cached list for styleTaye
	 * (creating the cache or list if needed), so setCollectionStyle sees it without reloading. id
	 * must parse as an int.
	 */
	private void addCollectionData(final String id, final int type) {
		if (!app.getIsLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else {
        	new MyAsyncTask<Void, Void, String>(context, false) {
                @Override
                public String before(Void... params) throws Exception {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", id);
                    map.put("type", "" + type);
                    return RemoteImpl.getInstance().addCollectionData(app, map);
                }  
                @Override
                public void after(String jsonStr) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(jsonStr);
                        int code = jsonObject.getInt("code");
                        // A non-zero code leaves both the state and the star unchanged.
                        if (code == 0) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            stockId = jsonData.getInt("stock_id");
                            if(alltSockBean==null){
                                alltSockBean=new AlltSockBean();
                            }
                            StockBean stockBean=new StockBean();
                            stockBean.course_id=Integer.parseInt(id);
                            stockBean.stock_id=stockId;
                            if(styleTaye==0){
                                List<StockBean> k12=alltSockBean.k12;
                                if(k12!=null){
                                    k12.add(stockBean);
                                }else {
                                    k12=new ArrayList<>();
                                    k12.add(stockBean);
                                    alltSockBean.k12=k12;
                                }
                            }else{
                                List<StockBean> languageList=alltSockBean.dd;
                                if(languageList!=null){
                                    languageList.add(stockBean);
                                }else {
                                    languageList=new ArrayList<>();
                                    languageList.add(stockBean);
                                    alltSockBean.dd=languageList;
                                }
                            }
                            
                            ibCollection.setImageResource(R.mipmap.icon_xq_sc_h);
                            collectionStyle=1;
                            ToastUtil.showToast("收藏成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast("收藏失败");
                    }
                }

                @Override
                public void exception() {
                	ToastUtil.showToast("收藏失败");
                }
            }.execute();
        }
	}
	/**
	 * Deletes the favourite by stock_id, then removes the matching StockBean from the cached list.
	 * The star and collectionStyle flip back only when that cached list exists, so a success with
	 * no cache changes nothing on screen.
	 */
	private void deleteCollectionData(final int stockId){
		
		
		new MyAsyncTask<Void, Void, String>(context, false) {
            @Override
            public String before(Void... params) throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("stock_id", stockId + "");
                return RemoteImpl.getInstance().deleteCollectionData(app, map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        if(alltSockBean!=null){
                            List<StockBean> stockBeanList;
                            if (styleTaye == 0) {
                                stockBeanList = alltSockBean.k12;
                            } else {
                                stockBeanList = alltSockBean.dd;  
                            }
                            if(stockBeanList!=null){
                                for (StockBean stockBean : stockBeanList) {
                                    if(stockBean.stock_id==stockId){
                                        // Breaking right after remove means the for-each loop
                                        // never uses its iterator after the list has changed.
                                        stockBeanList.remove(stockBean);
                                        break;
                                    }
                                }
                                ibCollection.setImageResource(R.mipmap.icon_xq_sc);
                                collectionStyle=0;
                                ToastUtil.showToast("取消收藏成功");
                            }
                        }
                    } else {
                        ToastUtil.showToast("取消收藏失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("取消收藏失败");
                }
            }

            @Override
            public void exception() {
            	ToastUtil.showToast("取消收藏失败");
            }
        }.execute();
	}

	/**
	 * Builds a tab's custom view: position 0 is the lesson list, and position 1 is the
	 * introduction, drawn grey. Tab 0 keeps the layout's default colour until onPageSelected
	 * recolours the tabs.
	 */
	public View getTabView(int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
		TextView mTvTitle = (TextView) view.findViewById(R.id.textView);
		if (position == 0) {
			mTvTitle.setText("课程列表");
		} else if (position == 1) {
			mTvTitle.setText("课程介绍");
			mTvTitle.setTextColor(ColorUtil.getColor(IjkPlayActivity.this,R.color.text_6gray_color));
		}
		return view;
	}
	/**
	 * Plays pathUrl with an empty title.
	 */
	public void setVideoPath(String pathUrl,int postion) {
		setVideoPath(pathUrl, postion, "");
	}
	/**
	 * Resets the player, puts it into the embedded container and stores pathUrl and title for a
	 * deferred start. postion picks the path. -5 plays at once and saves no record. -1 shows the
	 * ad in the full-screen layout when isShowAd is on, and saves no record. 0 or more shows the
	 * ad in the native layout and saves a play record with that episode number, if the list
	 * fragment has a current lesson.
	 */
	public void setVideoPath(String pathUrl,int postion,String title) {
		videoItemView.stop();
		videoItemView.release();
		videoItemView.setShowContoller(true);
		videoItemView.showView();
		ivplay.setVisibility(View.GONE);
		// Clears the embedded container before adding the player, since addView fails for a view
		// that already has a parent.
		videoLayout.removeAllViews();
		videoItemView.showView();
		videoLayout.addView(videoItemView);
		playPathUrl = pathUrl;
		playTitle = title;
		if(-5 == postion || !isShowAd){
			videoItemView.start(playPathUrl, playTitle);
		} else {
			if(-1 == postion){
				playAD(true);
			}else{
				playAD(false);
			}
		}
		 LangSonListItem bookItem;
		// The list fragment that matches styleTaye supplies the lesson being recorded. Its
		// bookItem can be null before the list loads.
		if(styleTaye==0){
			bookItem = courseListFragment.bookItem;
		} else{
			bookItem = languageListFragment.bookItem;
		}
		
		if(bookItem!=null && -1<postion){
			setPlayRecordDb(bookItem,postion);
		}
	}
	
	
	/**
	 * Saves a play record built from the lesson's id and name, the book's picture, id, name and
	 * grade, the episode number postion and styleTaye. It also appends the record to the in-memory
	 * list, so hasPlayRecord finds it.
	 */
	private void setPlayRecordDb(LangSonListItem bookItem,int postion){
		// hasPlayRecord is true when the course id is already in playRecordBeanList, so each course is
		// saved at most once per loaded list.
		if(!context.hasPlayRecord(bookItem.course_id)){
		    DbManage dbManage=DbManage.getInstance();
		    PlayRecordBean playRecordBean=new PlayRecordBean();
		    playRecordBean.setCourseId(""+bookItem.course_id);
		    playRecordBean.setKmName(bookItem.course_name);
		    playRecordBean.setPic(context.bookPic);
		    playRecordBean.setBookid(context.bookid);
		    playRecordBean.setBookName(context.bookName);
		    playRecordBean.setGradeName(context.gradeName);
		    playRecordBean.setEpisodes(postion);
		    playRecordBean.setPlayTime("10:10");
		    playRecordBean.setStyleTaye(context.styleTaye);
		    if(playRecordBeanList!=null){
		        playRecordBeanList.add(playRecordBean);
		    }
		    dbManage.save(playRecordBean);
		}
		
	}
	
	 /**
	  * Creates the player, finds both video containers and records the screen size for the gesture
	  * math. The embedded container gets a 16:9 height from the display width: a 1080-pixel width
	  * gives 1080 * 9 / 16 = 607 after integer division.
	  */
	 private void initPlayView(){
	    	videoItemView = new VideoPlayView(this);
	    	mLayoutManager = new LinearLayoutManager(this);
	    	fullScreen = (RelativeLayout) view.findViewById(R.id.full_screen);
	    	videoLayout = (FrameLayout) view.findViewById(R.id.video_myview);
	        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
	        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
	        initActions();
	        // The two containers get separate listener instances, but all gesture state lives in
	        // activity fields, so both behave alike.
	        videoLayout.setOnTouchListener(new MyTouchListener());
	        fullScreen.setOnTouchListener(new MyTouchListener());
	        int videoWidth = getWindowManager().getDefaultDisplay().getWidth();
	        int videoHeight = videoWidth * 9 / 16;
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
	        videoLayout.setLayoutParams(layoutParams);
	    	
	    }
	 
	 /**
	     * 播放完成的监听
	     */
	    private void initActions() {
	    	// When a video ends, modes 2, 3 and 4 close the activity. Otherwise a new thread
	    	// releases the player and empties its container through the application's handler,
	    	// which also shows any showview child of the container's parent. Message 3 to mHandler
	    	// then brings back the poster and the play button.
	    	videoItemView.setCompletionListener(new VideoPlayView.CompletionListener() {
				@Override
				public void completion(IMediaPlayer mp) {
					new Thread(){
						@Override
						public void run() {
							if(action==PUSH_ACTION || action == K12_COLLECTION_ACTION || action == OPEN_COLLECTION_ACTION || action == FILEPATH_ACTION){
								finish();
							}else{
								videoItemView.release();
								//在播放器播放完后销毁自己
								final ViewGroup frameLayout = (ViewGroup)videoItemView.getParent();
								if(frameLayout!=null&&frameLayout.getChildCount()>0) {
									ZnxhBaseApplication.getMyHanlder().post(new Runnable() {
										@Override
										public void run() {
											frameLayout.removeAllViews();
											View itemView = (View) frameLayout.getParent();
											if(itemView!=null){
												View layout = itemView.findViewById(R.id.showview);
												if(layout!=null){
													layout.setVisibility(View.VISIBLE);
												}
											}
										}
									});
								}
							
								mHandler.sendEmptyMessage(3);
							}
							
						}
					}.start();
					
					
				}
			});
	        
	    }
	    /**
	     * Built without a looper argument, it runs messages on the main thread where the activity
	     * is constructed. Message 1 shows the controller, and 2 reveals the full-screen ad layout.
	     * Message 3 restores the poster background and the play button, but only while the
	     * embedded container is visible.
	     */
	    Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case 1:
	                    videoItemView.setContorllerVisiable();
	                    break;

	                case 2:
						mFullAdLayout.setVisibility(View.VISIBLE);
	                    break;
	                case 3:
	                    if(videoLayout.getVisibility()==View.VISIBLE){
	                        videoLayout.setBackgroundResource(R.drawable.video_icon);
	                        ivplay.setVisibility(View.VISIBLE);
	                    }
	                    
	                    break;
	            }
	        }
	    };
	    /**监听屏幕旋转 传送方向**/
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        // On rotation the player moves between containers. Portrait puts it back in the
	        // embedded container and shows the list pages, except in modes 2, 3 and 4, which stay
	        // full screen. Any other orientation moves it into fullScreen, hides the list and the
	        // embedded container, and applies immersive flags that hide the status and navigation
	        // bars. Nothing happens while the player has no parent.
	        super.onConfigurationChanged(newConfig);
	        ViewGroup viewGroup = (ViewGroup) videoItemView.getParent();
        if (viewGroup != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            	if(action==PUSH_ACTION || action == K12_COLLECTION_ACTION || action == OPEN_COLLECTION_ACTION || action == FILEPATH_ACTION){
	        		return ;
            	}
            	viewGroup.removeAllViews();
                mFullAdLayout.setVisibility(View.GONE);
                fullScreen.setVisibility(View.GONE);
                fullScreen.removeAllViews();
                
                videoLayout.addView(videoItemView);
                videoLayout.setVisibility(View.VISIBLE);
                layoutLanguageinfoListinfo.setVisibility(View.VISIBLE);
                // Portrait keeps only the layout flags and drops the hide flags, so the system
                // bars show again.
                int mShowFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                fullScreen.setSystemUiVisibility(mShowFlags);
                LogUtil.e("youmi***********竖屏");
            } else {
                viewGroup.removeAllViews();
                layoutLanguageinfoListinfo.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                fullScreen.addView(videoItemView);
                fullScreen.setVisibility(View.VISIBLE);
                int mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
                fullScreen.setSystemUiVisibility(mHideFlags);
                LogUtil.e("youmi***********横屏");
            }
            videoItemView.setShowContoller(true);
        }
	    }
	    /**
	     * Turns a swipe on the video into a seek or a volume change. The first move past
	     * mThreshold on either axis locks the mode until the next touch down. Horizontal wins
	     * whenever it reaches 80, so dx 90 with dy 120 seeks, and dx 30 with dy 100 changes the
	     * volume. Returning true consumes every touch on the containers.
	     */
	    private class MyTouchListener implements View.OnTouchListener {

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
	                        if (absDeltaX > mThreshold || absDeltaY > mThreshold) {
	                            if (absDeltaX >= mThreshold) {
	                                mChangePosition = true;
	                                // The seek counts from the playback position at the moment the
	                                // mode locks.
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
	                        // The sign is flipped because an upward swipe gives a negative deltaY,
	                        // and upward should raise the volume.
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
	                    // The seek is applied only on release, and the controller's seek bar is
	                    // set to the matching percentage. A duration of 0 is replaced by 1 to
	                    // avoid dividing by zero.
	                    if (mChangePosition) {
	                        videoItemView.mVideoView.seekTo(mResultTimePosition);
	                        int duration = getDuration();
	                        int progress = mResultTimePosition * 100 / (duration == 0 ? 1 : duration);
	                        videoItemView.mediaController.seekBar.setProgress(progress);
	                    }
	                    break;
	                // A cancelled gesture hides the dialogs without seeking.
	                case MotionEvent.ACTION_CANCEL:
	                    if (mProgressDialog != null) {
	                        mProgressDialog.dismiss();
	                    }
	                    if (mVolumeDialog != null) {
	                        mVolumeDialog.dismiss();
	                    }
	                    break;
	            }
	            return true;
	        }

	    
	    }
	    /***
	     * 滑动改变播放进度
	     */
	    protected void showProgressDialog(float deltaX) {
	        // The dialog is built once and is neither focusable nor touchable, so touches keep
	        // reaching the video. The target is the start position plus the duration scaled by the
	        // swipe's share of the screen width, clamped to 0..duration. For example, with
	        // duration 600000 on a 1080-pixel screen, a 540-pixel swipe from 100000 gives 400000,
	        // shown as 66 percent.
	        if (mProgressDialog == null) {
	            View localView = LayoutInflater.from(this).inflate(R.layout.uu_progress_dialog, null);
	            mDialogProgressBar = (ProgressBar) localView.findViewById(R.id.duration_progressbar);
	            mDialogCurrentTime = (TextView) localView.findViewById(R.id.tv_current);
	            mDialogTotalTime = (TextView) localView.findViewById(R.id.tv_duration);
	            mDialogIcon = (ImageView) localView.findViewById(R.id.duration_image_tip);
	            mProgressDialog = new Dialog(this, R.style.uu_style_dialog_progress);
	            mProgressDialog.setContentView(localView);
	            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	            mProgressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	            WindowManager.LayoutParams localLayoutParams = mProgressDialog.getWindow().getAttributes();
	            localLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	            localLayoutParams.y = getResources().getDimensionPixelOffset(R.dimen.uu_progress_dialog_margin_top);
	            mProgressDialog.getWindow().setAttributes(localLayoutParams);
	        }
	        if (!mProgressDialog.isShowing()) {
	            mProgressDialog.show();
	        }

	        int totalTime = getDuration();
	        mResultTimePosition = (int) (mDownPosition + (totalTime * deltaX) / mScreenWidth);
	        if (mResultTimePosition > totalTime) mResultTimePosition = totalTime;
	        if (mResultTimePosition < 0) mResultTimePosition = 0;
	        mDialogCurrentTime.setText(TimeUtils.stringForTime(mResultTimePosition));
	        mDialogTotalTime.setText(" / "+TimeUtils.stringForTime(totalTime));
	        mDialogProgressBar.setProgress(mResultTimePosition * 100 / (totalTime == 0 ? 1 : totalTime));
	        // A swipe to the right shows the forward icon; a swipe to the left, or no movement,
	        // shows the backward icon.
	        if (deltaX > 0) {
	            mDialogIcon.setBackgroundResource(R.drawable.uu_forward_icon);
	        } else {
	            mDialogIcon.setBackgroundResource(R.drawable.uu_backward_icon);
	        }
	    }
	    /**
	     * 触屏滑动改变音量
	     *
	     * @param deltaY
	     */
	    protected void showVolumDialog(float deltaY) {
	        // The volume changes by the stream maximum times three times deltaY over the screen
	        // height, counted from the level when the mode locked. With a maximum of 15 and a
	        // height of 1920, a 640-pixel upward swipe adds 15 * 640 * 3 / 1920 = 15 steps. The
	        // bar shows the same change in percent without clamping here: from level 5 it reads 5
	        // * 100 / 15 + 100 = 133.
	        if (mVolumeDialog == null) {
	            View localView = LayoutInflater.from(this).inflate(R.layout.uu_volume_dialog, null);
	            mDialogVolumeProgressBar = (ProgressBar) localView.findViewById(R.id.volume_progressbar);
	            mVolumeDialog = new Dialog(this, R.style.uu_style_dialog_progress);
	            mVolumeDialog.setContentView(localView);
	            mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	            mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	            mVolumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	            mVolumeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	            WindowManager.LayoutParams localLayoutParams = mVolumeDialog.getWindow().getAttributes();
	            localLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	            localLayoutParams.x = getResources().getDimensionPixelOffset(R.dimen.uu_volume_dialog_margin_left);
	            mVolumeDialog.getWindow().setAttributes(localLayoutParams);
	        }
	        if (!mVolumeDialog.isShowing()) {
	            mVolumeDialog.show();
	        }
	        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        int deltaV = (int) (max * deltaY * 3 / mScreenHeight);
	        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mDownVolume + deltaV, 0);
	        int transformatVolume = (int) (mDownVolume * 100 / max + deltaY * 3 * 100 / mScreenHeight);
	        mDialogVolumeProgressBar.setProgress(transformatVolume);
	    }

	    /**
	     * Returns 0 unless the video is playing, and also when the player throws
	     * IllegalStateException.
	     */
	    protected int getCurrentPositionWhenPlaying() {
	        int position = 0;
	        if (videoItemView.mVideoView.isPlaying()) {
	            try {
	                position = videoItemView.mVideoView.getCurrentPosition();
	            } catch (IllegalStateException e) {
	                e.printStackTrace();
	            }
	        }
	        return position;
	    }
	    /**
	     * Returns 0 when the player throws IllegalStateException. Callers divide by 1 in that
	     * case.
	     */
	    public int getDuration(){
	    	int duration=0;
	    	try {
			    duration=videoItemView.mVideoView.getDuration();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
	    	return duration;
	    }
	    /**
	     * Stops and releases the player and notifies the ad manager when the activity is
	     * destroyed.
	     */
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        videoItemView.stop();
	        videoItemView.release();
	        SpotManager.getInstance(context).onDestroy();
	    }
	    
	    /**
	     * A null or empty id, or a missing or empty list, counts as not recorded. Otherwise ids
	     * are compared as strings.
	     */
	    public boolean hasPlayRecord(String courseId){
	        boolean hasPlayRecord=false;
	        if(courseId != null && !"".equals(courseId) && playRecordBeanList!=null && playRecordBeanList.size()>0){
	            for (PlayRecordBean playRecordBean : playRecordBeanList) {
	                if(courseId.equals(playRecordBean.getCourseId())){
	                    hasPlayRecord=true;
	                    break;
	                }
	            }
	        }
	        return hasPlayRecord;
	    }
	    /**
	     * In modes 2, 3 and 4, back uses the default handling. Elsewhere back first closes an open
	     * download chooser. While fullScreen is visible it returns false without the default
	     * handling, leaving onKeyUp to exit full screen.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean rlt = false;
			if(keyCode==KeyEvent.KEYCODE_BACK){
				if(action == PUSH_ACTION || action == K12_COLLECTION_ACTION || action == OPEN_COLLECTION_ACTION || action == FILEPATH_ACTION){
					rlt = super.onKeyDown(keyCode, event);
					return rlt;
				}
				if(fullScreen == null){
					rlt = super.onKeyDown( keyCode, event );
				} else if(choiceDownAdapter.downLayout.getVisibility() == View.VISIBLE){
					choiceDownAdapter.closeDownLayout();
				}else if (fullScreen.getVisibility() != View.VISIBLE) {
					rlt = super.onKeyDown(keyCode, event);
				}
			} else{
				 rlt = super.onKeyDown(keyCode, event);
			}
		    return rlt;
	    }
	    /**
	     * In landscape, back closes the activity in modes 2, 3 and 4. Otherwise it requests
	     * portrait, which onConfigurationChanged turns into the embedded layout. Returning true
	     * stops the event here. Other keys, and back in portrait, get the default handling.
	     */
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	        boolean rlt = true;
			if (keyCode == KeyEvent.KEYCODE_BACK && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if(action == PUSH_ACTION || action == PUSH_ACTION || action == OPEN_COLLECTION_ACTION || action == K12_COLLECTION_ACTION){
					finish();
				} else{
				     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				
			}
			else{
				rlt = super.onKeyUp(keyCode, event);
			}
			return rlt;
	   }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share screen reports success with result code 200. Only then is the share reward
		// requested, using the videoId set when sharing started.
		if (200 == resultCode) {
			shareBack();
		}
	}

	/**
	 * 返回分享积分
	 */
	private void shareBack(){
		// Reports the share for a reward. video_id is the lesson shared, and video_type is "0" for
		// styleTaye 0 and "1" otherwise. The server's msg is shown whatever the code. On code 0,
		// the returned coin amount is added to the app's coin count.
		new MyAsyncTask<Void, Void, String>(this, false) {

			@Override
			public String before(Void... params) throws Exception {
				String videoType = styleTaye == 0 ? "k12" : "foreign";
				String vType = "0";
				if ("k12".equals(videoType)) {
					vType = "0";
				} else if ("foreign".equals(videoType)) {
					vType = "1";
				} else if ("nddk".equals(videoType)) {
					vType = "2";
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("video_id", videoId);
				map.put("video_type", vType);
				map.put("task_id", "4");
				return RemoteImpl.getInstance().setShareBack(app, map);
			};

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int code = jsonObject.getInt("code");
					String msg = jsonObject.getString("msg");
					ToastUtil.showToast(msg);
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						int coin = data.getInt("coin");
						int coinNum = app.getCoinNum();
						app.setCoinNum(coinNum + coin);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			@Override
			public void exception() {
			}
		}.execute();
	}
	

    /**
     * 自定义Adapter 切换显示fragment
     */
    class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * There are two pages: 0 is the list fragment for styleTaye, and 1 is the detail fragment.
         * Titles come from the tabs' custom views, so getPageTitle returns null.
         */
        final int PAGE_COUNT = 2;
        private Activity context;

        public SimpleFragmentPagerAdapter(FragmentManager fm, Activity context) {
            super(fm);
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns fields that initData fills in. If the pager asks before initData runs, it
            // gets null.
            return position == 0 ? (styleTaye==0? courseListFragment:languageListFragment) : detailFragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
