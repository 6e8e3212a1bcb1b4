/*
 * A loading overlay that wraps one full-screen Dialog, created on the first show and reused by
 * every later show. The context must be an Activity, since its layout inflater is obtained through
 * a cast.
 */
package com.telriza.room.qfkt.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.util.TextUtil;

/**加载进度对话框
 */
public class ProgressDialog {
	private Context context = null;
	private Dialog dialog = null;
	private View waitingView=null;
	public ProgressDialog(Context context){
		this.context = context;
	}
	/**
	 * Shorthand with no default prompt text and with the plain colour background.
	 */
	public void showWaitingDialog(String content, boolean cancelable) {
		this.showWaitingDialog(content, cancelable, false, false);
	}
	
	public void showWaitingDialog(String content, boolean cancelable, boolean isGif, boolean isLoadingPrompt) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.dialog_windowFullscreen);
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			waitingView = inflater.inflate(R.layout.view_loading,null);
			dialog.setContentView(waitingView);
		}

		// With isLoadingPrompt set, blank content is replaced by the please_wait string.
		if (isLoadingPrompt && TextUtil.stringIsNull(content)) {
			content = context.getString(R.string.please_wait);
		}
		
		if (isGif) {
			waitingView.setBackgroundResource(R.drawable.img_loading_super_bg);
		} else {
			waitingView.setBackgroundColor(context.getResources().getColor(R.color.color_hei_8));
		}
		TextView tv = (TextView) waitingView.findViewById(R.id.tv_id);
		// The label is made visible only for non-empty content.
		if(!"".equals(content)){
			tv.setVisibility(View.VISIBLE);
			tv.setText(content);
		}
		dialog.setCancelable(cancelable);
		dialog.show();
	}
	
	public void dissmissWaitingDialog() {
		// Does nothing before the first show; the dialog is kept so the next show can reuse it.
		if(dialog != null) {
			dialog.dismiss();
		}
	}
	
	
}
