package com.telriza.room.qfkt.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.telriza.room.qfkt.dialog.ProgressDialog;

/**
 * before runs in the background; after (or exception, when before threw or gave null) runs on
 * the main thread. With showDialog and an Activity context a waiting dialog covers the task.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
		implements ITask<Params, Progress, Result> {
	private Context context;
	private boolean showDialog;
	private ProgressDialog dialog;
	private boolean failed;

	public MyAsyncTask(Context context, boolean showDialog) {
		this.context = context;
		this.showDialog = showDialog;
	}

	@Override
	protected void onPreExecute() {
		if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = new ProgressDialog(context);
			dialog.showWaitingDialog("", false);
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		try {
			return before(params);
		} catch (Exception e) {
			LogUtil.w("MyAsyncTask", e);
			failed = true;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (dialog != null) {
			dialog.dissmissWaitingDialog();
		}
		if (failed || result == null) {
			exception();
		} else {
			after(result);
		}
	}
}
