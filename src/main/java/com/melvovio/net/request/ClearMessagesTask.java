/*
 * Posts the params map to "message/clearAll" and signals the Handler with 100 for status 0, -99999
 * passed on as it is, or 101 for any other status. The body is kept only on status 0 and no getter
 * exposes it, so the receiver learns the outcome from the message id alone.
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
 * 类功能说明  消息 --清空消息任务
 */
public final class ClearMessagesTask implements Runnable {
	
	private Context context;
	private Handler handler;
	private JSONObject result;
	private HashMap<String, String> params = new HashMap<String, String>();
	
	public ClearMessagesTask(Context context, Handler handler,
			HashMap<String, String> params) {
		this.context = context;
		this.handler = handler;
		this.params = params;
	}

	@Override
	public final void run() {
		try {
			CommonUtil.logE("\u6e05\u7a7a\u6d88\u606f\u5217\u8868\u8bf7\u6c42\u53c2\u6570:inJsonObject:"+params);
			HttpRequest httpRequest = new HttpRequest("message/clearAll", params, context);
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
			// A thrown exception only prints its stack trace; no message reaches the handler, so
			// the receiver gets no signal for this run.
			e.printStackTrace();
		}
	}
}
