/*
 * Submits the params map to "prop/storeFirstFigure", stores the body, message and code for every
 * status, and then signals the Handler with 100, -99999 or 101 depending on the status code. Only
 * getResult is exposed, so the message and code fields are not visible to the caller.
 */
package com.melvovio.net.request;

import android.content.Context;
import android.os.Handler;

import com.melvovio.net.http.HttpRequest;
import com.melvovio.net.http.HttpResponse;
import com.melvovio.util.CommonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 	  首图提交异步联网任务类
 */
public final class FirstFigureSubmitTask implements Runnable {

	private Context context;
	private Handler handler;
	private JSONObject result;
	private String message = null;
	private HashMap<String, String> params;
	private int code;
	/**
	 * The map reference is stored as given, so entries the caller changes before run executes are
	 * the ones that get sent.
	 */
	public FirstFigureSubmitTask(Context context,Handler handler, HashMap<String, String> params) {
		this.context = context;
		this.handler = handler;
		this.params = params;
	}

	@Override
	public final void run() {
		try {
			CommonUtil.log("\u83b7\u53d6\u9996\u56fe\u63d0\u4ea4 \u4e0a\u4f20\u53c2\u6570\uff1ainjosnMap--------------->"+params);
			HttpRequest httpRequest = new HttpRequest("prop/storeFirstFigure", params, context);
			HttpResponse httpResponse = httpRequest.execute();
			int statusCode = httpResponse.getCode();
			// Stored before the branch, so getResult returns the body even when the status is not
			// 0.
			result = httpResponse.getResult();
			message = httpResponse.getMessage();
			code = httpResponse.getCode();
			if (statusCode == 0) {
				handler.sendEmptyMessage(100);
			} else if (statusCode == -99999) {
				handler.sendEmptyMessage(-99999);
			} else {
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			// On an exception the handler receives no message.
			e.printStackTrace();
		}
	}

	public JSONObject getResult() {
		return result;
	}
}
