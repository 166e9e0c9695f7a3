/*
 * Posts params to "publicorder/storeOrderList"; parseOrders then stores the body, message and code
 * and copies each object in "orderList" into the orders list before the Handler receives 100,
 * -99999 or 101. Parsing comes before the signal, so getOrders is already filled when the receiver
 * reacts. It runs for every status, so a non-zero status whose body holds an order list still
 * yields orders.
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
 * 	  订单列表异步联网任务类
 */
public final class OrderListTask implements Runnable {

	private Context context;
	private Handler handler;
	private JSONObject result;
	private String message = null;
	private ArrayList<JSONObject> orders;
	private HashMap<String, String> params = new HashMap<String, String>();
	private int code;
	public OrderListTask(Context context,Handler handler,HashMap<String, String> params) {
		this.context = context;
		this.handler = handler;
		orders = new ArrayList<JSONObject>();
		this.params = params;
	}

	@Override
	public final void run() {
		try {
			CommonUtil.logE("\u83b7\u53d6\u8ba2\u5355\u5217\u8868\u8bf7\u6c42\u53c2\u6570\uff1ainJsonObject\uff1a"+params);
			HttpRequest httpRequest = new HttpRequest("publicorder/storeOrderList", params,context);
			HttpResponse httpResponse = httpRequest.execute();
			int statusCode = httpResponse.getCode();
			parseOrders(httpResponse);
			if (statusCode == 0) {
				handler.sendEmptyMessage(100);
			} else if (statusCode == -99999) {
				handler.sendEmptyMessage(-99999);
			} else {
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			// On an exception no message is sent; orders may be partly filled if parsing had
			// begun.
			e.printStackTrace();
		}
	}

	/**
	 * Leaves orders untouched when the body is null, has no "orderList" array, or the array has
	 * length 0. Elements that are not JSON objects are skipped through continue, so an array of
	 * [object, 5, object] adds two orders.
	 */
	private void parseOrders(HttpResponse httpResponse) {
		/* 初始化结果对象 */
		result = httpResponse.getResult();
		message = httpResponse.getMessage();
		code = httpResponse.getCode();
		if (result != null) {
			JSONArray jsonOrderList = result.optJSONArray("orderList");
			if (jsonOrderList == null || jsonOrderList.length() == 0) {
				return;
			}
			for (int i = 0; i < jsonOrderList.length(); i++) {
				JSONObject json = null;
				try {
					json = jsonOrderList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				orders.add(json);
			}
		}
	}

	public JSONObject getResult() {
		return result;
	}

	/**
	 * Returns the same list each time; it is filled only while parseOrders runs inside run.
	 */
	public ArrayList<JSONObject> getOrders() {
		return orders;
	}
}
