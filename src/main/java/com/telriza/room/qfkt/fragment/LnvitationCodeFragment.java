/*
 * Invitation code screen inside InvitationActivity. Each time the view is created, getInviteShare
 * asks the server whether the user has already entered a code, then sets up the input, the hint
 * texts and the button label to match. After that, the visibility of etCode decides what the
 * button does. While the input is shown, the button submits the code through postInviteShare. Once
 * the input is hidden, it opens MyShareActivity with the share title, description and image held
 * by the activity. A successful submission shows the four returned prompt lines and hides the
 * input, which switches the button to sharing.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.InvitationActivity;
import com.telriza.room.qfkt.activity.MyShareActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LnvitationCodeFragment extends Fragment {

    private InvitationActivity context;
    private Button buttonCode;
    private EditText etCode;
    private LinearLayout layoutPrompt;
    private TextView textView01;
    private TextView textView02;
    private TextView textView03;
    private TextView textView04;
    private TextView tvReminder;
    private TextView tvTip;
    /**
     * Holds the last is_input value from the server; 0 means a code was already entered.
     */
    private int isInput;
    private ZnxhBaseApplication app;


    public LnvitationCodeFragment(InvitationActivity context,ZnxhBaseApplication app) {
        this.context = context;
        this.app = app;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contextView = inflater.inflate(
                R.layout.fragment_lnvitation_code, container, false);

        buttonCode = (Button) contextView.findViewById(R.id.but_fragment_code);

        etCode = (EditText) contextView.findViewById(R.id.et_fragment_code);

        layoutPrompt = (LinearLayout) contextView.findViewById(R.id.ll_fragment_code_prompt);

        textView01 = (TextView) contextView.findViewById(R.id.tv_fragment_code_text1);
        textView02 = (TextView) contextView.findViewById(R.id.tv_fragment_code_text2);
        textView03 = (TextView) contextView.findViewById(R.id.tv_fragment_code_text3);
        textView04 = (TextView) contextView.findViewById(R.id.tv_fragment_code_text4);
        tvReminder = (TextView) contextView.findViewById(R.id.tv_fragment_code_reminder);
        tvTip = (TextView) contextView.findViewById(R.id.tv_fragment_code_tip);

        buttonCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An INVISIBLE input matches neither branch, so the click does nothing.
                int visibility = etCode.getVisibility();
                if (visibility == View.GONE) {
                    // Sharing needs a non-empty share image from the activity; without one, the
                    // click does nothing.
                    if (context.shareImg !=null && !"".equals(context.shareImg)){
                        Intent intent = new Intent(context,MyShareActivity.class);
                        intent.putExtra("bookItem", context.shareTitle);
                        intent.putExtra("bookDetail", context.shareDesc);
                        intent.putExtra("bookPic", context.shareImg);
                        intent.putExtra("id", "");
                        intent.putExtra("videoType", "");
                        intent.putExtra("shareUrl", "http://m.share-host.example/share/invite?");
                        intent.putExtra("shareType", 1);
                        // Started on the activity with request code 0, so the result goes to
                        // InvitationActivity, not to this fragment.
                        context.startActivityForResult(intent,0);
                    }
                } else if (visibility == View.VISIBLE){
                    String codeStr = etCode.getText().toString();
                    // An empty field only shows a toast, and no request is sent.
                    if (!"".equals(codeStr)) {
                        postInviteShare(codeStr);
                    } else {
                        ToastUtil.showToast("请输入邀请码");
                    }
                }
            }
        });

        // Runs on every view creation. Until the reply arrives, the views keep the layout's
        // initial visibility and label.
        getInviteShare();

        return contextView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sends the typed code as invite_code. On code 0 it requires data with h1 to h4. A missing
     * field throws JSONException before any view changes, so the screen stays as it was. A
     * non-zero code shows the server's msg as a toast.
     */
    private void postInviteShare(final String inviteCode){
        new MyAsyncTask<Void, Void, String>(context, false) {
            @Override
            public String before(Void... params) throws Exception {

                Map<String, String> map = new HashMap<String, String>();
                map.put("invite_code",inviteCode);
                return RemoteImpl.getInstance().postInviteShare(app, map);

            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    int code = object.getInt("code");
                    // msg is read before code is checked, so a reply without msg fails even when
                    // it reports success.
                    String msg = object.getString("msg");
                    if(code == 0) {
                        JSONObject jsonData = object.getJSONObject("data");
                        String h1 = jsonData.getString("h1");
                        String h2 = jsonData.getString("h2");
                        String h3 = jsonData.getString("h3");
                        String h4 = jsonData.getString("h4");

                        layoutPrompt.setVisibility(View.VISIBLE);
                        textView01.setText(h1);
                        textView02.setText(h2);
                        textView03.setText(h3);
                        textView04.setText(h4);

                        // Hiding the input makes the next button click take the sharing branch.
                        etCode.setVisibility(View.GONE);
                        tvTip.setVisibility(View.GONE);
                        tvReminder.setVisibility(View.GONE);
                        buttonCode.setText("分享邀请码给好友");

                    } else {
                        ToastUtil.showToast(msg);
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
     * Sends no parameters. Only a code 0 reply that has data with tip and is_input changes the
     * views. Any other code, or a parse failure, leaves the layout's defaults in place.
     */
    private void getInviteShare(){
        new MyAsyncTask<Void, Void, String>(context, false) {

            @Override
            public String before(Void... params) throws Exception {

                return RemoteImpl.getInstance().getInviteShare(app, null);

            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    int code = object.getInt("code");
                    // The value is discarded; this read only makes a reply without msg fail with a
                    // JSONException.
                    object.getString("msg");
                    if(code == 0){
                        JSONObject jsonData = object.getJSONObject("data");
                        String tip = jsonData.getString("tip");
                        isInput = jsonData.getInt("is_input");
                        if(isInput == 0){//已经填写邀请码
                            etCode.setVisibility(View.GONE);
                            tvTip.setVisibility(View.VISIBLE);
                            tvReminder.setVisibility(View.GONE);
                            tvTip.setText(tip);
                            buttonCode.setText("分享邀请码给好友");
                        } else {
                            etCode.setVisibility(View.VISIBLE);
                            tvTip.setVisibility(View.GONE);
                            tvReminder.setVisibility(View.VISIBLE);
                            tvReminder.setText(tip);
                            buttonCode.setText("立即领取");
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
