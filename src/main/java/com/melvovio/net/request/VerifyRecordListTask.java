/*
 * Requests "publicorder/verifyCodeList" with the caller's params, stores the body for every status
 * and then signals the Handler with 100, -99999 or 101. getVerifyRecords is called afterwards to
 * copy the "verifyArray" array from the stored body into the records list.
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
 * 类功能说明  消费码验证记录列表任务类
 */
public final class VerifyRecordListTask implements Runnable {
	
	private Context context;
	private Handler handler;
	private JSONObject result = null;
	/** 查询参数 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/** 消费码验证记录列表 */
	private ArrayList<JSONObject> records;

	public VerifyRecordListTask(Context context, Handler handler,HashMap<String, String> params) {
		this.context = context;
		this.handler = handler;
		this.params = params;
		records = new ArrayList<JSONObject>();
	}

	@Override
	public final void run() {
		try {
			CommonUtil.logE("\u83b7\u53d6\u9a8c\u8bc1\u8be6\u60c5\uff1a\u6d88\u8d39\u7801\u8bb0\u5f55\u5217\u8868\uff1ainJsonObject\uff1a"+params);
			HttpRequest httpRequest = new HttpRequest("publicorder/verifyCodeList", params, context);
			HttpResponse httpResponse = httpRequest.execute();
			int statusCode = httpResponse.getCode();
			// Stored before the branch, so records can be read from the body even when the status
			// is not 0.
			result = httpResponse.getResult();
			if (statusCode == 0) {
				handler.sendEmptyMessage(100);
			} else if (statusCode == -99999) {
				handler.sendEmptyMessage(-99999);
			} else {
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			// On an exception no message is sent and result may remain null.
			e.printStackTrace();
		}
	}
	
	public JSONObject getResult() {
		return result;
	}
	
	/**
	 * Returns an empty list when there is no body, the array is missing, or NoEmptyArray returns
	 * false. Entries are appended to the constructor's list without clearing it first, so a second
	 * call repeats them: 2 records give size 2 on the first call and 4 on the next.
	 */
	public ArrayList<JSONObject> getVerifyRecords() {
		if (result != null) {
			JSONArray verifyArrays = result.optJSONArray("verifyArray");
			if (CommonUtil.NoEmptyArray(verifyArrays)) {
				for (int i = 0; i < verifyArrays.length(); i++) {
					try {
						JSONObject json = verifyArrays.getJSONObject(i);
						CommonUtil.log("\u83b7\u53d6\u9a8c\u8bc1\u8bb0\u5f55json\uff1a"+json);
						records.add(json);
					} catch (JSONException e) {
						// An element that is not a JSON object is skipped and the remaining
						// elements still load.
						e.printStackTrace();
					}
				}
			}
		}
		return records;
	}

}
