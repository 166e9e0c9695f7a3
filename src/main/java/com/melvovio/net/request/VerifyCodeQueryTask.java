/*
 * Sends the params map to "publicorder/queryVerifyCode", stores the body, message and code for
 * every status, then signals the Handler with 100 for status 0, -99999 passed on as it is, or 101
 * otherwise. The getters return null, "" and 0 until run has stored the response, so the caller
 * should read them only after the signal.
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
 * @类功能说明  后台任务 -- 消费码查询任务类
 */
public final class VerifyCodeQueryTask implements Runnable {

	private Context context;
	private Handler handler;
	private JSONObject result;
	private int code;
	private String message = "";
	private HashMap<String,String> params = new HashMap<String,String>();

	public VerifyCodeQueryTask(Context context,Handler handler , HashMap<String,String> params) {
		this.context = context;
		this.handler = handler;
		this.params = params;
	}

	@Override
	public final void run() {
		try {
			CommonUtil.logE("\u6d88\u8d39\u7801\u67e5\u8be2\u8bf7\u6c42\u53c2\u6570:inJsonObject:"+params);
			HttpRequest httpRequest = new HttpRequest("publicorder/queryVerifyCode", params, context);
			HttpResponse httpResponse = httpRequest.execute();
			int statusCode = httpResponse.getCode();
			result = httpResponse.getResult();
			message = httpResponse.getMessage();
			// code equals statusCode, which lets the receiver distinguish the statuses that are
			// folded into 101.
			code = httpResponse.getCode();
			if (statusCode == 0) {
				handler.sendEmptyMessage(100);
			} else if (statusCode == -99999) {
				handler.sendEmptyMessage(-99999);
			} else {
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			// When an exception is thrown, no message is sent and the fields keep whatever values
			// were set before the throw.
			e.printStackTrace();
		}
	}

	public JSONObject getResult() {
		return result;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
