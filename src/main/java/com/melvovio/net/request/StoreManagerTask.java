/*
 * Posts params to "store/charger/info", logs the status code, stores the body for every status and
 * then signals the Handler with 100, -99999 or 101. No parsing happens here; the receiver reads
 * the raw body through getResult once the signal arrives.
 */
package com.melvovio.net.request;

import android.content.Context;
import android.os.Handler;

import com.melvovio.net.http.HttpRequest;
import com.melvovio.net.http.HttpResponse;
import com.melvovio.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 类功能说明  获取门店管家信息任务类
 */
public final class StoreManagerTask implements Runnable {
	
	private Context context;
	private Handler handler;
	private JSONObject result = null;
	
	private HashMap<String, String> params = new HashMap<String, String>();
	private ArrayList<JSONObject> records;
	private ArrayList<JSONObject> chargers;

	public StoreManagerTask(Context context, Handler handler,
			HashMap<String, String> params) {
		this.context = context;
		this.handler = handler;
		this.params = params;
		records = new ArrayList<JSONObject>();
		chargers = new ArrayList<JSONObject>();
	}

	@Override
	public final void run() {
		try {
			CommonUtil.logE("\u83b7\u53d6\u95e8\u5e97\u7ba1\u5bb6\uff1ainJsonObject\uff1a"+params);
			HttpRequest httpRequest = new HttpRequest("store/charger/info", params, context);
			HttpResponse httpResponse = httpRequest.execute();
			int statusCode = httpResponse.getCode();
			// Stored before the status branch, so the body can be read even when the status is not
			// 0.
			result = httpResponse.getResult();
			CommonUtil.log("\u83b7\u53d6\u95e8\u5e97\u7ba1\u5bb6code\uff1a"+statusCode);
			if (statusCode == 0) {
				handler.sendEmptyMessage(100);
			} else if (statusCode == -99999) {
				handler.sendEmptyMessage(-99999);
			} else {
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			// If the request throws before the body is stored, result stays null and no message
			// reaches the handler.
			e.printStackTrace();
		}
	}
	
	public JSONObject getResult() {
		return result;
	}

}
