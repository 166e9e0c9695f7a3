/*
 * Fetches one message from "message/detail" with the given params and signals the Handler with
 * 100, -99999 or 101 depending on the status code. The body is stored only on status 0, so
 * getResult returns null after any other outcome and also before run has finished.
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
 * 类功能说明  消息详情任务类
 */
public final class MessageDetailTask implements Runnable {
	
	private Context context;
	private Handler handler;
	private JSONObject result;
	private HashMap<String, String> params = new HashMap<String, String>();
	
	public MessageDetailTask(Context context, Handler handler,
			HashMap<String, String> params) {
		this.context = context;
		this.handler = handler;
		this.params = params;
	}

	@Override
	public final void run() {
		try {
			CommonUtil.logE("\u83b7\u53d6\u6d88\u606f\u8be6\u60c5\u8bf7\u6c42\u53c2\u6570:inJsonObject:"+params);
			HttpRequest httpRequest = new HttpRequest("message/detail", params, context);
			HttpResponse httpResponse = httpRequest.execute();
			int statusCode = httpResponse.getCode();
			if (statusCode == 0) {
				result = httpResponse.getResult();
				handler.sendEmptyMessage(100);
			} else if (statusCode == -99999) {
				handler.sendEmptyMessage(-99999);
			} else {
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			// On an exception only the stack trace is printed and no message is sent.
			e.printStackTrace();
		}
	}
	
	public JSONObject getResult() {
		return result;
	}

}
