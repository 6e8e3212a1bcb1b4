/*
 * Collects feedback text and sends it with RemoteImpl.submitFeedback inside a MyAsyncTask. The
 * header text view and the submit button both call submitData, and only when the text is not
 * empty. Only the header path warns the user about empty input.
 */
package com.telriza.room.qfkt.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:意见反馈页面
 */
public class FeedbackActivity extends BaseActivity {
    EditText edContent;
    Button butSubmit;
    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View view =View.inflate(FeedbackActivity.this, R.layout.activity_feedback, null);
        tvHomeMiddleTitle.setText("意见反馈");
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.VISIBLE);
        tvHomeRightView.setText("提交反馈");
        edContent=(EditText)view.findViewById(R.id.et_feedback_content);
        butSubmit=(Button)view.findViewById(R.id.but_feedback_submit);
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void addListener() {
        // Passes the activity itself, so the button's clicks reach onClick below, which checks the
        // view id.
        butSubmit.setOnClickListener(this);
    }

    @Override
    public void rightTextViewClick(View v) {
        String contentStr=edContent.getText().toString();
        // Any non-empty text is sent, including text that is only spaces.
        if(contentStr.length()>0){
            submitData(contentStr);
        }else{
            ToastUtil.showToast("提交反馈不能为空");
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.but_feedback_submit){
            String contentStr=edContent.getText().toString();
            // Here empty input is ignored without a toast, unlike the header path.
            if(contentStr.length()>0){
                submitData(contentStr);
            }
        }
    }
    private void submitData(final String contentStr){
        // before builds a map with the single key "content" and returns the raw reply string,
        // which after parses; a failure during the request goes to exception and shows the failure
        // toast.
        new MyAsyncTask<Void, Void, String>(FeedbackActivity.this, false) {
            @Override
            public String before(Void... params) throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("content", contentStr);
                return RemoteImpl.getInstance().submitFeedback(app,map);
            }

            @Override
            public void after(String result) {
                // Code 0 shows success and closes the page. Other codes, or a reply that is not
                // valid JSON, show failure.
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        ToastUtil.showToast("反馈成功");
                        // The page closes only after a successful submission, so on failure the
                        // typed text stays in place for a retry.
                        finish();
                    } else {
                        ToastUtil.showToast("反馈失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("反馈失败");
                }
            }

            @Override
            public void exception() {
                ToastUtil.showToast("反馈失败");
            }
        }.execute();
    }
}
