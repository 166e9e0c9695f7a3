/*
 * Asks "message/bubbleNum" using the current user id from MyApplication and a type of "0". It
 * stores the body for every status and signals the Handler with 100, -99999 or 101. The task takes
 * no request parameters and builds its own map each time run executes.
 */
package com.melvovio.net.request;

import android.content.Context;
import android.os.Handler;

import com.melvovio.base.MyApplication;
import com.melvovio.net.http.HttpRequest;
import com.melvovio.net.http.HttpResponse;
import com.melvovio.util.CommonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 类功能说明  消息获取未读消息提示数量任务类
 */
public final class UnreadMessageCountTask implements Runnable {
	
	private Context context;
	private Handler handler;
	private JSONObject result = null;

	public UnreadMessageCountTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// The user id is read at run time, so it reflects the value MyApplication holds when
			// the task executes, which may be "" or null if none has been set.
			params.put("userID", MyApplication.getUserId());
			params.put("type", "0");
			CommonUtil.logE("\u83b7\u53d6\u6d88\u606f\u672a\u8bfb\u6570\u91cf\u63d0\u4ea4\u53c2\u6570------------>"+params);
			HttpRequest httpRequest = new HttpRequest("message/bubbleNum", params, context);
			HttpResponse httpResponse = httpRequest.execute();
			int statusCode = httpResponse.getCode();
			// Set before the branch, so the body is available for every status.
			result = httpResponse.getResult();
			if (statusCode == 0) {
				handler.sendEmptyMessage(100);
			} else if (statusCode == -99999) {
				handler.sendEmptyMessage(-99999);
			} else {
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			// On an exception only the stack trace is printed; no message is sent.
			e.printStackTrace();
		}
	}

	public JSONObject getResult() {
		return result;
	}
	
}
