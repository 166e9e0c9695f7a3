/*
 * Fetches the unread message count on a background thread and hands it to a callback on the
 * calling thread. Each call makes its own NumHandler and UnreadMessageCountTask, so the singleton
 * keeps no state between requests.
 */
package com.melvovio.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melvovio.bean.CallBackHandler_UnReadMeeage;
import com.melvovio.net.request.UnreadMessageCountTask;

import org.json.JSONObject;

/**
 * 获取未读消息数
 */
public class GetMessageNumUtil {

	private static GetMessageNumUtil instance;

	public static synchronized GetMessageNumUtil getInstance() {
		if (instance == null) {
			instance = new GetMessageNumUtil();
		}
		return instance;
	}

	/**
	 * 在主线程调用；成功时以结果中的 "num" 回调 doHandler，失败时不回调
	 */
	public void getMessageNum(Context context, CallBackHandler_UnReadMeeage callBack) {
		// Handler's no-argument constructor binds NumHandler to the caller's Looper, so this must
		// run on a Looper thread. The task is stored before the thread starts, so handleMessage
		// can read its result.
		NumHandler handler = new NumHandler(callBack);
		handler.task = new UnreadMessageCountTask(context, handler);
		new Thread(handler.task).start();
	}

	static final class NumHandler extends Handler {
		private CallBackHandler_UnReadMeeage callBack;
		private UnreadMessageCountTask task;

		NumHandler(CallBackHandler_UnReadMeeage callBack) {
			this.callBack = callBack;
		}

		@Override
		public void handleMessage(Message msg) {
			JSONObject result = task.getResult();
			// A missing "num" key gives 0 rather than skipping the callback.
			if (msg.what == 100 && result != null) {
				callBack.doHandler(result.optInt("num", 0));
			}
		}
	}
}
