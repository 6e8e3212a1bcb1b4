/*
 * A prompt that shows a version name and a description. The theme constructor builds every view,
 * so setTitleOfDes can run before show, and the Activity constructor routes through it with the
 * dialog_common style. The "no" label and any touch on the root view that no child consumes both
 * dismiss the dialog. tv_dialog_ok is public and has no listener, so the caller decides what
 * confirming does.
 */
package com.telriza.room.qfkt.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telriza.room.qfkt.R;

/**最新版本提示对话框
 */
public class BottomDialogNewsVersion extends Dialog implements View.OnClickListener {
	private Activity context;
	private TextView tv_dialog_news;
	private TextView tv_dialog_des;
	public TextView tv_dialog_ok;
	/**
	 * Skips initUI, so the text views stay null and setTitleOfDes cannot be used after this
	 * constructor.
	 */
	public BottomDialogNewsVersion(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public BottomDialogNewsVersion(Context context, int theme) {
		super(context, theme);
		initUI();
	}
	public BottomDialogNewsVersion(Activity context) {
		this(context, R.style.dialog_common);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager wm = window.getWindowManager();
		wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		window.setAttributes(lp);
	}

	private void initUI() {
		View parentView = getLayoutInflater().inflate(R.layout.dialog_news_version, null);
		tv_dialog_news=(TextView) parentView.findViewById(R.id.tv_dialog_news);
		tv_dialog_des= (TextView) parentView.findViewById(R.id.tv_dialog_des);

		tv_dialog_ok= (TextView) parentView.findViewById(R.id.tv_dialog_ok);

		TextView tv_dialog_no= (TextView) parentView.findViewById(R.id.tv_dialog_no);
		tv_dialog_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Dismisses on every touch that reaches the root view, whatever setCancelable says, and
		// returning true consumes that touch.
		parentView.setOnTouchListener(new View.OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        dismiss();
		        return true;  
		    }  
		}); 
		// Content is set only after requestWindowFeature, since a window feature cannot be
		// requested once content has been added.
		super.setContentView(parentView);
	}
	
	@Override
	public void onClick(View view) {

	}
	/**
	 * Puts a fixed label in front of each value, e.g. "最新版本:" before news.
	 */
	public void setTitleOfDes(String news,String des) {
		tv_dialog_news.setText("最新版本:"+news);
		tv_dialog_des.setText("版本描述:"+des);
		
	}
}
