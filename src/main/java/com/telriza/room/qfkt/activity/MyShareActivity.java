/*
 * Opens the ShareSDK one-key share panel on the first onStart, filled from the intent's course
 * name, description, picture and link, and then reports how sharing ended. For shareType 0 the
 * link is rebuilt from the fixed base address with the encoded video type, video id and user id;
 * otherwise the passed link gets the encoded user id appended. Success sets result code 200 and
 * finishes. Cancel and error callbacks go through UIHandler to handleMessage, which shows a toast
 * and finishes. Touching the background layout also finishes the activity.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mob.tools.utils.UIHandler;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.util.Base64Utils;

import java.util.HashMap;

public class MyShareActivity extends BaseActivity implements PlatformActionListener, Handler.Callback{
    private static final int MSG_TOAST = 1;
    /**
     * Both callbacks send MSG_ACTION_CCALLBACK as the message what; handleMessage branches on arg1
     * instead, where 2 marks an error and MSG_CANCEL_NOTIFY marks a cancel.
     */
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;
    String courseName;
    String bookDetail;
    String bookPic;
    String shareUrl;
    final String SHARE_URL="http://m.sharehost.example/share/video?";//分享教育课程
    String videoType="k12";
    String videoId;
    int shareType=0;//0为课程，1为邀请
    LinearLayout layoutShare;
    /**
     * Cleared once the panel first opens, so a later onStart, such as after coming back from
     * another app, does not open it again.
     */
    boolean isShow=true;
    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(this,R.layout.activity_myshare,null);
        layoutShare= (LinearLayout) view.findViewById(R.id.layout_share);
        setTitleBarVisible(false);
        ShareSDK.initSDK(this);
        Intent intent=getIntent();
        courseName=intent.getStringExtra("bookItem");//课程名
        bookDetail=intent.getStringExtra("bookDetail");//描述
        bookPic=intent.getStringExtra("bookPic");//图片链接
        shareUrl=intent.getStringExtra("shareUrl");//跳转链接
        videoType=intent.getStringExtra("videoType");
        videoId=intent.getStringExtra("id");
        // Any value other than 0 takes the invitation path, which appends to the passed shareUrl.
        shareType=intent.getIntExtra("shareType",0);
        if(shareType==0){
            setUrl();
        }else {
            setInvitation();
        }

        return view;
    }





    @Override
    public void initData() {

    }

    @Override
    public void addListener() {
        layoutShare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void rightTextViewClick(View v) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(isShow){
            showShare();
            isShow=false;
        }
    }

    private void showShare() {
        String title=courseName;
        String text=bookDetail;
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl跳转链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(text);
        // 没有图片时使用默认图片
        oks.setImageUrl(bookPic.equals("")?"http://cdn.sharehost.example/book/k12/8-yw-1.png":bookPic);
        // The same link is set as the URL, the comment and the site URL.
        oks.setUrl(shareUrl);
        oks.setComment(shareUrl);
        oks.setSiteUrl(shareUrl);
        //自定义分享回调接口
        oks.setCallback(this);
        // 启动分享GUI
        oks.show(this);
    }
    @Override
    public void onCancel(Platform platform, int action) {
        // Carries the platform and action to handleMessage, where arg1 selects the cancel toast.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = MSG_CANCEL_NOTIFY;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> values) {
        // Success bypasses the handler and sets result code 200, with data 200, directly.
        Intent intent=new Intent();
        intent.putExtra("data",200);
        setResult(200,intent);
        finish();
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        // An arg1 of 2 selects the failure branch in handleMessage; the Throwable rides in obj.
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Branches on arg1, which onCancel and onError set. Each of the three branches finishes
        // the activity.
        switch(msg.arg1) {
            case 1: {
                Intent intent=new Intent();
                intent.putExtra("data",200);
                setResult(200,intent);
                finish();

            } break;
            case 2: {

                Toast.makeText(this,"分享失败",Toast.LENGTH_LONG).show();
                finish();

            } break;
            case MSG_CANCEL_NOTIFY: {


                Toast.makeText(this,"分享取消",Toast.LENGTH_LONG).show();
                finish();

            } break;
        }
        return false;

    }
    private void setInvitation(){
        StringBuffer buffer=new StringBuffer();
        buffer.append(shareUrl);
        // Offsets the numeric uid by 1000 before encoding, so uid 25 is sent encoded as 1025. A
        // non-numeric uid makes parseInt throw NumberFormatException.
        int userid=Integer.parseInt(app.getUid())+1000;
        String uId=Base64Utils.encryptBASE64(userid+"");
        buffer.append("&i=");
        buffer.append(uId);
        shareUrl=buffer.toString();
    }
    private void setUrl(){
        // Builds the base address, then t= with the type, &k= with the id and &i= with the offset
        // user id, each passed through Base64Utils.encryptBASE64. The base already ends in a
        // question mark, so t= starts the query.
        StringBuffer buffer=new StringBuffer();
        buffer.append(SHARE_URL);
        buffer.append("t=");

        String vType=Base64Utils.encryptBASE64(videoType);
        String id=Base64Utils.encryptBASE64(videoId);
        int userid=Integer.parseInt(app.getUid())+1000;
        String uId=Base64Utils.encryptBASE64(userid+"");

        buffer.append(vType);
        buffer.append("&k=");
        buffer.append(id);
        buffer.append("&i=");
        buffer.append(uId);
        shareUrl=buffer.toString();
    }
}
