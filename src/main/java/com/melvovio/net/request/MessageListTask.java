/*
 * Requests "message/list" with the caller's params, stores the whole body for every status, then
 * signals the Handler with 100, -99999 or 101. The body is turned into a list later by
 * getMessages, which the caller runs after the signal and which reads the "messageList" array out
 * of the stored result.
 */
package com.melvovio.net.request;

import android.content.Context;
import android.os.Handler;

import com.melvovio.net.http.HttpRequest;
import com.melvovio.net.http.HttpResponse;
import com.melvovio.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类功能说明  获取消息列表消息任务类
 */
public final class MessageListTask implements Runnable {
	
	private Context context;
	private Handler handler;
	private JSONObject result = null;
	/** 查询参数 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/** 消息列表 */
	private ArrayList<JSONObject> messages;

	public MessageListTask(Context context, Handler handler,HashMap<String, String> params) {
		this.context = context;
		this.handler = handler;
		this.params = params;
		messages = new ArrayList<JSONObject>();
	}

	@Override
	public final void run() {
		try {
			CommonUtil.logE("\u83b7\u53d6\u6d88\u606f\u5217\u8868\u5217\u8868\uff1ainJsonObject\uff1a"+params);
			HttpRequest httpRequest = new HttpRequest("message/list", params, context);
			HttpResponse httpResponse = httpRequest.execute();
			int statusCode = httpResponse.getCode();
			// Set before the branch, so getResult and getMessages see the body even when the
			// status is not 0.
			result = httpResponse.getResult();
			if (statusCode == 0) {
				handler.sendEmptyMessage(100);
			} else if (statusCode == -99999) {
				handler.sendEmptyMessage(-99999);
			} else {
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			// On an exception no message is sent and result may still be null.
			e.printStackTrace();
		}
	}
	
	public JSONObject getResult() {
		return result;
	}
	
	/**
	 * Returns an empty list when run has stored no body, the array is missing, or NoEmptyArray
	 * returns false. Entries are appended to the list made in the constructor, which is never
	 * cleared here, so each call adds the array again: a 3-item array gives size 3 on the first
	 * call and 6 on the second.
	 */
	public ArrayList<JSONObject> getMessages() {
		if (result != null) {
			JSONArray messageArray = result.optJSONArray("messageList");
			if (CommonUtil.NoEmptyArray(messageArray)) {
				CommonUtil.log("\u83b7\u53d6\u6d88\u606f\u5217\u8868skillEvaluateListArray.length()\uff1a"+messageArray.length());
				for (int i = 0; i < messageArray.length(); i++) {
					try {
						JSONObject json = messageArray.getJSONObject(i);
						CommonUtil.log("\u83b7\u53d6\u6d88\u606f\u5217\u8868json\uff1a"+json);
						messages.add(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return messages;
	}

}
