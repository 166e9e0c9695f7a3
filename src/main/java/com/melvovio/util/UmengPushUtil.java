/*
 * Reads the Umeng push registration id into the static deviceToken and logs it. deviceToken keeps
 * its initial value until getDeviceToken runs.
 */
package com.melvovio.util;

import android.content.Context;

import com.umeng.message.PushAgent;

/**
 * 友盟推送：设备号
 */
public class UmengPushUtil {

	/** 推送设备号，登录时上传；未取得时为 "" */
	public static String deviceToken = "";

	private static UmengPushUtil instance;

	public static synchronized UmengPushUtil getInstance() {
		if (instance == null) {
			instance = new UmengPushUtil();
		}
		return instance;
	}

	public void getDeviceToken(Context context) {
		deviceToken = PushAgent.getInstance(context).getRegistrationId();
		CommonUtil.log("deviceToken:" + deviceToken);
	}
}
