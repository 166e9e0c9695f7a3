/*
 * Builds the login form from the stored username and password, a fixed client value and the static
 * deviceToken, and posts it to "/store/user/login". When the status is 0 and the body's code is
 * "0000", the user and store fields are written into MyApplication and a shared-preferences flag
 * is set before 209 is sent. Other statuses send 210 and -99999 is passed on. Unlike the sibling
 * tasks, a thrown exception also sends 210, so a failed request still produces a message.
 */
package com.melvovio.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melvovio.base.MyApplication;
import com.melvovio.net.http.HttpRequest;
import com.melvovio.net.http.HttpResponse;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.UmengPushUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 *  登陆入口异步联网 任务类
 */
public final class LoginTask implements Runnable {

	private String TAG = "Login";
	private Context context;
	private Handler handler;
	private JSONObject result;
	private String username;
	private String password;
	private String message = null;
	private int code;
	
	public LoginTask(Handler handler, Context context, String username, String password) {
		this.handler = handler;
		this.context = context;
		this.username = username;
		this.password = password;
	}

	@Override
	public final void run() {
		try {
			// The map is built inside run, so username, password and deviceToken are read when the
			// task executes, not when it is constructed.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			params.put("password", password);
			params.put("client", "android");
			params.put("deviceToken", UmengPushUtil.deviceToken);
			// the password is masked before the parameters are logged
			HashMap<String, String> logParams = new HashMap<String, String>(params);
			logParams.put("password", "******");
			CommonUtil.logE("\u767b\u9646\u63d0\u4ea4\u53c2\u6570------------>"+logParams);
			HttpRequest httpRequest = new HttpRequest("/store/user/login", params, context);
			HttpResponse httpResponse = httpRequest.execute();
			int statusCode = httpResponse.getCode();
			// The pooled Message carries the server message in obj on the 209 and 210 paths; the
			// -99999 path and the catch send empty messages whose obj is null.
			Message msg = handler.obtainMessage();
			msg.obj = httpResponse.getMessage();
			result = httpResponse.getResult();
			message = httpResponse.getMessage();
			code = httpResponse.getCode();
			if (statusCode == 0) {
				JSONObject jsonObj = httpResponse.getResult();
				// Login state is saved only when the body's code is "0000", yet 209 is sent for
				// any status 0. A missing "code" key or a null body throws, and the catch then
				// sends 210.
				if (jsonObj.getString("code").equals("0000")) {
					Log.e(TAG, "initRsultDataFinishi");
					Log.e(TAG, jsonObj.toString());
					CommonUtil.saveBooleanOfSharedPreferences(context,"AGAIN_LOGIN", true);
					MyApplication.setLoggedIn(true);
					// optString with an empty default means a missing userID, name, storeID or
					// storeName stores "" instead of throwing, unlike the getString call on
					// "code".
					MyApplication.setUserId(jsonObj.optString("userID",""));
					MyApplication.setName(jsonObj.optString("name",""));
					MyApplication.setStoreId(jsonObj.optString("storeID",""));
					MyApplication.setStoreName(jsonObj.optString("storeName",""));
					MyApplication.setUserInfo(jsonObj);
					
				}
				msg.what = 209;
				handler.sendMessage(msg);
			} else if (statusCode == -99999) {
				handler.sendEmptyMessage(-99999);
			} else {
				msg.what = 210;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Sent after any exception, including one from the "code" lookup, so the receiver
			// treats a malformed success body the same as a failed login.
			handler.sendEmptyMessage(210);
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public JSONObject getResult() {
		return result;
	}
}
