/*
 * Static helpers: logging under one tag, boolean settings in one private SharedPreferences file,
 * null-safe emptiness checks, capturing the screen size and hiding the soft keyboard. Its public
 * static fields hold screen and version-check values for the whole process.
 */
package com.melvovio.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import org.json.JSONArray;

/**
 * 通用工具：日志、SharedPreferences、屏幕尺寸、版本信息
 */
public class CommonUtil {

	private static final String TAG = "melvovio";
	private static final String PREFERENCES_NAME = "melvovio";

	/** 屏幕宽高（像素） */
	public static int WIDTH_SCREEN;
	/**
	 * Both stay 0 until initScreen runs with an activity.
	 */
	public static int HEIGHT_SCREEN;
	/** 屏幕分辨率 宽x高 */
	public static String SCREENPIXEL = "";
	/** 版本检查结果：状态、新版本号、下载地址 */
	public static String STATUS = "";
	public static String NEW_VERSION = "";
	public static String NEW_DOWNLOADURL = "";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void logE(String msg) {
		Log.e(TAG, msg);
	}

	public static void saveBooleanOfSharedPreferences(Context context, String key, boolean value) {
		// commit writes synchronously on the calling thread; its success flag is not checked.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanOfSharedPreferences(Context context, String key, boolean defValue) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	/**
	 * 数组不为空且有元素时为 true
	 */
	public static boolean NoEmptyArray(JSONArray array) {
		// Example: null and [] both give false, and ["a"] gives true.
		return array != null && array.length() > 0;
	}

	/**
	 * 列表为 null 或无元素时为 true
	 */
	public static boolean isEmptyList(List<?> list) {
		// Opposite sense to NoEmptyArray: null or an empty list gives true.
		return list == null || list.isEmpty();
	}

	public static void initScreen(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		WIDTH_SCREEN = metrics.widthPixels;
		HEIGHT_SCREEN = metrics.heightPixels;
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token selects the window whose keyboard is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
