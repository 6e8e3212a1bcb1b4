/*
 * Shows short toasts through the application context held by ZnxhBaseApplication.
 */
package com.telriza.room.qfkt.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;

/**
 * Short toast on the application context; may be called from any thread.
 */
public class ToastUtil {

	public static void showToast(final String msg) {
		// Off the main thread, the toast is posted to the main looper instead, because a Toast
		// needs a thread with a Looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ZnxhBaseApplication.context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ZnxhBaseApplication.context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
