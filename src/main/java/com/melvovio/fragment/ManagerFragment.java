/*
 * Shows the current store's manager (photo, name, phone) and lets the user call them, log out, or
 * retry a failed load. loadData sends the store id to a StoreManagerTask on a new thread and
 * passes it the Handler. InfoResultHandler then runs back on the main thread, switches on msg.what
 * and pulls the response from the same task through the request field. Loading happens when the
 * view is created and again each time the fragment is shown after being hidden. The fields
 * picture, name and mobile are filled only by a successful response, and the call button reads
 * mobile.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.R;
import com.melvovio.activity.LoginActivity;
import com.melvovio.base.BaseFragment;
import com.melvovio.base.MyApplication;
import com.melvovio.custom_widget.CustomDialog;
import com.melvovio.custom_widget.ImageViewCircle;
import com.melvovio.net.request.StoreManagerTask;
import com.melvovio.util.CallUtil;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;
import com.melvovio.util.ImageLoader_DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 管家页面
 */
@SuppressWarnings("deprecation")
public final class ManagerFragment extends BaseFragment implements View.OnClickListener {
	private Context context;
	private View rootView;
	ImageViewCircle managerIcon;
	private TextView exitText;
	TextView nameText;
	Button callButton;
	private RelativeLayout errorLayout;
	private RelativeLayout emptyLayout;
	private Handler handler;
	/**
	 * Always the most recently started task; the handler reads request.getResult(), so after
	 * overlapping loads it reads whichever task was started last.
	 */
	private StoreManagerTask request;
	private JSONObject managerInfo;
	private String pictureUrl;
	private String managerName;
	/**
	 * Stays null until the first successful load and is passed as is to CallUtil.showCallDialog.
	 */
	private String mobile;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params are not derived from the
		// container.
		this.rootView = inflater.inflate(
				R.layout.fragment_huatuo, null);
		context = getActivity();
		
		this.managerIcon = (ImageViewCircle) rootView
				.findViewById(R.id.iv_manager_icon);
		this.exitText = (TextView) rootView
				.findViewById(R.id.tv_exit);
		this.nameText = (TextView) rootView
				.findViewById(R.id.tv_name);
		this.callButton = (Button) rootView
				.findViewById(R.id.btn_call);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loadData_error);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loadData_empty);
		
		errorLayout.setOnClickListener(this);
		callButton.setOnClickListener(this);
		exitText.setOnClickListener(this);
		
		// Created on the main thread before loadData, because the task is handed this handler and
		// its messages must update views on that thread.
		handler = new InfoResultHandler();
		loadData();
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		CommonUtil.log("-------------------onHiddenChanged--------------------" + hidden);
		// Reloads each time the fragment is shown again through a hide/show transaction, not only
		// on first creation.
		if(!hidden){
			loadData();
		}
	}
	
	private void loadData(){
		// Every non-default result branch of InfoResultHandler dismisses this progress.
		showProgress(getString(R.string.common_toast_net_prompt_submit));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("storeID", MyApplication.getStoreId());
		request = new StoreManagerTask(context, handler, params);
		new Thread(request).start();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btn_call:
				//拨打电话
				CallUtil.showCallDialog(context, mobile);
				break;
			case R.id.tv_exit:
				CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				builder.setTitle("提示");
				builder.setMessage("您确定要退出登录吗？");
				// Confirming clears the login flag, resets the name and icon, and disables calling
				// before opening LoginActivity; this fragment itself is not removed.
				builder.setPositiveButton(getActivity().getResources().getString(R.string.common_confirm), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MyApplication.setLoggedIn(false);
						nameText.setText("");
						managerIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_housekeeper));
						callButton.setClickable(false);
						startActivity(new Intent(ManagerFragment.this.getActivity(), LoginActivity.class));
					}
				});
				builder.setNegativeButton(getActivity().getResources().getString(R.string.common_cancel), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			case R.id.rl_loadData_error:
				// Tapping the error overlay is the retry path.
				loadData();
				break;
		}
	}
	
	final class InfoResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Both overlays are hidden first, so only the failure branches make the error layout
			// visible again.
			errorLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 100:
				dismissProgress();
				managerInfo = request.getResult();
				// A null result dismisses the progress but leaves the previously shown manager in
				// place.
				if(managerInfo != null){
					// optString with an empty default turns a missing key into an empty string
					// instead of throwing.
					pictureUrl = managerInfo.optString("picture", "");
					managerName = managerInfo.optString("name", "");
					mobile = managerInfo.optString("mobile", "");
					ImageLoader.getInstance().displayImage(pictureUrl, managerIcon, 
							ImageLoader_DisplayImageOptions.getInstance().setDefaultHuatuoManagerIcon());
					nameText.setText(managerName);
					// Logging out made the button unclickable; a loaded manager can be called again.
					callButton.setClickable(true);
				}
				break;
			case 101:
				errorLayout.setVisibility(View.VISIBLE);
				dismissProgress();
				DialogUtils.showToastMsg(context, context.getString(R.string.common_toast_net_down_data_fail), Toast.LENGTH_SHORT);
				break;
			// No toast in this branch; only the error overlay appears.
			case -99999:
				errorLayout.setVisibility(View.VISIBLE);
				dismissProgress();
				break;
			default:
				break;
			}
		}
	}
}
