package com.telriza.room.qfkt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.db.DbManage;
import com.telriza.room.qfkt.util.down.DownManage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/**
 * Base of the app's tests: the stand-in server started per test with qfkt.api pointing at it, the
 * permissions the app asks for granted, and Wi-Fi up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ApiServer server;
	protected ZnxhBaseApplication app;

	@Before
	public void startServer() {
		server = ApiServer.start();
		System.setProperty("qfkt.api", server.baseUrl());
		app = (ZnxhBaseApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("qfkt.api");
	}

	/** Connects the given network type, or none when type is -1. */
	protected void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		if (info != null) {
			shadowOf(cm).setNetworkInfo(type, info);
		}
	}

	/** Runs the main looper until cond holds; fails after 10 s. */
	protected static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the replies to every background request sent so far have been handled. */
	protected static void replies() {
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		waitUntil(last::isDone);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in as a seeded user of the stand-in server. */
	protected void loginAs(String uid) {
		app.setUid(uid);
		app.setToken("token-user-" + uid);
	}

	/** Starts the activity the intent names, as the system would. */
	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity started from the application, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Launches with background tasks held until the first layout is done, as replies come after it on a phone. */
	protected static <T extends Activity> T launchLaidOut(Class<T> cls, Intent intent) {
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		T activity;
		try {
			activity = launch(cls, intent);
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		return activity;
	}

	/** The app's database and download singletons outlive a test's application: start each test afresh. */
	@Before
	public void freshSingletons() {
		ReflectionHelpers.setStaticField(DbManage.class, "manage", null);
		ReflectionHelpers.setStaticField(DownManage.class, "manage", null);
	}
}
