/*
 * Static helpers that read and write typed values in one private preferences file. Fixed keys
 * cover the cached category reply and the login fields. Every write uses commit, which writes to
 * disk synchronously and blocks the calling thread until it finishes.
 */
package com.telriza.room.qfkt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for all stored values. Missing values read as "", false or 0.
 */
public class SharedPreferenceUtil {
	private static final String NAME = "qfkt_config";
	private static final String CATEGORY = "category_json";
	/** The stored login: what ZnxhBaseApplication.clearLocalData clears in memory. */
	private static final String[] LOGIN_KEYS = { "uid", "token", "user_pic", "user_name",
			"openid", "access_token", "expires_in" };

	/**
	 * This is looked up fresh on each call, but the platform caches SharedPreferences per name, so
	 * the file is not read again each time.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return sp(context).getString(key, "");
	}

	public static void saveString(Context context, String key, String value) {
		// commit rather than apply, so the value is on disk before this returns; the boolean
		// result of commit is not checked.
		sp(context).edit().putString(key, value).commit();
	}

	/**
	 * A key stored with another type makes getBoolean throw ClassCastException instead of
	 * returning the default.
	 */
	public static boolean getBooleanFalse(Context context, String key) {
		return sp(context).getBoolean(key, false);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return sp(context).getInt(key, 0);
	}

	public static void saveInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key) {
		return sp(context).getLong(key, 0);
	}

	public static void saveLong(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).commit();
	}

	/** 缓存的年级列表(/category/list 的原始回复) */
	public static String getCategoryShare(Context context) {
		return getString(context, CATEGORY);
	}

	public static void setCategoryShare(Context context, String json) {
		saveString(context, CATEGORY, json);
	}

	/** 退出登录时清除保存的用户信息 */
	public static void clearLoginInfo(Context context) {
		// All removals share one editor, so a single commit writes them together. Other keys, such
		// as the category cache, are kept.
		SharedPreferences.Editor editor = sp(context).edit();
		for (String key : LOGIN_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}
}
