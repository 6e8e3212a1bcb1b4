/*
 * Settings screen. It has switches for the play and download flags kept on the app object, an
 * about link, an update check and a logout button. The logout button is shown only while logged
 * in. onClick sends each row to one of three actions. The update check runs a chain of dialogs:
 * the server says whether an update exists, then storage and network are checked, and then
 * DownApkActivity is started with the download URL.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.SharedPreferenceUtil;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.util.down.DownManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 *
 */
public class SetingActivity extends BaseActivity {

    /**
     * The two switches mirror app.isPlayOnoff and app.isDownOnoff, and each change is written
     * straight back to the app object.
     */
    private Switch switchPlayOnoff;
    private Switch switchDownOnoff;
    private TextView tvQuit;
    private LinearLayout layoutQuit;
    private RelativeLayout rlAboutUs;
    private RelativeLayout rlSetingScore;
    private String WeixinID="YOUR_WECHAT_APP_ID";

    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_seting,null);

        tvHomeMiddleTitle.setText("设置");
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.GONE);

        tvQuit = (TextView) view.findViewById(R.id.tv_seting_quit);
        rlAboutUs = (RelativeLayout)view.findViewById(R.id.rl_seting_about_us);
        rlSetingScore = (RelativeLayout)view.findViewById(R.id.rl_seting_score);
        layoutQuit=(LinearLayout)view.findViewById(R.id.layout_seting_quit);
        switchPlayOnoff=(Switch)view.findViewById(R.id.switch_seting_play_onoff);
        switchDownOnoff=(Switch)view.findViewById(R.id.switch_seting_dwon_onoff);
        // Logout only applies to a logged-in user, so the whole quit row is hidden otherwise.
        if(app.getIsLogin()){
            layoutQuit.setVisibility(View.VISIBLE);
        }else{
            layoutQuit.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void initData() {
        boolean playOnoff = app.isPlayOnoff();
        boolean downOnoff = app.isDownOnoff();

        // The states are set here, while the change listeners are attached in addListener. If the
        // listeners were attached first, these setChecked calls would fire them and write the same
        // values back.
        switchPlayOnoff.setChecked(playOnoff);
        switchDownOnoff.setChecked(downOnoff);
    }

    @Override
    public void addListener() {
        tvQuit.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlSetingScore.setOnClickListener(this);
        switchPlayOnoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.setPlayOnoff(isChecked);
            }
        });
        switchDownOnoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.setDownOnoff(isChecked);
            }
        });
    }

    @Override
    public void rightTextViewClick(View v) {
        ToastUtil.showToast("kkkk");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_seting_score://检查更新
                checkVersion();
                break;
            case R.id.rl_seting_about_us://关于我们
                Intent intent = new Intent(this,AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_seting_quit://退出
                showDow();
                break;
        }
    }

    /**
     * Asks the server for the latest version and reacts to data.status. Status 101 opens the
     * update dialog with the server's message. Status 100 shows the message as a toast. Any other
     * status, a non-zero code or a JSONException does nothing visible.
     */
    private void checkVersion() {
        app.getDeviceInfo();

        new MyAsyncTask<Void,Void,String>(this,false){

            @Override
            public String before(Void... params) throws Exception {
                return RemoteImpl.getInstance().checkVersion(app,null);
            }

            @Override
            public void after(String jsonStr) {
                JSONObject jsonObject= null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        int status = jsonData.getInt("status");
                        String msg = jsonData.getString("msg");
                        if(101==status){
                            // The app channel is added as a query parameter on the returned URL.
                            // For example, a url of d/app.apk with channel x becomes
                            // d/app.apk?c=x.
                            String url = jsonData.getString("url")+"?c="+app.getChannel();
                            showCheckVersionDow(msg,"立即更新",url);
                        }else if(100==status){
                            ToastUtil.showToast(msg);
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

    /**
     * Asks for confirmation before downloading over a non-Wi-Fi connection. Only the OK button
     * starts DownApkActivity. Both buttons close the dialog, and back or an outside touch cannot
     * close it.
     */
    public void show3GNet(final String Url){
        final PromptDialog defaultDialog=new com.telriza.room.qfkt.dialog.PromptDialog(this);
        defaultDialog.setTitleOfDes(getResources().getString(R.string.tips_not_wifi_down),"继续下载");
        defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownApkActivity(Url);
                defaultDialog.dismiss();
            }
        });
        defaultDialog.tv_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultDialog.dismiss();
            }
        });
        defaultDialog.setCancelable(false);
        defaultDialog.setCanceledOnTouchOutside(false);
        defaultDialog.show();
    }

    /**
     * The OK button checks three things in order before downloading. External storage must be
     * mounted. A network must be present. On Wi-Fi the download starts directly, and otherwise
     * show3GNet asks again.
     */
    public void showCheckVersionDow(String content,String okString,final String Url){
        final PromptDialog defaultDialog=new com.telriza.room.qfkt.dialog.PromptDialog(this);
        defaultDialog.setTitleOfDes(content,okString);
        defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否有SD卡
                boolean sdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                // If storage or the network is missing, a toast explains why and the dialog stays
                // open, so the user can retry. It closes only after a download was started or
                // handed to the mobile-data prompt.
                if (sdExist) {
                    if (NetWorkUtil.isNetWork(SetingActivity.this)) {
                        if (NetWorkUtil.isWifi(SetingActivity.this)) {
                            startDownApkActivity(Url);
                        } else {
                            show3GNet(Url);
                        }
                        defaultDialog.dismiss();
                    } else {
                        ToastUtil.showToast("抱歉，网络异常...");
                    }
                } else {
                    ToastUtil.showToast("SD卡不可用，请插入SD卡");
                }
            }
        });
        defaultDialog.tv_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultDialog.dismiss();
            }
        });
        defaultDialog.setCancelable(false);
        defaultDialog.setCanceledOnTouchOutside(false);
        defaultDialog.show();
    }

    /**
     * Logout confirmation. OK calls DownManage.exitOperation, clears the app's local data and the
     * saved login info, then finishes this screen. Unlike the update dialogs, this one can be
     * dismissed with back or an outside touch.
     */
    public void showDow(){
        final PromptDialog defaultDialog=new com.telriza.room.qfkt.dialog.PromptDialog(this);
        defaultDialog.setTitleOfDes("你确定要退出当前账户？","确定");
        defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownManage.getInstance().exitOperation();
                app.clearLocalData();
                SharedPreferenceUtil.clearLoginInfo(SetingActivity.this);
                app.getCateId();
                app.getCateName();
                finish();
                defaultDialog.dismiss();
            }
        });
        defaultDialog.setCancelable(true);
        defaultDialog.setCanceledOnTouchOutside(true);
        defaultDialog.show();
    }

    /**
     * DownApkActivity reads the download address from the url extra. For an update, this is the
     * server URL with the channel already appended.
     */
    private void startDownApkActivity(String url) {
        Intent intent = new Intent(this,DownApkActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }
}
