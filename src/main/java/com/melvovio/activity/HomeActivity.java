package com.melvovio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvovio.R;
import com.melvovio.bean.CallBackHandler_UnReadMeeage;
import com.melvovio.base.MyApplication;
import com.melvovio.custom_widget.CustomDialog;
import com.melvovio.fragment.ManagerFragment;
import com.melvovio.fragment.MessageCenterFragment;
import com.melvovio.fragment.OrderManagerFragment;
import com.melvovio.fragment.VerifyCodeFragment;
import com.melvovio.net.request.VersionRequest;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.CustomDialogProgressHandler;
import com.melvovio.util.GetMessageNumUtil;
import com.melvovio.util.UmengPushUtil;
import com.melvovio.util.UpdateManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * 首页
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Kept so the receiver and HomeHandler callbacks can reach the activity. Set in onCreate
	 * before either can run.
	 */
	Context context;

	private FrameLayout contentLayout;
	private TextView firstTab, orderTab, messageTab, huatuoTab;

	private VerifyCodeFragment firstFragment;
	private OrderManagerFragment orderManagerFragment;
	private MessageCenterFragment messageFragment;
	private ManagerFragment huatuoFragment;

	private PushAgent pushAgent;
	/**
	 * Tab index, 0 to 3: 0 first tab (VerifyCodeFragment), 1 orders, 2 messages, 3 huatuo. onClick
	 * and showTab use the same mapping.
	 */
	private int selectedTab = 0;// 默认首页
	/**
	 * Holds the last "tabIndex" extra read, or -1 when the extras lack it.
	 */
	private int intentTabIndex = 0;// 默认首页
	private VersionRequest versionRequest;
	private Handler handler;
	public Handler postHandler = new Handler();

	TextView messageNumText;
	private BroadcastReceiver receiver;
	private IntentFilter receiverFilter = null;

	public static String tabTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.addActivity(this);

		// The layout must be set before the findViewById calls below. showTab, run through
		// handleIntent, needs those tab views.
		setContentView(R.layout.activity_home);

		// 标记已打开APP
		CommonUtil.saveBooleanOfSharedPreferences(this, "HAS_OPEN_APP", true);

		handler = new HomeHandler();
		context = this;

		contentLayout = (FrameLayout) findViewById(R.id.content);

		firstTab = (TextView) findViewById(R.id.tv_tab_first);
		orderTab = (TextView) findViewById(R.id.tv_tab_orderManager);
		messageTab = (TextView) findViewById(R.id.tv_tab_message);
		huatuoTab = (TextView) findViewById(R.id.tv_tab_huatuo);
		messageNumText = (TextView) findViewById(R.id.tv_message_num);
		firstTab.setOnClickListener(this);
		orderTab.setOnClickListener(this);
		messageTab.setOnClickListener(this);
		huatuoTab.setOnClickListener(this);
		messageNumText.setVisibility(View.GONE);

		pushAgent = PushAgent.getInstance(this);
		pushAgent.enable();

		UmengPushUtil.getInstance().getDeviceToken(context);

		pushAgent.setNotificationPlaySound(1);

		// 初始化屏幕分辨率
		if (TextUtils.isEmpty(CommonUtil.SCREENPIXEL)) {
			CommonUtil.initScreen(this);
			CommonUtil.SCREENPIXEL = CommonUtil.WIDTH_SCREEN + "x" + CommonUtil.HEIGHT_SCREEN;
		}

		// Updates the unread badge from two actions. A push receive triggers a fresh count.
		// "com.melvovio.update_messagenum" carries the count in the "num" extra.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String action = intent.getAction();
					if (action.equals("org.agoo.android.intent.action.RECEIVE")) {
						// 当收到推送消息时，获取未读消息数，更新界面
						GetMessageNumUtil.getInstance().getMessageNum(HomeActivity.this.context, new CallBackHandler_UnReadMeeage() {
							public void doHandler(int unReadCount) {
								// Badge rule: 100 or more shows "...", 1 to 99 shows the number, 0
								// or less hides it. For example, 150 shows "...", 42 shows "42".
								if (unReadCount >= 100) {
									messageNumText.setVisibility(View.VISIBLE);
									messageNumText.setText("...");
								} else if (unReadCount > 0 && unReadCount < 100) {
									messageNumText.setVisibility(View.VISIBLE);
									messageNumText.setText(String.valueOf(unReadCount));
								} else {
									messageNumText.setVisibility(View.GONE);
								}
							}
						});
					} else if (action.equals("com.melvovio.update_messagenum")) {
						Bundle extras = intent.getExtras();
						if (extras != null) {
							// -1 marks a missing "num" extra. The badge is then left unchanged,
							// whereas 0 hides it.
							int messageNum = extras.getInt("num", -1);
							if (messageNum != -1) {
								if (messageNum >= 100) {
									messageNumText.setVisibility(View.VISIBLE);
									messageNumText.setText("...");
								} else if (messageNum > 0 && messageNum < 100) {
									messageNumText.setVisibility(View.VISIBLE);
									messageNumText.setText(String.valueOf(messageNum));
								} else {
									messageNumText.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
		};

		receiverFilter = new IntentFilter();
		receiverFilter.addAction("org.agoo.android.intent.action.RECEIVE");
		receiverFilter.addAction("com.melvovio.update_messagenum");
		registerReceiver(receiver, receiverFilter);

		// Runs after the tab views are bound and their listeners set, because showTab changes
		// their icons and colors.
		handleIntent(getIntent());

		// The dialog opens before the request thread starts. HomeHandler receives the outcome as
		// 100 (success), 101 (failure) or -99999 (no network).
		CustomDialogProgressHandler.getInstance().showCustomCircleProgressDialog(context, null, "初始化数据...");
		versionRequest = new VersionRequest(context, handler);
		new Thread(versionRequest).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		CommonUtil.logE("--------------------------------------------onNewIntent-----------------------------");
		super.onNewIntent(intent);
		// setIntent comes first so getIntent returns the new intent here and later.
		setIntent(intent);
		handleIntent(getIntent());
	}

	/**
	 * A "tabIndex" extra chooses the tab. Without it the previously selected tab is shown again,
	 * so a relaunch keeps the current tab.
	 */
	private void handleIntent(Intent intent) {
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				intentTabIndex = bundle.getInt("tabIndex", -1);

				if (intentTabIndex != -1) {
					selectedTab = intentTabIndex;
				}
			}
		}

		CommonUtil.logE("--------------------------------------------intent:" + intent);
		CommonUtil.logE("--------------------------------------------bundle:" + bundle);
		CommonUtil.logE("--------------------------------------------tabIndex:" + selectedTab);

		showTab(selectedTab);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_first:
			showTab(0);
			break;
		case R.id.tv_tab_orderManager:
			showTab(1);
			break;
		case R.id.tv_tab_message:
			showTab(2);
			break;
		case R.id.tv_tab_huatuo:
			showTab(3);
			break;
		default:
			break;
		}
	}

	/**
	 * tab切换
	 * 
	 * @param index
	 */
	private void showTab(int index) {
		// One transaction hides every visible fragment and then adds or shows the chosen one.
		// Fragments are created on first visit and kept afterwards. An index outside 0 to 3 resets
		// all tab icons, commits nothing, and still stores the index in selectedTab.
		FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();
		hideFragments(trasaction);

		// Every tab is reset to its normal icon and color before one is highlighted, so only one
		// tab ever looks selected.
		firstTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_home), null, null);
		orderTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_order), null, null);
		messageTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_news), null, null);
		huatuoTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_contact), null, null);

		firstTab.setTextColor(getResources().getColorStateList(R.color.home_bottom_navigation_text));
		orderTab.setTextColor(getResources().getColorStateList(R.color.home_bottom_navigation_text));
		messageTab.setTextColor(getResources().getColorStateList(R.color.home_bottom_navigation_text));
		huatuoTab.setTextColor(getResources().getColorStateList(R.color.home_bottom_navigation_text));

		switch (index) {
		case 0:
			firstTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_home2), null, null);
			firstTab.setTextColor(getResources().getColor(R.color.c4));
			break;
		case 1:
			orderTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_order2), null, null);
			orderTab.setTextColor(getResources().getColor(R.color.c4));
			break;
		case 2:
			messageTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_news2), null, null);
			messageTab.setTextColor(getResources().getColor(R.color.c4));
			break;
		case 3:
			huatuoTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_contact2), null, null);
			huatuoTab.setTextColor(getResources().getColor(R.color.c4));
			break;

		default:
			break;
		}

		selectedTab = index;
		switch (index) {
		case 0:
			if (firstFragment == null) {
				firstFragment = new VerifyCodeFragment();
				// The tag is fixed per tab, and the field keeps the instance so later visits show
				// it rather than add another.
				trasaction.add(R.id.content, firstFragment, "fragmentFirst");
			} else {
				hideFragments(trasaction);
				trasaction.show(firstFragment);
			}
			// Unlike commit, this does not throw when called after the state has been saved, for
			// example from onNewIntent. The transaction may then be lost if the activity is
			// recreated.
			trasaction.commitAllowingStateLoss();
			break;

		case 1:
			if (orderManagerFragment == null) {
				orderManagerFragment = new OrderManagerFragment();
				trasaction.add(R.id.content, orderManagerFragment, "fragmentOrderManager");
			} else {
				hideFragments(trasaction);
				trasaction.show(orderManagerFragment);
			}
			trasaction.commitAllowingStateLoss();
			break;
		case 2:
			if (messageFragment == null) {
				messageFragment = new MessageCenterFragment();
				trasaction.add(R.id.content, messageFragment, "fragmentMessageCenter");
			} else {
				hideFragments(trasaction);
				trasaction.show(messageFragment);
			}
			trasaction.commitAllowingStateLoss();
			break;
		case 3:
			if (huatuoFragment == null) {
				huatuoFragment = new ManagerFragment();
				trasaction.add(R.id.content, huatuoFragment, "fragmentHuatuo");
			} else {
				hideFragments(trasaction);
				trasaction.show(huatuoFragment);
			}
			trasaction.commitAllowingStateLoss();
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏所有fragment
	 * 
	 * @param trasaction
	 */
	private void hideFragments(FragmentTransaction trasaction) {
		if (firstFragment != null && !firstFragment.isHidden()) {
			trasaction.hide(firstFragment);
		}

		if (orderManagerFragment != null && !orderManagerFragment.isHidden()) {
			trasaction.hide(orderManagerFragment);
		}

		if (messageFragment != null && !messageFragment.isHidden()) {
			trasaction.hide(messageFragment);
		}

		if (huatuoFragment != null && !huatuoFragment.isHidden()) {
			trasaction.hide(huatuoFragment);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Registered in onCreate, so each instance releases its own receiver here.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 提示是否退出程序
	 */
	@Override
	public void onBackPressed() {

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("提示");
		customBuilder.setMessage(getString(R.string.common_quit_application_message));
		customBuilder.setPositiveButton(getString(R.string.common_confirm), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MobclickAgent.onKillProcess(context);
				// 标记已关闭APP
				CommonUtil.saveBooleanOfSharedPreferences(HomeActivity.this, "HAS_OPEN_APP", false);
				MyApplication.getInstance().exit();
			}
		});
		customBuilder.setNegativeButton(getString(R.string.common_cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog customDialog = customBuilder.create();
		customDialog.show();
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread and may touch
	 * views.
	 */
	final class HomeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Missing keys become "". The values are stored in CommonUtil before UpdateManager
				// is created and checkUpdate is called.
				JSONObject json = versionRequest.getJson();
				// 返回状态
				CommonUtil.STATUS = json.optString("status", "");
				// 版本编号
				CommonUtil.NEW_VERSION = json.optString("new_version", "");
				// 下载路径
				CommonUtil.NEW_DOWNLOADURL = json.optString("new_downloadUrl", "");

				UpdateManager manager = new UpdateManager(context);
				manager.checkUpdate();
				break;
			case 101: {
				versionRequest.reportFailure();
				int errorCode = versionRequest.getErrorCode();
				CommonUtil.log("获取version的错误code：" + errorCode);
				CommonUtil.log("版本更新--数据下载失败:页面跳转");
				break;
			}

			case -99999:
				CustomDialogProgressHandler.getInstance().setCustomDialog(context, getString(R.string.common_toast_net_not_connect),true);
				break;
			default:
				break;
			}

			// Runs after every message, including unlisted codes, so the badge is refreshed
			// whether or not the version request succeeded.
			GetMessageNumUtil.getInstance().getMessageNum(HomeActivity.this.context, new CallBackHandler_UnReadMeeage() {
				public void doHandler(int unReadCount) {
					if (unReadCount >= 100) {
						messageNumText.setVisibility(View.VISIBLE);
						messageNumText.setText("...");
					} else if (unReadCount > 0 && unReadCount < 100) {
						messageNumText.setVisibility(View.VISIBLE);
						messageNumText.setText(String.valueOf(unReadCount));
					} else {
						messageNumText.setVisibility(View.GONE);
					}
				}
			});
		}
	}

}
