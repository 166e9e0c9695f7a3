/*
 * Singleton navigation helper: opens HomeActivity on the tab given by the "tabIndex" extra and
 * finishes the calling activity, so it leaves the back stack.
 */
package com.melvovio.util;

import android.app.Activity;
import android.content.Intent;

import com.melvovio.activity.HomeActivity;

/**
 * 页面跳转
 */
public class JumpTargetActivityUtil {

	private static JumpTargetActivityUtil instance;

	public static synchronized JumpTargetActivityUtil getInstance() {
		if (instance == null) {
			instance = new JumpTargetActivityUtil();
		}
		return instance;
	}

	/**
	 * 打开首页的第 tabIndex 个tab，并关闭当前页面
	 */
	public void jumpToHomeActivity(Activity activity, int tabIndex) {
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.putExtra("tabIndex", tabIndex);
		activity.startActivity(intent);
		activity.finish();
	}
}
