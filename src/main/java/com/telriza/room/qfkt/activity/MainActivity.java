/*
 * Hosts the app's three-page home screen: a ViewPager of classroom, open-course and settings
 * fragments kept in step with a bottom RadioGroup, where choosing a page also asks that page's
 * fragment to load its data. On startup it registers the push notification style, listens for
 * ad-points balance changes and requests the presend-coin endpoint. Whenever points exist,
 * exchangeGold sends the balance, RSA-encrypted, to the server, adds the coins the server grants
 * to the app-wide count and then spends those points locally. Back needs two presses within two
 * seconds to exit, and destroying the activity ends the whole process.
 */
package com.telriza.room.qfkt.activity;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.bean.SystemCategoryBean;
import com.telriza.room.qfkt.fragment.FragmentClassroom;
import com.telriza.room.qfkt.fragment.FragmentQifa;
import com.telriza.room.qfkt.fragment.FragmentSeting;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.Rsa;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.util.down.DownManage;
import com.telriza.room.qfkt.widget.view.ViewPagerScroller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tj.zl.op.os.OffersManager;
import tj.zl.op.os.PointsChangeNotify;
import tj.zl.op.os.PointsManager;

public class MainActivity extends BaseActivity implements PointsChangeNotify {
    private ViewPager vpContent;
    public RadioGroup radioGroup;
    private RadioButton rbCourse, rbLanguage, rbOpen, rbMe;
    private FragmentClassroom fragmentGrade;
    private FragmentSeting fragmentMe;
    private FragmentQifa fragmentOpen;
    List<SystemCategoryBean.DisplayInfo> listTitleInfo;
    public String titleName;
    /**
     * Static, so every instance shares it; initView copies it from the app before initData passes
     * it to two of the fragments, so initView must run first.
     */
    public static String cateId;
    private View view;


    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        view = View.inflate(this, R.layout.activity_main, null);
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
        return view;
    }

    /**
     * 初始化百度推送
     */
    private void initBaiduPush() {
        // The custom notification layout and its child views are looked up by name at runtime, so
        // renaming those resources makes getIdentifier return 0 instead of failing at build time.
        Resources resource = this.getResources();
        String pkgName = this.getPackageName();

        PushManager.startWork(getApplicationContext(),
                0,
                "YOUR_BAIDU_PUSH_API_KEY");
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                resource.getIdentifier(
                        "notification_custom_builder",
                        "layout", pkgName),
                resource.getIdentifier(
                        "notification_icon",
                        "id", pkgName),
                resource.getIdentifier(
                        "notification_title",
                        "id", pkgName),
                resource.getIdentifier("notification_text",
                        "id", pkgName));
        // FLAG_AUTO_CANCEL removes a push notification from the status bar once the user taps it.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);

        cBuilder.setStatusbarIcon(R.drawable.qifa_logo);
        cBuilder.setLayoutDrawable(R.drawable.qifa_logo);

        Uri soundUri = Uri.withAppendedPath( MediaStore.Audio.Media.INTERNAL_CONTENT_URI , "2");
        cBuilder.setNotificationSound(soundUri.toString());
        PushManager.setDefaultNotificationBuilder(this, cBuilder);
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    private void viewPagerSetAdapter() {
        // A limit of 3 covers all three pages, so none of the fragments is torn down while the
        // user switches tabs.
        vpContent.setOffscreenPageLimit(3);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                LogUtil.e("Fragment");
                // Page order is 0 classroom, 1 open courses, 2 settings; it must match the page
                // indices used in both listeners of addListener. Because getCount is 3, the null
                // branch is never reached.
                return position == 2 ? fragmentMe : position == 0 ? fragmentGrade : position == 1 ? fragmentOpen : null;
            }

            @Override
            public int getCount() {
                return 3;
            }
        };
        vpContent.setAdapter(adapter);
        // Swapping in this scroller makes page changes animate over 500 ms instead of the
        // ViewPager default.
        ViewPagerScroller scroller = new ViewPagerScroller(this);
        scroller.setScrollDuration(500);
        scroller.initViewPagerScroll(vpContent);

    }

    @Override
    public void initData() {
        PointsManager.getInstance(this).registerNotify(this);
        // The fragments must exist before viewPagerSetAdapter runs, because the adapter's getItem
        // returns these fields directly.
        fragmentGrade = new FragmentClassroom(this, cateId);
        fragmentMe = new FragmentSeting(this);
        fragmentOpen = new FragmentQifa(this, cateId);
        if (!NetWorkUtil.isNetWork(this)) {
            noNetView();
        } else {
            getPresendCoin();
        }
        viewPagerSetAdapter();
        // Checking the course button selects page 0 through the RadioGroup listener once that
        // listener is attached.
        rbCourse.setChecked(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void addListener() {
        vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change reloads that fragment's data and checks the matching radio
                // button, so swiping and tapping stay in step.
                switch (position) {
                    case 0:
                        fragmentGrade.getData();
                        rbCourse.setChecked(true);
                        break;
                    case 1:
                        fragmentOpen.getData();
                        rbOpen.setChecked(true);
                        break;
                    case 2:
                        fragmentMe.getData();
                        rbMe.setChecked(true);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // All four labels are reset to normal weight first, so only the newly checked
                // button ends up bold.
                rbMe.getPaint().setFakeBoldText(false);
                rbCourse.getPaint().setFakeBoldText(false);
                rbLanguage.getPaint().setFakeBoldText(false);
                rbOpen.getPaint().setFakeBoldText(false);
                switch (checkedId) {
                    case R.id.rb_home_me:
                        // Opening the "me" tab also turns any earned points into coins before that
                        // page shows.
                        exchangeGold();
                        vpContent.setCurrentItem(2, false);
                        rbMe.getPaint().setFakeBoldText(true);
                        fragmentMe.setGridView();
                        break;
                    case R.id.rb_home_course:
                        vpContent.setCurrentItem(0, false);
                        rbCourse.getPaint().setFakeBoldText(true);
                        break;
                    case R.id.rb_home_language:
                        rbLanguage.getPaint().setFakeBoldText(true);

                        // The language button opens page 2, the same page as the "me" button.
                        vpContent.setCurrentItem(2, false);
                        break;
                    case R.id.rb_home_open:
                        rbOpen.getPaint().setFakeBoldText(true);
                        vpContent.setCurrentItem(1, false);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PointsManager.getInstance(this).unRegisterNotify(this);
        // 应用退出
        OffersManager.getInstance(this).onAppExit();
        // After the SDK callbacks the process is killed, so nothing runs after this point, and no
        // other activity or service in this process survives.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDwon = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here; it never reaches the default handler, so the activity
            // only closes through exit().
            onKeyDwon = false;
            exit();
        } else {
            onKeyDwon = super.onKeyDown(keyCode, event);
        }
        return onKeyDwon;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean onKeyUp = true;
        // In landscape, releasing Back rotates the screen to portrait instead of passing the key
        // on.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            onKeyUp = super.onKeyUp(keyCode, event);
        }

        return onKeyUp;
    }

    private boolean isExit;
    /**
     * Message 0, posted by exit() with a 2000 ms delay, clears the flag and ends the window for a
     * second Back press.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    isExit = false;
                    break;

                default:
                    break;
            }
        }
    };

    public void exit() {
        // First press sets isExit and shows the hint; a second press within 2 s stops downloads
        // through DownManage and finishes the activity, while a later press starts the cycle
        // again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            DownManage.getInstance().exitOperation();
            finish();
        }
    }


    // 将结果转交给 fragmentOpen 处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Every result goes to fragmentOpen regardless of request code, and super is not called,
        // so other fragments of this activity get no results through this route.
        fragmentOpen.onActivityResult(requestCode, resultCode, data);
    }

    public void getPresendCoin() {
        new MyAsyncTask<Void, Void, String>(this, false) {

            @Override
            public String before(Void... params) throws Exception {
                return RemoteImpl.getInstance().getPresendCoin(app, null);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    // The code is read but not used, so a malformed reply only prints a stack
                    // trace.
                    object.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exception() {
            }
        }.execute();
    }

    public void getData() {
        new MyAsyncTask<Void, Void, String>(this, false) {

            @Override
            public String before(Void... params) throws Exception {
                return RemoteImpl.getInstance().getSystemCategory(app, null);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    int code = object.getInt("code");
                    // Only code 0 replies are parsed with Gson; the app-wide list is kept as it
                    // was when data is null.
                    if (code == 0) {
                        Gson gson = new Gson();
                        SystemCategoryBean categoryBean = gson.fromJson(jsonStr, SystemCategoryBean.class);
                        listTitleInfo = categoryBean.data;
                        if (listTitleInfo != null) {
                            app.setListTitleInfo(listTitleInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON is treated like a network failure; noNetView has an
                    // empty body here.
                    noNetView();
                }
            }

            @Override
            public void exception() {
                noNetView();
            }
        }.execute();
    }

    public void noNetView() {
    }

    /**
     * 积分余额变化通知
     */

    @Override
    public void onPointBalanceChange(float points) {
        // points为当前积分余额
        LogUtil.e("积分余额****onPointBalanceChange****" + points);
        // Every balance change triggers an exchange, so points are converted as soon as they are
        // credited.
        exchangeGold();
    }

    /**
     * 积分兑换金币
     */
    private void exchangeGold() {
        // The balance is read once and captured; the same figure is sent to the server and later
        // spent, so points earned while the request runs stay unspent.
        final float pointsBalance = PointsManager.getInstance(this).queryPoints();
        LogUtil.e("积分**********" + pointsBalance);
        if (pointsBalance <= 0) {
            return;
        }
        new MyAsyncTask<Void, Void, String>(this, false) {

            @Override
            public String before(Void... params) throws Exception {
                JSONObject jsonObject = new JSONObject();
                Map<String, String> map = new HashMap<>();
                try {
                    long timeMillis = System.currentTimeMillis();
                    // The first 10 digits of the millisecond clock give seconds, for example
                    // 1700000000123 becomes "1700000000".
                    String time = ("" + timeMillis).substring(0, 10);
                    // The float is sent as text, so a balance of 12 points goes out as "12.0".
                    jsonObject.put("number", "" + pointsBalance);
                    jsonObject.put("time", time);// 时间戳
                    // The JSON, such as {"number":"12.0","time":"1700000000"}, is encrypted with
                    // the public key and sent as coin_num; if building it throws, the request is
                    // still sent, without coin_num.
                    String encryptedCoinNum = Rsa.encryptByPublic(jsonObject.toString());
                    LogUtil.e("paramss************" + encryptedCoinNum);
                    map.put("coin_num", encryptedCoinNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return RemoteImpl.getInstance().getCoinExchange(app, map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String msg = jsonObject.getString("msg");
                    int code = jsonObject.getInt("code");
                    // Coins are credited and points spent only on code 0; any other code leaves
                    // both balances unchanged.
                    if (code == 0) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        int coin = jsonData.getInt("coin");
                        String coin_msg = jsonData.getString("coin_msg");
                        ToastUtil.showToast(coin_msg);
                        int coinNum = app.getCoinNum();
                        app.setCoinNum(coinNum + coin);
                        // 兑换成功后扣除本地积分余额
                        boolean isSuccess = PointsManager.getInstance(MainActivity.this).spendPoints(pointsBalance);
                        // 是否删除积分成功
                        if (!isSuccess) {
                            // 积分扣除失败，再重试一次
                            PointsManager.getInstance(MainActivity.this).spendPoints(pointsBalance);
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
}
