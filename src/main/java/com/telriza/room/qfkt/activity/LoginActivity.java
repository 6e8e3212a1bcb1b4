/*
 * Runs QQ sign-in through the Tencent SDK, then a server login, then routes the user to the home
 * screen or the category-choice screen. login() reuses the stored openid and token when the SDK
 * session is still valid and a profile is cached. Otherwise it starts the SDK login, whose result
 * comes back through onActivityResult to a BaseUiListener. A type-1 listener stores the token and
 * requests the profile with a type-2 listener. That listener stores the profile and posts it to
 * the server on a MyAsyncTask, and a successful reply saves the token and uid and calls
 * startNextActivity.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private TextView tvTitle;
    private CheckBox cbLogin;
    private LinearLayout loginClick;
    private TextView tvSkip;
    private TextView tvAgreement;
    private ImageView ivClose;
    /**
     * Selects how a listener parses a reply: 1 handles the token reply and 2 handles the profile
     * reply. login() resets it to 1 and getUserInfoInThread sets it to 2.
     */
    int QqType = 1;
    private static final String TAG="HttpsScene";
    /**
     * Taken from the "type" extra. A value of 1 shows the close button and later restarts
     * HomeActivity. Any other value, including the default -1, shows the skip link and routes
     * through startChoiceActivity.
     */
    int loginType =-1;
    Tencent mTencent;
    private static HttpDnsService httpdns;
    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(this,R.layout.activity_land,null);
        setTitleBarVisible(false);
         loginType = getIntent().getIntExtra("type",-1);
        loginClick = (LinearLayout) view.findViewById(R.id.ll_login_click);
        tvTitle = (TextView) view.findViewById(R.id.login_title_tv);
        cbLogin = (CheckBox) view.findViewById(R.id.cb_login);
        ivClose = (ImageView) view.findViewById(R.id.iv_login_close);
        tvSkip = (TextView)view.findViewById(R.id.login_skip_tv);
        tvAgreement = (TextView)view.findViewById(R.id.tv_agreement);
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //下划线
        if (loginType == 1){
            tvSkip.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
        }else {
            tvSkip.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.GONE);
        }

        //异步解析
        httpdns = HttpDns.getService(getApplicationContext(), "YOUR_HTTPDNS_ACCOUNT_ID");
        // 将需要预解析的域名提交至sdk
        httpdns.setPreResolveHosts(new ArrayList<>(Arrays.asList("api.app.example")));
        // Every login and profile call below uses this instance, and it is only created here, so
        // login() must not run before initView.
        mTencent = Tencent.createInstance(app.APP_ID,this.getApplicationContext());
        return view;
    }

    @Override
    public void initData() {



    }

    @Override
    public void addListener() {
        // This only changes the button background; the real gate is the isChecked test in onClick.
        cbLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    loginClick.setBackgroundResource(R.drawable.button_login);

                }else {

                    loginClick.setBackgroundResource(R.drawable.btn_login_d);

                }
            }
        });
        ivClose.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        loginClick.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // The SDK's login result arrives here and goes to a new listener built with the current
        // QqType, which login() set to 1 before starting the SDK login.
        Tencent.onActivityResultData(requestCode,resultCode,data,new BaseUiListener(QqType));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_skip_tv:
                startChoiceActivity();
                break;
            case R.id.btn_login:

                    if (cbLogin.isChecked()){
                        login();
                    }
                break;
            case R.id.ll_login_click:
                if (cbLogin.isChecked()){
                    login();
                }
                break;
            case R.id.tv_agreement:
                Intent intent = new Intent(this,ServiceProvisionActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_login_close:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("*LoginActivity********onDestroy****");
    }

    public void login(){
        String openid= app.getQOpenID();
        String token = app.getQToken();
        long expiresIn = app.getQexpiresIn();
        // An empty openid or token means no earlier QQ login was stored, so the SDK keeps whatever
        // session it already has.
        if(!"".equals(openid) && !"".equals(token)){
            mTencent.setOpenId(openid);
            // The stored expiry is an absolute time in milliseconds, so the remaining lifetime in
            // seconds is (stored - now)/1000. For example, with expires_in "7200" saved at time T,
            // the stored value is T+7,200,000. One hour later this gives
            // (7,200,000-3,600,000)/1000 = 3600.
            long mill = System.currentTimeMillis();
            mTencent.setAccessToken(token,(expiresIn-mill)/1000+"");

        }
        String avatar= app.getUserPic();
        String name = app.getUserName();
        String gender = app.getGender();
        // A valid session skips the SDK login only when avatar, name and gender are all cached. If
        // any of them is empty, a fresh login refetches the profile.
        if(!mTencent.isSessionValid()){
            QqType=1;
            mTencent.login(this,"all",new BaseUiListener(QqType));
        }else {
            if(!"".equals(avatar) && !"".equals(name) && !"".equals(gender)){
                login(name, avatar, gender);
            }else {
                QqType=1;
                mTencent.login(this, "all", new BaseUiListener(QqType));
            }
        }
    }
    /**
     * Routes the user on after a successful server login.
     */
    private void startNextActivity() {
        // For type 1, any HomeActivity the application still holds is finished first, so only the
        // newly started one remains.
        if (loginType==1){
            HomeActivity homeActivity = app.getHomeActivity();
            if (homeActivity!= null){
                homeActivity.finish();
            }
            Intent intent = new Intent(this,HomeActivity.class);
            startActivity(intent);
            finish();
        }else {
            startChoiceActivity();
        }
    }

    private void startChoiceActivity() {
        String cateId = app.getCateId();
        String cateName = app.getCateName();
        Intent intent;
        // With no stored category (null or empty), ChoiceActivity opens. Otherwise HomeActivity
        // opens with the category id as the "id" extra.
        if (cateId == null || "".equals(cateId)){
            intent= new Intent(this,ChoiceActivity.class);
        }else {
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("id",cateId);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Shows a cancelable prompt with fixed text. Both the OK button and a touch outside close it.
     */
    public void showDow() {
        final PromptDialog defaultDialog = new PromptDialog(LoginActivity.this);
        defaultDialog.setTitleOfDes("3333338888888","做任务赚积");
        defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultDialog.dismiss();

            }
        });

        defaultDialog.setCancelable(true);
        defaultDialog.setCanceledOnTouchOutside(true);
        defaultDialog.show();
    }

    /**
     * Each instance fixes its type when it is constructed. The reply's ret must be 0; any other
     * value, or a parse error, shows the retry toast.
     */
    private class BaseUiListener implements IUiListener{
        int qqType;
        public BaseUiListener(int type){
            this.qqType = type;
        }

        @Override
        public void onComplete(Object o) {
            try {
                JSONObject json = new JSONObject(o.toString());
                if(json != null ){
                    // getInt throws JSONException when ret is missing, which also ends in the
                    // retry toast through the catch below.
                    int result= json.getInt("ret");
                    if(result == 0){
                        if(qqType == 1){
                            String openid = json.getString("openid");
                            String token = json.getString("access_token");
                            String expiresIn = json.getString("expires_in");
                            app.setQOpenID(openid);
                            app.setQToken(token);
                            // Stored as an absolute expiry in milliseconds (now + seconds × 1000)
                            // so that login() can later compute the time left. The SDK itself
                            // receives the raw seconds string.
                            app.setQexpiresIn(System.currentTimeMillis()+ Long.parseLong(expiresIn)*1000);
                            mTencent.setOpenId(openid);
                            mTencent.setAccessToken(token,expiresIn);
                            // The profile request comes only after the openid and token are set on
                            // the SDK, whose token getUserInfoInThread passes to UserInfo.
                            getUserInfoInThread();
                        }else if (qqType == 2){
                            String name = json.getString("nickname");
                            String avatar = json.getString("figureurl_qq_2");
                            String gender = json.getString("gender");

                            app.setUserPic(avatar);
                            app.setUserName(name);
                            app.setGender(gender);
                            // The profile is cached before the server login, so a later login()
                            // with a valid session can skip the SDK entirely.
                            login(name, avatar, gender);
                        }

                    }else{
                        ToastUtil.showToast("QQ验证失败,请重试！");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast("QQ验证失败,请重试！");
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Sets QqType to 2 so the profile reply is parsed for nickname, figureurl_qq_2 and gender, not
     * for a token.
     */
    public void getUserInfoInThread() {
        QqType=2;
        UserInfo info = new UserInfo(this, mTencent.getQQToken());
        info.getUserInfo(new BaseUiListener(QqType));
    }

    private void login(final String name,final String avatar,final String gender){
        // expire_in is the stored absolute expiry converted to epoch seconds, not a remaining
        // lifetime.
        long expirein = (app.getQexpiresIn()/1000);
        final Map<String, String> map = new HashMap<>();
        map.put("nick_name", name);
        map.put("user_avatar", avatar);
        map.put("gender", gender);
        map.put("expire_in", expirein+"");
        // before returns the server's reply string, and that string is what after receives to
        // parse.
        new MyAsyncTask<Void, Void, String>(this,true){

            @Override
            public String before(Void... args) throws Exception {
                return RemoteImpl.getInstance().myLogin(app,map);
            }

            @Override
            public void after(String jsonStr) {
                LogUtil.e("登陆*******");
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Any code other than 0 is ignored without a message. Only code 0 stores
                    // credentials and navigates.
                    if (jsonObject.getInt("code") == 0){
                        JSONObject dataJson=jsonObject.getJSONObject("data");
                        String token=dataJson.getString("token");
                        String uid = dataJson.getString("uid");
                        String user_avatar = dataJson.getString("user_avatar");
                        int isRegister = dataJson.getInt("is_register");
                        // An is_register of 1 shows the server's register_tip, and 0 saves the
                        // category, avatar and nickname. For either value, or any other, the token
                        // and uid are still saved and navigation continues.
                        if (1 == isRegister){
                            ToastUtil.showToast(dataJson.getString("register_tip"));
                        }else if (isRegister == 0){
                            String cateId = dataJson.getString("cate_id");
                            String nick_name = dataJson.getString("nick_name");
                            app.setCateId(cateId);
                            app.setUserPic(user_avatar);
                            app.setUserName(nick_name);
                        }
                        app.setToken(token);
                        app.setUid(uid);
                        startNextActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("请求异常,请重试！");
                }

            }

            @Override
            public void exception() {
                // Shows a retry toast when MyAsyncTask reports that the request failed, which is
                // separate from the parse failure caught above.
                ToastUtil.showToast("请求失败,请重试！");
            }
        }.execute();
    }
}
