/*
 * A yes/no prompt whose message and confirm label the caller sets. tv_dialog_ok is public and has
 * no listener, while tv_dialog_no dismisses. The theme constructor builds the views, and the
 * Activity constructor routes through it with the dialog_common style. A local cancelable flag
 * mirrors Dialog's own setting, so touches on the root view dismiss the dialog only while it is
 * cancelable.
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

/**弹出提示对话框
 */
public class PromptDialog extends Dialog implements View.OnClickListener {
	private Activity context;
	/**
	 * Starts true, so root touches dismiss the dialog until setCancelable(false) is called.
	 */
	private boolean cancelable = true;
	private TextView tv_dialog_content;
	public TextView tv_dialog_ok;
	/**
	 * The dismiss listener is set on this view, so a caller's own listener replaces the dismiss.
	 */
	public TextView tv_dialog_no;
	/**
	 * Skips initUI, leaving every view null, so the setters and the public text views cannot be
	 * used after this constructor.
	 */
	public PromptDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public PromptDialog(Context context, int theme) {
		super(context, theme);
		initUI();
	}
	public PromptDialog(Activity context) {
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
		View parentView = getLayoutInflater().inflate(R.layout.dialog_prompt, null);
		tv_dialog_content=(TextView) parentView.findViewById(R.id.tv_dialog_content);

		tv_dialog_ok= (TextView) parentView.findViewById(R.id.tv_dialog_ok);
		tv_dialog_no= (TextView) parentView.findViewById(R.id.tv_dialog_no);

		tv_dialog_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A touch that no child consumes dismisses a cancelable dialog, and returning true consumes it.
		parentView.setOnTouchListener(new View.OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        if (cancelable) dismiss();
		        return true;  
		    }  
		}); 
		// Added after requestWindowFeature, which must come before any content is set.
		super.setContentView(parentView);
	}
	
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		cancelable = flag;
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Sets the message and the confirm label, not a title.
	 */
	public void setTitleOfDes(String content,String ok) {
		tv_dialog_content.setText(content);
		tv_dialog_ok.setText(ok);
		
	}
	public void setButtonOk(String ok) {
		tv_dialog_ok.setText(ok);
		
	}
}
