/*
 * Holds process-wide state. onCreate stores the Application instance and sets up the image loader
 * with default settings. Activities register through addActivity so that exit can finish them all,
 * and static fields keep the signed-in user's ids and names. The static getters return an empty
 * string until the matching setter runs.
 */
package com.melvovio.base;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用：打开的Activity列表、登录信息、图片加载初始化
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private static boolean loggedIn = false;
	private static String userId = "";
	private static String name = "";
	private static String storeId = "";
	private static String storeName = "";
	private static JSONObject userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// addActivity reads this field, so it works only after onCreate; Android creates the
		// Application before any activity.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static void addActivity(Activity activity) {
		instance.activities.add(activity);
	}

	/**
	 * 退出程序：关闭所有加入的Activity
	 */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Emptied after the loop, so a second exit call finds nothing to finish.
		activities.clear();
	}

	public static void setLoggedIn(boolean isLoggedIn) {
		loggedIn = isLoggedIn;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static void setName(String userName) {
		name = userName;
	}

	public static String getStoreId() {
		return storeId;
	}

	public static void setStoreId(String id) {
		storeId = id;
	}

	public static String getStoreName() {
		return storeName;
	}

	public static void setStoreName(String nameOfStore) {
		storeName = nameOfStore;
	}

	public static void setUserInfo(JSONObject info) {
		userInfo = info;
	}
}
