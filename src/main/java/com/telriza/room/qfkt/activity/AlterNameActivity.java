/*
 * Screen for editing the user's nickname. initView adds a "save" text button to the title bar,
 * initData fills the field with the name the app has stored, and rightTextViewClick checks the
 * entry and sends it to the server on a background task. On a zero code, the nick_name returned by
 * the server replaces the app's stored name and the screen closes. Any other code only shows the
 * server's message.
 */
package com.telriza.room.qfkt.activity;

import android.view.View;
import android.widget.EditText;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterNameActivity extends BaseActivity{

	
	EditText etName;
	
	@Override
	public boolean isJudgeNetwork() {
	    // Sets the title here as well as answering the network check with true.
	    this.tvHomeMiddleTitle.setText("修改昵称");
		return true;
	}

	@Override
	public View initView() {
		View view = View.inflate(this, R.layout.activity_alter_name, null);
		this.ivHomeRightview.setVisibility(View.GONE);
		this.tvHomeRightView.setVisibility(View.VISIBLE);
		this.tvHomeRightView.setText("保存");
		etName = (EditText) view.findViewById(R.id.et_name);
		
		return view;
	}

	@Override
	public void initData() {
		etName.setText(app.getUserName());
	}

	@Override
	public void addListener() {
		
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void rightTextViewClick(View v) {
		
		
		final String name = etName.getText().toString();
		// Only an empty entry is refused, so a name made of spaces is still sent.
		if(name == null || "".equals(name)){ToastUtil.showToast("请输入有效昵称"); return;}
		
		// An unchanged name skips the request entirely.
		if(name.equals(app.getUserName())){ToastUtil.showToast("昵称没有变化"); return;}
		
		new MyAsyncTask<Void, Void, String>(this, false) {
			@Override
			public String before(Void... v) throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", name);
				// Only the name is sent, and the server's reply string is handed to after().
				return RemoteImpl.getInstance().setUserInfo(app, params);
			}

			@Override
			public void after(String json) {
				try {
					// A reply that is not JSON, or lacks code, msg or data, throws JSONException,
					// which is only printed, so the screen stays open with no message.
					JSONObject jsonObject = new JSONObject(json);
					int code = jsonObject.getInt("code");
					String msg = jsonObject.getString("msg");
					
					if(code != 0) {
						ToastUtil.showToast(msg);
					}else{
						JSONObject jsonData = jsonObject.getJSONObject("data");
						LogUtil.e("昵称********"+jsonData.toString());
						String nickName = jsonData.getString("nick_name");
						// Stores the name the server returned, not the typed text.
						app.setUserName(nickName);
						ToastUtil.showToast(msg);
						AlterNameActivity.this.finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			// A failed request shows nothing and leaves the screen open.
			@Override
			public void exception() {
				
			}

		}.execute();
		
	}

}
