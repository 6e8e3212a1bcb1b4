/*
 * A single-button notice with a title and a body, styled by dialog_sign when it is built from an
 * Activity. Its views are inflated in the theme constructor. The public OK button and any
 * unconsumed touch on the root view both dismiss it, and neither path checks setCancelable. A
 * caller that sets its own click listener on butDialogOk replaces the dismiss and must close the
 * dialog itself.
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
import android.widget.Button;
import android.widget.TextView;

import com.telriza.room.qfkt.R;

/**弹出对话框
 */
public class SignDialog extends Dialog implements View.OnClickListener {
	private Activity context;
	private TextView tvContent;
	private TextView tvTitle;
	public Button butDialogOk;

	public SignDialog(Context context, boolean cancelable,
                      DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public SignDialog(Context context, int theme) {
		super(context, theme);
		initUI();
	}
	public SignDialog(Activity context) {
		this(context, R.style.dialog_sign);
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

	/**
	 * Built during construction, so setTitleOfDes works before show(). The three-argument
	 * constructor with a listener skips this and leaves the views null.
	 */
	private void initUI() {
		View parentView = getLayoutInflater().inflate(R.layout.dialog_sign, null);
		tvContent=(TextView) parentView.findViewById(R.id.tv_sign_dialog_content);
		tvTitle=(TextView) parentView.findViewById(R.id.tv_sign_dialog_title);
		butDialogOk= (Button) parentView.findViewById(R.id.but_sign_dialog);
		butDialogOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Returning true consumes the touch, so nothing behind the root view receives it.
		parentView.setOnTouchListener(new View.OnTouchListener() {  
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		        dismiss();
		        return true;  
		    }  
		}); 
		// Set after requestWindowFeature, since features cannot be requested once content exists.
		super.setContentView(parentView);
	}
	
	@Override
	public void onClick(View view) {

	}

	/**
	 * Takes the title first and the content second; both views come from initUI, so only the
	 * constructors that run it support this call.
	 */
	public void setTitleOfDes(String title,String content) {
		tvContent.setText(content);
		tvTitle.setText(title);
		
	}
}
