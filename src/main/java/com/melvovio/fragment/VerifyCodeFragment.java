/*
 * Lets staff enter a 12-digit consumption code on an on-screen keypad, check it on a background
 * thread, and open CheckCodeSuccessActivity with the server's reply on success. Digit keys append
 * to inputBuffer, capped at 12. The buffer is then copied into codeInput, whose TextWatcher
 * rewrites the shown text into 4-4-4 groups separated by spaces. The verify button submits
 * inputBuffer itself. The editor's search action submits the field text after
 * StringUtil.replaceBlank. Both paths start a CheckVerifyCodeTask whose result VerifyResultHandler
 * reads back through the shared request field. The fragment also opens the scanner and two record
 * screens, and refreshes the store name whenever it resumes or is shown again.
 */
package com.melvovio.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.melvovio.R;
import com.melvovio.activity.CheckCodeSuccessActivity;
import com.melvovio.activity.QuickPayRecActivity;
import com.melvovio.activity.VerRecordActivity;
import com.melvovio.base.BaseFragment;
import com.melvovio.base.MyApplication;
import com.melvovio.net.request.CheckVerifyCodeTask;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;
import com.melvovio.util.StringUtil;
import com.melvovio.util.Toast_Util;
import com.melvovio.zxing.CaptureActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 验码---FragmentFirst页面
 */
@SuppressWarnings("deprecation")
public final class VerifyCodeFragment extends BaseFragment {

	/**
	 * Used only as a label in the lifecycle log lines.
	 */
	private String tag = "FragmentFirst";
	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;
	Context context;
	private View rootView;
	private LinearLayout keyboardLayout;
	private Button digitKey1;
	private Button digitKey2;
	private Button digitKey3;
	private Button digitKey4;
	private Button digitKey5;
	private Button digitKey6;
	private Button digitKey7;
	private Button digitKey8;
	private Button digitKey9;
	private Button digitKey0;
	Button verifyButton;
	private ImageView keyboardHideIcon;
	ImageView deleteIcon;
	Handler handler;
	/**
	 * Holds the last started task; VerifyResultHandler reads its result, message and code from
	 * this field.
	 */
	CheckVerifyCodeTask request;

