/*
 * Shows the gold-coin rules as two title and body pairs, one for earning and one for spending.
 * initView first fills them from four SharedPreferences keys. initData then fetches the rules from
 * the server and overwrites both the views and those keys. The cached text therefore appears
 * straight away, and the fresh text replaces it once the request succeeds.
 */
package com.telriza.room.qfkt.activity;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.bean.RuleBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.SharedPreferenceUtil;
import com.telriza.room.qfkt.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币规则页面
 *
 */
public class RuleActivity extends BaseActivity {

    /**
     * The four rule views are looked up in initView. The request's after callback then writes to
     * them, so initView must have run before initData.
     */
    private TextView tvGetTitle;
    private TextView tvGetContent;
    private TextView tvUseTitle;
    private TextView tvUseContent;

    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_rule,null);

        tvHomeMiddleTitle.setText("金币规则");
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.GONE);
        tvGetTitle=(TextView)view.findViewById(R.id.tv_rule_get_title);
        tvGetContent=(TextView)view.findViewById(R.id.tv_rule_get_content);
        tvUseTitle=(TextView)view.findViewById(R.id.tv_rule_use_title);
        tvUseContent=(TextView)view.findViewById(R.id.tv_rule_use_content);

        // These four keys are the cache that getRuleData writes after a successful fetch. On a
        // first launch nothing has been saved yet.
        String getTitle = SharedPreferenceUtil.getString(this, "get_title");
        String getContent = SharedPreferenceUtil.getString(this, "get_content");
        String useTitle = SharedPreferenceUtil.getString(this, "use_title");
        String useContent = SharedPreferenceUtil.getString(this, "use_content");
        // Only get_title decides whether the cache is used. If it is present, all four views are
        // filled, even if another key was never saved. If it is null or empty, the layout's own
        // text stays until the fetch returns.
        if(getTitle!=null&&!"".equals(getTitle)){
            tvGetTitle.setText(getTitle);
            tvGetContent.setText(getContent);
            tvUseTitle.setText(useTitle);
            tvUseContent.setText(useContent);
        }
        return view;
    }

    @Override
    public void initData() {
        getRuleData();
    }

    @Override
    public void addListener() {

    }

    /**
     * Sends the gold-rule request through RemoteImpl. The response string returned by before is
     * what after parses.
     */
    private void getRuleData() {
        new MyAsyncTask<Void,Void,String>(this,false){

            @Override
            public String before(Void... params) throws Exception {
                return RemoteImpl.getInstance().getGoldRule(app,null);
            }

            @Override
            public void after(String jsonStr) {
                JSONObject jsonObject= null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    // Only code 0 updates anything. Any other code, or a JSONException, leaves the
                    // cached or layout text on screen. The exception is only printed.
                    if (jsonObject.getInt("code") == 0) {
                        String dataStr = jsonObject.getString("data");
                        Gson gson =new Gson();
                        RuleBean ruleBean = gson.fromJson(dataStr, RuleBean.class);
                        // The data object holds two nested parts: get for the earning rules and
                        // use for the spending rules. Each has a title and a content.
                        RuleBean.RuleGetData getData = ruleBean.get;
                        RuleBean.RuleUseData useData = ruleBean.use;

                        // The empty-string prefix turns each value into a String. A missing title
                        // or content is shown as the literal text null.
                        tvGetTitle.setText(""+getData.title);
                        tvGetContent.setText(""+getData.content);
                        tvUseTitle.setText(""+useData.title);
                        tvUseContent.setText(""+useData.content);

                        // Saving after the views are set means the next visit shows this response
                        // at once, through the check in initView.
                        SharedPreferenceUtil.saveString(RuleActivity.this, "get_title", getData.title);
                        SharedPreferenceUtil.saveString(RuleActivity.this, "get_content", getData.content);
                        SharedPreferenceUtil.saveString(RuleActivity.this, "use_title", useData.title);
                        SharedPreferenceUtil.saveString(RuleActivity.this, "use_content", useData.content);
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

    @Override
    public void rightTextViewClick(View v) {
        ToastUtil.showToast("kkkk");
    }

    @Override
    public void onClick(View v) {

    }

}
