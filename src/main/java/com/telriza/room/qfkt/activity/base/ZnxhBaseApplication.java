/*
 * Holds process-wide state for the app. onCreate stores a static context and handler, configures
 * the image loader and a FinalBitmap instance, and records the screen size. Session and profile
 * values are cached in fields and backed by SharedPreferenceUtil. Most cached strings are loaded
 * from preferences while the cache is null or empty, and most string setters save only non-empty
 * values. Login state is derived from the uid, where "0" means logged out. Device details are
 * filled only by getDeviceInfo, and clearLocalData resets the session fields together with the
 * stored login.
 */
package com.telriza.room.qfkt.activity.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.bean.SystemCategoryBean;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.SharedPreferenceUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 基础Application 所有公共变量及方法的提取
 *
 */
public class ZnxhBaseApplication extends Application{
	public static String VERSION = "2.1.2";
	public static boolean IS_EXIST_SDCARD;
	public static String LOG;
	public static String AllLOG;
	public static String CACHE_DIR_SD;
	public static String CACHE_DIR_SYSTEM;
	/**
	 * Set to this application in onCreate, so it is null before that runs.
	 */
	public static Context context;
	/**应用基本信息**/
	public int versionCode = 27;
	/**设备基本信息**/
	public String deviceCode;
	private String deviceName;
	private String deviceType;
	private String channel;
	public String systemVersion;
	public String APP_ID = "YOUR_APP_ID";
	/**存储相关常量**/
	private String token;
	private boolean isIntoGuide; 
	private String uid;
	private String cateName;
	private String cateId;
	private String userName;
	private String gender;
	private String userPic;
	private String lastTime;
	private int isNew;
	private FinalBitmap fb;
	private List<SystemCategoryBean.DisplayInfo> listTitleInfo;
	private boolean isLogin = false;//是否登录
	private boolean playOnoff = false; //wifi情况下播放总开关
	private boolean downOnoff = false;// wifi情况下下载总开关
	/**
	 * Set through setHomeActivity and returned by getHomeActivity; it is null until set.
	 */
	HomeActivity homeActivity;
	/** 第三方登录相关 **/
    private String QToken;
    private String QOpenID;
    private long QexpiresIn;
    public int downloadNum = -1;//下载视频的数量
    public int mendNum = -1;//是否存在错误视频 
    /**
     * Held only in memory, because getCoinNum and setCoinNum never touch preferences. The total
     * starts at 0 in each process, TaskActivity adds exchanged coins to it, and clearLocalData
     * resets it.
     */
    public int coinNum = 0;//金币
    public static int windowWith5;
    public boolean isCoinchange = true;
    /**网络框架初始化**/
	public static  AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * Created in onCreate. Application.onCreate runs on the main thread, so work posted to this
	 * handler runs there.
	 */
	private static Handler mHandler;
	
	public int windowWith;
	public int windownHeight;
	
	/**
	 * 设置homeActivity
	 */
	public void setHomeActivity(HomeActivity mhomeActivity) {
		homeActivity = mhomeActivity;
	}
	
	/**
	 * 获得homeActivity
	 * @return
	 */
	public HomeActivity getHomeActivity() {
		return homeActivity;
	}

