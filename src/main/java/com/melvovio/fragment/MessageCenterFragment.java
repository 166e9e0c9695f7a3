/*
 * Message centre tab. loadData and clearMessages each show the shared progress dialog and start a
 * task on a new thread with the user id, passing it its own main-thread Handler.
 * MessageListHandler refills the adapter or reveals the empty or error view. ClearResultHandler
 * empties the list and broadcasts a zero unread count. Tapping the clear text asks for
 * confirmation first, and tapping the error view reloads.
 */
package com.melvovio.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.R;
import com.melvovio.adapter.MessageAdapter;
import com.melvovio.base.BaseFragment;
import com.melvovio.base.MyApplication;
import com.melvovio.custom_widget.CustomDialog;
import com.melvovio.net.request.ClearMessagesTask;
import com.melvovio.net.request.MessageListTask;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消息中心页面
 */
public final class MessageCenterFragment extends BaseFragment implements View.OnClickListener {
	private Context context;
	private View rootView;
	private ListView messageListView;
	private TextView clearText;
	private RelativeLayout errorLayout;
	private RelativeLayout emptyLayout;
	private MessageAdapter adapter;
	/**
	 * Built in onCreateView on the main thread, so their messages are handled there and may change
	 * views.
	 */
	private Handler listHandler, clearHandler;
	/**
	 * Each load or clear replaces the stored task; the handlers read the task held here when the
	 * reply arrives.
	 */
	private MessageListTask listTask;
	private ClearMessagesTask clearTask;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(
				R.layout.fragment_message_center, null);
		context = getActivity();
		messageListView = (ListView) rootView.findViewById(R.id.frgment_message_list);
		clearText = (TextView) rootView.findViewById(R.id.tv_clear_message);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loadData_error);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loadData_empty);
		adapter = new MessageAdapter(context);
		messageListView.setAdapter(adapter);
		errorLayout.setOnClickListener(this);
		clearText.setOnClickListener(this);
		// Both handlers must exist before loadData passes listHandler to the task.
		listHandler = new MessageListHandler();
		clearHandler = new ClearResultHandler();
		loadData();
		return rootView;
	}

	/**
	 * Reloads the messages each time the tab is shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		CommonUtil.log("-------------------onHiddenChanged--------------------" + hidden);
		if (!hidden) {
			loadData();
		}
	}

	private void loadData() {
		showProgress(getString(R.string.common_toast_net_prompt_submit));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", MyApplication.getUserId());
		listTask = new MessageListTask(context, listHandler, params);
		new Thread(listTask).start();
	}

	private void clearMessages() {
		showProgress(getString(R.string.common_toast_net_prompt_submit));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", MyApplication.getUserId());
		clearTask = new ClearMessagesTask(context, clearHandler, params);
		new Thread(clearTask).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_clear_message:
				CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				builder.setTitle("提示");
				builder.setMessage(getString(R.string.message_clear_tips));
				builder.setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirm dialog is dismissed before clearMessages opens the progress
						// dialog, so the two are not on screen together.
						dialog.dismiss();
						clearMessages();
					}
				});
				builder.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog; no request is sent.
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			case R.id.rl_loadData_error:
				loadData();
				break;
		}
	}

	final class MessageListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Both overlays are hidden first, and only the branches below show one again.
			errorLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 100:
				dismissProgress();
				ArrayList<JSONObject> messages = listTask.getMessages();
				// Clearing before adding replaces rather than appends, so repeated reloads do not
				// duplicate rows.
				adapter.clear();
				adapter.addItems(messages);
				// A null or empty list still clears the adapter and then shows the empty view.
				if (CommonUtil.isEmptyList(messages)) {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 101:
				errorLayout.setVisibility(View.VISIBLE);
				dismissProgress();
				DialogUtils.showToastMsg(context, context.getString(R.string.common_toast_net_down_data_fail), Toast.LENGTH_SHORT);
				break;
			// Code -99999 shows only the retry view, without the toast that 101 gives.
			case -99999:
				errorLayout.setVisibility(View.VISIBLE);
				dismissProgress();
				break;
			default:
				break;
			}
		}
	}

	final class ClearResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				dismissProgress();
				adapter.clear();
				// The list is emptied locally; nothing is reloaded from the server.
				adapter.notifyDataSetChanged();
				emptyLayout.setVisibility(View.VISIBLE);
				// 通知首页隐藏未读消息数
				Intent intent = new Intent("com.melvovio.update_messagenum");
				intent.putExtra("num", 0);
				// Sent through the Context, so any receiver registered for this action gets num 0.
				context.sendBroadcast(intent);
				break;
			// Failures leave the list and overlays as they are, so the messages stay visible.
			case 101:
				dismissProgress();
				DialogUtils.showToastMsg(context, context.getString(R.string.common_toast_net_down_data_fail), Toast.LENGTH_SHORT);
				break;
			case -99999:
				dismissProgress();
				// Unlike the list handler, -99999 here shows the not-connected toast instead of
				// the error view.
				DialogUtils.showToastMsg(context, context.getString(R.string.common_toast_net_not_connect), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	}
}
