/*
 * Runnable that posts the client type and the installed versionName to app/version and reports the
 * outcome to a Handler by message code. The handler's code then reads getJson or getErrorCode.
 * reportFailure gives the caller one place to close the progress dialog and show a failure toast.
 */
package com.melvovio.net.request;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.melvovio.R;
import com.melvovio.net.http.HttpRequest;
import com.melvovio.net.http.HttpResponse;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.CustomDialogProgressHandler;
import com.melvovio.util.DialogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 类功能说明  版本检查任务类
 */
public final class VersionRequest implements Runnable {

	private Context context;
	private Handler handler;
	private JSONObject json;
	private int errorCode;

	public VersionRequest(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Sends the installed versionName; 100 on status 0 (the result is kept for getJson), -99999
	 * unchanged, otherwise 101 with the code kept for getErrorCode.
	 */
	@Override
	public final void run() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("client", "android");
			params.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			CommonUtil.logE("版本检查请求参数："+params);
			HttpRequest httpRequest = new HttpRequest("app/version", params, context);
			HttpResponse httpResponse = httpRequest.execute();
			int statusCode = httpResponse.getCode();
			if (statusCode == 0) {
				// Stored before the message is sent, so the handler finds the result when it calls
				// getJson.
				json = httpResponse.getResult();
				handler.sendEmptyMessage(100);
			} else if (statusCode == -99999) {
				handler.sendEmptyMessage(-99999);
			} else {
				// Kept before 101 is sent, so getErrorCode returns the server's code.
				errorCode = statusCode;
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			// If getPackageInfo or anything else here throws, no message reaches the handler.
			e.printStackTrace();
		}
	}

	public JSONObject getJson() {
		return json;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 主线程调用：关闭“初始化数据...”进度框并提示加载失败
	 */
	public void reportFailure() {
		CustomDialogProgressHandler.getInstance().closeCustomCircleProgressDialog();
		DialogUtils.showToastMsg(context, context.getString(R.string.common_toast_net_down_data_fail), Toast.LENGTH_SHORT);
	}
}