	/**
	 * 加载application
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The handler and static context are set first, so later steps and other classes can reach
		// them.
		mHandler = new Handler();
		context = this;
		/**图片框架初始化**/
		initImageLoader(this);
		readWindowSize();
		// FinalBitmap shows the default image while loading and limits bitmap height to 250.
		// TaskActivity obtains this instance through getFinalBitmap.
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.bg_default_image);
		fb.configBitmapMaxHeight(250);
	}
	
	public FinalBitmap getFinalBitmap() {
		return fb;
	}
	
	/**
	 * 图片框架初始化
	 */
	public static void initImageLoader(Context context) {
		// Runs loader threads at NORM_PRIORITY minus 2, which is 5 - 2 = 3. It keeps one decoded
		// size per image in memory and names disk files by an MD5 of the URI within a 50 MiB
		// cache. LIFO order starts the most recently requested image first.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}
	
	/**
	 * 获得云课堂标签列表
	 */
	public List<SystemCategoryBean.DisplayInfo> getListTitleInfo() {
		return listTitleInfo;
	}
	
	/**
	 * 设置云课堂标签列表
	 */
	public void setListTitleInfo(List<SystemCategoryBean.DisplayInfo> listTitleInfo) {
		// The tag list lives only in memory, and nothing here saves it to preferences.
		this.listTitleInfo = listTitleInfo;
	
	}
	
	/**
	 * 获取token
	 * 
	 * @return
	 */
	public String getToken() {
		// Preferences are read only while the cache is null or empty. A fixed default string is
		// used after that, so the result is never null.
		if (token == null || "".equals(token)) {
			token = SharedPreferenceUtil.getString(this.getApplicationContext(),
					"token");
		}
		if ( token == null || "".equals(token)) {
			token = "YOUR_DEFAULT_TOKEN";
		}
		return token;
	}
	
	/**
	 * 设置token
	 */
	public void setToken(String token) {
		// A null or empty token is ignored, and both the stored value and the cached value stay
		// unchanged.
		if (token != null && !"".equals(token)) {
			SharedPreferenceUtil.saveString(this.getApplicationContext(),
					"token", token);
			this.token = token;
		}
	}
	
	/**
	 * 获取引导页
	 */
	public boolean getIsIntoGuide() {
		// Preferences are read on every call, and the field only mirrors the last value read.
		isIntoGuide = SharedPreferenceUtil.getBooleanFalse(this.getApplicationContext(), "isinto");
		return isIntoGuide;
	}
	
	/**
	 * 设置引导页
	 */
	public void setIsIntoGuide(boolean boo) {
		SharedPreferenceUtil.saveBoolean(this.getApplicationContext(), "isinto", boo);
		this.isIntoGuide = boo;
	}
	
	/**
	 * 获取是否wifi播放
	 */
	public boolean isPlayOnoff() {
		// As with the guide flag, preferences are the source on each call.
		playOnoff =  SharedPreferenceUtil.getBooleanFalse(this.getApplicationContext(), "playonoff");
		return playOnoff;
	}
	
	/**
	 * 设置是否wifi播放
	 */
	public void setPlayOnoff(boolean boo) {
		SharedPreferenceUtil.saveBoolean(this.getApplicationContext(), "playonoff", boo);
		this.playOnoff = boo;
	}
	
	/**
	 * 获取是否wifi下载
	 */
	public boolean isDownOnoff() {
		downOnoff = SharedPreferenceUtil.getBooleanFalse(this.getApplicationContext(), "downonoff");
		return downOnoff;
	}
	
	/**
	 * 设置是否wifi下载
	 */
	public void setDownOnoff(boolean boo) {
		SharedPreferenceUtil.saveBoolean(this.getApplicationContext(), "downonoff", boo);
		this.downOnoff = boo;
	}
	
	/**
	 * 获取uid
	 * 
	 * @return
	 */
	public String getUid() {
		if (uid == null || "".equals(uid)) {
			uid = SharedPreferenceUtil.getString(this.getApplicationContext(),
					"uid");
		}
		if (uid == null || "".equals(uid)) {
			// A missing uid becomes "0", which getIsLogin treats as logged out.
			uid = "0";
		}
		LogUtil.e("uid********"+uid);
		return uid;
	}
	
	/**
	 * 设置uid
	 */
	public void setUid(String uid) {
		if (uid != null && !"".equals(uid)) {
			SharedPreferenceUtil.saveString(this.getApplicationContext(), "uid",uid);
			this.uid = uid;
			// getIsLogin recomputes isLogin from the uid, so this assignment is overwritten on the
			// next check.
			isLogin = true;
		}
	}
	
	/**
	 * 是否登录
	 * 
	 * @return
	 */
	public boolean getIsLogin() {
		String uid = getUid();
		// With no uid stored, getUid returns "0" and this gives false. After setUid("42"), it
		// gives true.
		if ("0".equals(uid)) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		return isLogin;
	} 
	
	
	/**
	 * 获取cateName
	 * 
	 * @return
	 */
	public String getCateName() {
		if (cateName == null || "".equals(cateName)) {
			cateName = SharedPreferenceUtil.getString(
					this.getApplicationContext(), "cateName");
		}
		if ( cateName == null || "".equals(cateName)) {
			// A missing name is returned as an empty string. getCateId and the profile getters
			// below return whatever preferences give.
			cateName = "";
		}
		return cateName;
	}

	/**
	 * 设置cateName
	 */
	public void setCateName(String cateName) {
		if (cateName != null && !"".equals(cateName)) {
			SharedPreferenceUtil.saveString(this.getApplicationContext(),
					"cateName", cateName);
			this.cateName = cateName;
		}
	}
	
	/**
	 * 获取cateId
	 * 
	 * @return
	 */
	public String getCateId() {
		if (cateId == null || "".equals(cateId)) {
			cateId = SharedPreferenceUtil.getString(
					this.getApplicationContext(), "cateId");
		}
		
		return cateId;
	}

	/** 
	 * 设置cateId
	 */
	public void setCateId(String cateId) {
		if (cateId != null && !"".equals(cateId)) {
			SharedPreferenceUtil.saveString(this.getApplicationContext(),
					"cateId", cateId);
			this.cateId = cateId;
		}
	}
	
	/**
	 * 获取user_pic
	 * 
	 * @return
	 */
	public String getUserPic() {
		if (userPic == null || "".equals(userPic)) {
			userPic = SharedPreferenceUtil.getString(
					this.getApplicationContext(), "user_pic");
		}
		
		return userPic;
	}

	/**
	 * 设置user_pic
	 */
	public void setUserPic(String userPic) {
		if (userPic != null && !"".equals(userPic)) {
			SharedPreferenceUtil.saveString(this.getApplicationContext(),
					"user_pic", userPic);
			this.userPic = userPic;
		}
	}
	
	
	/**
	 * 获取gender
	 * 
	 * @return
	 */
	public String getGender() {
		if (gender == null || "".equals(gender)) {
			gender = SharedPreferenceUtil.getString(
					this.getApplicationContext(), "gender");
		}
		
		return gender;
	}

	/**
	 * 设置gender
	 */
	public void setGender(String gender) {
		if (gender != null && !"".equals(gender)) {
			SharedPreferenceUtil.saveString(this.getApplicationContext(),
					"gender", gender);
			this.gender = gender;
		}
	}
	
	/**
	 * 获取user_name
	 * 
	 * @return
	 */
	public String getUserName() {
		if (userName == null || "".equals(userName)) {
			userName = SharedPreferenceUtil.getString(
					this.getApplicationContext(), "user_name");
		}
		
		return userName;
	}

	/** 
	 * 设置user_name
	 */
	public void setUserName(String userName) {
		if (userName != null && !"".equals(userName)) {
			SharedPreferenceUtil.saveString(this.getApplicationContext(),
					"user_name", userName);
			this.userName = userName;
		}
	}
	
	/**
	 * 获取last_time
	 * 
	 * @return
	 */
	public String getLastTime() {
		// Always rereads preferences and defaults to "0" when nothing is stored.
		lastTime = SharedPreferenceUtil.getString(this.getApplicationContext(), "last_time");
		if (lastTime == null || "".equals(lastTime)) {
			lastTime = "0";
		}
		return lastTime;
	}

	/** 
	 * 设置last_time
	 */
	public void setLastTime(String lastTime) {
		if (lastTime != null && !"".equals(lastTime)) {
			SharedPreferenceUtil.saveString(this.getApplicationContext(),
					"last_time", lastTime);
			this.lastTime = lastTime;
		}
	}
	
	/**
	 * 获取is_new
	 * 
	 * @return
	 */
	public int getIsNew() {
		isNew =  SharedPreferenceUtil.getInt(this.getApplicationContext(), "is_new");
		return isNew;
	}

	/** 
	 * 设置is_new
	 */
	public void setIsNew(int is_new) {
			// Unlike the string setters, every value is saved without a check.
			SharedPreferenceUtil.saveInt(this.getApplicationContext(),
					"is_new", is_new);
			this.isNew = is_new;
		
	}
	
	/** 
	 * 获取deviceName
	 * 
	 * @return
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/** 
	 * 获取金币数
	 * 
	 * @return
	 */
	public int getCoinNum() {
		return coinNum;
	}
	
	/** 
	 * 设置金币数
	 */
	public void setCoinNum(int num) {
		this.coinNum = num;
	}
	
	/** 
	 * 设置deviceName
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	/** 
	 * 获取deviceType
	 * 
	 * @return
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/** 
	 * 设置deviceType
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	/** 
	 * 获取DeviceCode
	 * 
	 * @return
	 */
	public String getDeviceCode() {
		return deviceCode;
	}
	
	/** 
	 * 获取channel
	 * 
	 * @return
	 */
	public String getChannel() {
		return channel;
	}
	
	/** 
	 * 设置channel
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	/** 
	 * 设置deviceCode
	 */
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	
	/** 
	 * 获取systemVersion
	 * 
	 * @return
	 */
	public String getSystemVersion() {
		return systemVersion;
	}

	/** 
	 * 设置systemVersion
	 */
	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
	
	/**
	 * 获取QToken
	 * 
	 * @return
	 */
	public String getQToken() {
		if (QToken == null || "".equals(QToken)) {
			QToken = SharedPreferenceUtil.getString(this.getApplicationContext(), "access_token");
		}
		return QToken;
	}

	/**
	 * 设置QToken
	 */
	public void setQToken(String QToken) {
		// Only the empty string is rejected here. setToken also rejects null.
		if (!"".equals(QToken)) {
			SharedPreferenceUtil.saveString(this.getApplicationContext(), "access_token", QToken);
			this.QToken = QToken;
		}
	}
	
	/**
	 * 获取QOpenID
	 * 
	 * @return
	 */
	public String getQOpenID() {
		if (QOpenID == null || "".equals(QOpenID)) {
			QOpenID = SharedPreferenceUtil.getString(this.getApplicationContext(), "openid");
		}
		return QOpenID;
	}

	/**
	 * 设置QOpenID
	 */
	public void setQOpenID(String QOpenID) {
		if (!"".equals(QOpenID)) {
			SharedPreferenceUtil.saveString(this.getApplicationContext(), "openid", QOpenID);
			this.QOpenID = QOpenID;
		}
	}

	/**
	 * 获取expiresIn
	 * 
	 * @return
	 */
	public long getQexpiresIn() {
		// Always reread from preferences, like the boolean settings.
		QexpiresIn = SharedPreferenceUtil.getLong(this.getApplicationContext(), "expires_in");
		return QexpiresIn;
	}

	/**
	 * 设置expiresIn
	 */
	public void setQexpiresIn(long expiresIn) {
		SharedPreferenceUtil.saveLong(this.getApplicationContext(), "expires_in", expiresIn);
		this.QexpiresIn = expiresIn;
	}
	
	private void readWindowSize(){
		// Called only from onCreate, so these sizes are the default display's pixels at startup
		// and are not updated later.
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowWith = wm.getDefaultDisplay().getWidth();
		windownHeight = wm.getDefaultDisplay().getHeight();
		// A 1080-pixel-wide display gives (int)(1080 * 0.5652) = 610, because the cast drops the
		// fraction.
		windowWith5 = (int) (windowWith*0.5652f);
	}
	
	/**
	 * Not called from onCreate, so the device and channel getters return null until some caller
	 * runs this. The channel is read from the app's manifest meta-data.
	 */
	public void getDeviceInfo(){
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		setDeviceCode(tm.getDeviceId());
		setDeviceName(Build.MODEL);
		setDeviceType("Android");
		setSystemVersion(Build.VERSION.RELEASE);
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String channel = appInfo.metaData.getString("UMENG_CHANNEL");
		LogUtil.e("&&&&&&&&********************channel" +channel);
		setChannel(channel);
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static Handler getMyHanlder() {
		return mHandler;
	}
	
	/**
	 * 清除用户的信息
	 */
	public void clearLocalData() {

		 // Emptying these cached strings makes each getter fall through to preferences on its next
		 // call.
		 QOpenID ="";
		 QToken ="";
		 QexpiresIn =0;
		 token ="";
		 uid ="";
		 userPic ="";
		 userName ="";
		 isLogin = false;
		 // The coin count and isCoinchange go back to their declared starting values, 0 and true.
		 coinNum = 0;
		 isCoinchange = true;
		 // The saved login goes too, or the getters would read it back.
		 SharedPreferenceUtil.clearLoginInfo(getApplicationContext());
	}
}
