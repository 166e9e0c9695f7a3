/*
 * Asks "publicorder/storeOrderDetail" for one order, sending the store id from MyApplication
 * together with the order id passed to the constructor. Status 0 stores the body and sends 100,
 * -99999 is passed on, and any other status sends 101 with getResult left null.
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
 * 	  订单管理 --请求服务单详情异步联网任务类
 */
public final class OrderDetailTask implements Runnable {

	private Context context;
	private Handler handler;
	private JSONObject result;
	private String orderId;

	public OrderDetailTask(Context context, Handler handler, String orderId) {
		this.context = context;
		this.handler = handler;
		this.orderId = orderId;
	}

	@Override
	public final void run() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// Read when run executes, not at construction, so it picks up whatever store id is set
			// at that moment, for example after LoginTask has saved it.
			params.put("storeID", MyApplication.getStoreId());
			params.put("orderID",orderId);
			CommonUtil.logE("\u83b7\u53d6\u8ba2\u5355\u8be6\u60c5\u8bf7\u6c42\u53c2\u6570:inJsonObject:"+params);
			HttpRequest httpRequest = new HttpRequest("publicorder/storeOrderDetail", params,context);
			HttpResponse httpResponse = httpRequest.execute();
			int statusCode = httpResponse.getCode();
			if (statusCode == 0) {
				// Only a successful status fills result; callers must not read it after -99999 or
				// 101.
				result = httpResponse.getResult();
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