	private RelativeLayout verifyLayout;
	private RelativeLayout quickPayLayout;
	private TextView scanText;
	private TextView storeNameText;
	EditText codeInput;
	/**
	 * The real entered digits, never containing the spaces that the TextWatcher adds to the
	 * displayed text.
	 */
	StringBuffer inputBuffer = new StringBuffer();

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_first,
				null);
		context = getActivity();
		handler = new VerifyResultHandler();
		keyboardLayout = (LinearLayout) this.rootView
				.findViewById(R.id.ll_keyboard);
		digitKey1 = (Button) this.rootView.findViewById(R.id.button1);
		digitKey2 = (Button) this.rootView.findViewById(R.id.button2);
		digitKey3 = (Button) this.rootView.findViewById(R.id.button3);
		digitKey4 = (Button) this.rootView.findViewById(R.id.button4);
		digitKey5 = (Button) this.rootView.findViewById(R.id.button5);
		digitKey6 = (Button) this.rootView.findViewById(R.id.button6);
		digitKey7 = (Button) this.rootView.findViewById(R.id.button7);
		digitKey8 = (Button) this.rootView.findViewById(R.id.button8);
		digitKey9 = (Button) this.rootView.findViewById(R.id.button9);
		digitKey0 = (Button) this.rootView.findViewById(R.id.button0);
		verifyButton = (Button) this.rootView.findViewById(R.id.button_ver);
		keyboardHideIcon = (ImageView) this.rootView.findViewById(R.id.iv_down);
		deleteIcon = (ImageView) this.rootView.findViewById(R.id.iv_del);
		verifyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yanzheng);
		quickPayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_shanfu);
		scanText = (TextView) rootView.findViewById(R.id.tv_scan);
		storeNameText = (TextView) rootView.findViewById(R.id.tv_storeName);
		codeInput = (EditText) rootView.findViewById(R.id.edt_code);
		// TYPE_NULL keeps the system soft keyboard from appearing, so digits come only from the
		// custom keypad.
		codeInput.setInputType(InputType.TYPE_NULL);

		// 键盘搜索键事件
		codeInput
				.setOnEditorActionListener(new OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean ret = false;
						// Only the search action is handled, and it is always consumed (ret
						// becomes true) even when nothing is sent.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String code = v.getText().toString();
							code = StringUtil
									.replaceBlank(code);
							if (code.trim().length() >= 12) {
								showProgress(getString(R.string.common_toast_net_prompt_submit));
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("ID", MyApplication.getStoreId());
								params.put("verifyCode", code);
								params.put("userID", MyApplication.getUserId());
								// The user name is always sent as an empty string.
								params.put("userName", "");
								request = new CheckVerifyCodeTask(getActivity(), handler, params);
								new Thread(request).start();
							} else {
								if (TextUtils.isEmpty(code)) {
									Toast_Util.showToastOnlyOne(context, "请输入消费码", Gravity.CENTER, false);
								}else if(code.trim().length()<12){
									Toast_Util.showToastOnlyOne(context, "请正确输入12位消费码", Gravity.CENTER, false);
								}
							}
							ret = true;
						}
						return ret;
					}
				});

		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				CommonUtil.log("sb:"+inputBuffer);
				// Empty text hides the delete icon and switches the verify button to the
				// icon_exchangeh background.
				if (s == null || s.length() == 0) {
					deleteIcon.setVisibility(View.GONE);
					verifyButton.setBackgroundResource(R.drawable.icon_exchangeh);
				}else{
					verifyButton.setBackgroundResource(R.drawable.icon_exchange);
					deleteIcon.setVisibility(View.VISIBLE);
					CommonUtil.log("s.length:"+s.toString().trim().length());
					// 按4-4-4分组插入空格
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < s.length(); i++) {
						if (i == 4 || i == 9 || s.charAt(i) != ' ') {
							sb.append(s.charAt(i));
							
							if (sb.length() == 5 || sb.length() == 10) {
								if(sb.charAt(sb.length()-1)!=' '){
									sb.insert(sb.length()-1, ' ');
								}
							}
						}
					}
					if (!sb.toString().equals(s.toString())) {
						// Cursor goes just past the edited position: one further when a space sits
						// there and text was inserted, one back when a space sits there and text
						// was removed, and one back when one character was removed elsewhere.
						int index = start + 1;
						if (sb.charAt(start) == ' ') {
							if (before == 0) {
								index++;
							} else {
								index--;
							}
						} else {
							if (before == 1) {
								index--;
							}
						}

						// Calling setText from inside the watcher re-enters onTextChanged; the
						// equality check above is what ends that recursion.
						codeInput.setText(sb.toString());
						codeInput.setSelection(index);
					}
				}
				
			}

			public void afterTextChanged(Editable s) {
			}

		});
		// Every view gets its own KeyClickListener instance, but they hold no state and all act on
		// the fragment's shared fields.
		verifyLayout.setOnClickListener(new KeyClickListener());
		quickPayLayout.setOnClickListener(new KeyClickListener());
		scanText.setOnClickListener(new KeyClickListener());
		digitKey1.setOnClickListener(new KeyClickListener());
		digitKey2.setOnClickListener(new KeyClickListener());
		digitKey3.setOnClickListener(new KeyClickListener());
		digitKey4.setOnClickListener(new KeyClickListener());
		digitKey5.setOnClickListener(new KeyClickListener());
		digitKey6.setOnClickListener(new KeyClickListener());
		digitKey7.setOnClickListener(new KeyClickListener());
		digitKey8.setOnClickListener(new KeyClickListener());
		digitKey9.setOnClickListener(new KeyClickListener());
		digitKey0.setOnClickListener(new KeyClickListener());
		verifyButton.setOnClickListener(new KeyClickListener());
		keyboardHideIcon.setOnClickListener(new KeyClickListener());
		deleteIcon.setOnClickListener(new KeyClickListener());
		codeInput.setOnClickListener(new KeyClickListener());
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtil.log("-------" + tag + "------------onResume--------------------");
		// Also refreshed in onHiddenChanged, since a hide/show switch does not pass through
		// onResume.
		storeNameText.setText(MyApplication.getStoreName());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		CommonUtil.log("------" + tag + "-------------onHiddenChanged--------------------" + hidden);
		storeNameText.setText(MyApplication.getStoreName());
	}

	/**
	 * Navigation and animation cases return early. Digit and delete cases break to the final
	 * setText, which mirrors inputBuffer into the field and so triggers the spacing watcher.
	 */
	final class KeyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.tv_scan:
				intent.setClass(getActivity(), CaptureActivity.class);
				startActivity(intent);
				return;
			case R.id.rl_yanzheng:
				intent.setClass(context, VerRecordActivity.class);
				startActivity(intent);
				return;
			case R.id.rl_shanfu:
				intent.setClass(context, QuickPayRecActivity.class);
				startActivity(intent);
				return;
			case R.id.iv_down:
				// Slides the keypad down by its own height over 500 ms and marks it GONE.
				hideAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				hideAnimation.setDuration(500);// 动画持续时间
				keyboardLayout.startAnimation(hideAnimation);
				keyboardLayout.setVisibility(View.GONE);
				return;
			case R.id.button_ver:
				// Uses the digits-only buffer, so a full entry is exactly 12 characters here.
				String codeStr = inputBuffer.toString();
				if (codeStr.trim().length() >= 12) {
					showProgress(getString(R.string.common_toast_net_prompt_submit));
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ID", MyApplication.getStoreId());
					params.put("verifyCode", codeStr);
					params.put("userID", MyApplication.getUserId());
					params.put("userName", "");
					request = new CheckVerifyCodeTask(getActivity(), handler,
							params);
					new Thread(request).start();
				} else {
					if (TextUtils.isEmpty(codeStr)) {
						Toast_Util.showToastOnlyOne(context, "请输入消费码", Gravity.CENTER,
								false);
					} else if(codeStr.trim().length()<12){
						Toast_Util.showToastOnlyOne(context, "请正确输入12位消费码", Gravity.CENTER, false);
					}
				}
				return;
			case R.id.edt_code:
				// The keypad slides up from one height below over 300 ms, and only when it is
				// currently GONE.
				if (View.GONE == keyboardLayout.getVisibility()) {
					showAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					showAnimation.setDuration(300);// 动画持续时间
					keyboardLayout.startAnimation(showAnimation);
					keyboardLayout.setVisibility(View.VISIBLE);
				}
				return;
			case R.id.button1:
				// Each digit key appends only while fewer than 12 digits are held; at 12 it
				// returns without touching the field.
				if (inputBuffer.length() < 12) {
					inputBuffer.append("1");
				} else {
					return;
				}
				break;
			case R.id.button2:
				if (inputBuffer.length() < 12) {
						inputBuffer.append("2");
				} else {
					return;
				}
				break;
			case R.id.button3:
				if (inputBuffer.length() < 12) {
					inputBuffer.append("3");
				} else {
					return;
				}
				break;
			case R.id.button4:
				if (inputBuffer.length() < 12) {
					inputBuffer.append("4");
				} else {
					return;
				}
				break;
			case R.id.button5:
				if (inputBuffer.length() < 12) {
					inputBuffer.append("5");
				} else {
					return;
				}
				break;
			case R.id.button6:
				if (inputBuffer.length() < 12) {
					inputBuffer.append("6");
				} else {
					return;
				}
				break;
			case R.id.button7:
				if (inputBuffer.length() < 12) {
					inputBuffer.append("7");
				} else {
					return;
				}
				break;
			case R.id.button8:
				if (inputBuffer.length() < 12) {
					inputBuffer.append("8");
				} else {
					return;
				}
				break;
			case R.id.button9:
				if (inputBuffer.length() < 12) {
					inputBuffer.append("9");
				} else {
					return;
				}
				break;
			case R.id.button0:
				if (inputBuffer.length() < 12) {
					inputBuffer.append("0");
				} else {
					return;
				}
				break;
			case R.id.iv_del:
				// Delete on an empty buffer changes nothing but still falls through to setText.
				if(inputBuffer.length() != 0){
					inputBuffer.deleteCharAt(inputBuffer.length()-1);
				}
				break;
			default:
				return;
			}
			codeInput.setText(inputBuffer);
		}
	}


	/**
	 * Created in onCreateView on the main thread, so results from the worker thread are handled
	 * there.
	 */
	final class VerifyResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A null result only dismisses the progress, leaving the entered code and keypad as
			// they were.
			case 100:
				dismissProgress();
				JSONObject obj = request.getResult();
				CommonUtil.log("getVerifyCodeStatList:obj:" + obj);
				if (obj != null) {
					// 验码成功
					Intent intent = new Intent();
					intent.setClass(context, CheckCodeSuccessActivity.class);
					// The whole response is passed as its JSON string for the next screen to
					// parse.
					intent.putExtra("checkCodeResult", obj.toString());
					context.startActivity(intent);
					// Clearing the buffer and then the field resets both sides; the empty text
					// also hides the delete icon through the watcher.
					inputBuffer.setLength(0);
					codeInput.setText("");
					hideAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f);
					hideAnimation.setDuration(500);// 动画持续时间
					keyboardLayout.startAnimation(hideAnimation);
					keyboardLayout.setVisibility(View.GONE);
				}
				break;
			case 101:
				dismissProgress();
				String message = request.getMessage();
				int errorCode  = request.getCode();
				CommonUtil.log("获取可用优惠券返回的错误code："+errorCode);
				// Codes 600 through 1000 inclusive get a generic failure toast; any other code,
				// for example 401, shows the server's message in a dialog.
				if(errorCode >= 600 && errorCode <= 1000){
					//显示Toast
					Toast_Util.showToastOnlyOne(context, context.getResources().getString(R.string.common_toast_net_down_data_fail), 
							Gravity.CENTER, false);
				}else{
					DialogUtils.showAlertMsg(context, "提示", message, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, true);
				}
				break;
			case -99999:
				// The progress is not dismissed here; it stays up showing the not-connected text.
				updateProgressMessage(context.getResources().getString(R.string.common_toast_net_not_connect));
				break;
			default:
				break;
			}
		}
	}
}
