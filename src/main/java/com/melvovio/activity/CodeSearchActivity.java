/*
 * Lets the store look up a consumption code typed by the user and shows the matching booking
 * details. searchCode checks the input, shows a progress dialog and runs a VerifyCodeQueryTask on
 * a new thread with the store id and the code. The task field keeps that instance, so
 * ResultHandler can read its result, code and message once a message reaches the handler.
 * Depending on msg.what, the handler fills the detail views, shows the error layout, or shows the
 * empty layout with an alert. Tapping the error layout repeats the search.
 */
package com.melvovio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovio.R;
import com.melvovio.base.BaseActivity;
import com.melvovio.base.MyApplication;
import com.melvovio.net.request.VerifyCodeQueryTask;
import com.melvovio.util.CallUtil;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;
import com.melvovio.util.NumFormatUtil;
import com.melvovio.util.Toast_Util;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 核销
 * 
 */
public class CodeSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private EditText codeInput;

	/**
	 * Replaced on each search; ResultHandler reads this field at the moment a message arrives.
	 */
	private VerifyCodeQueryTask task;

	private Handler handler;
	private TextView verifyCodeText, valTimeText, projectText, beltNumText, moneyText, mobileText, moneyDiscountText, appointTimeText, appointTechText;
	/**
	 * Set from each successful response and passed to the call dialog when the phone row is
	 * tapped; empty until then.
	 */
	private String mobileNo = "";

    private LinearLayout backLayout, mobileLayout, appointTechLayout;
	ImageView clearButton;
	Button searchButton;
	private RelativeLayout errorLayout, emptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_search);
		context = this;

		backLayout = (LinearLayout) findViewById(R.id.ll_back1);
		codeInput = (EditText) findViewById(R.id.et_code);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		searchButton = (Button) findViewById(R.id.btn_search);

		valTimeText = (TextView) findViewById(R.id.tv_valTime);
		verifyCodeText = (TextView) findViewById(R.id.tv_verifyCode);
		projectText = (TextView) findViewById(R.id.tv_project);
		beltNumText = (TextView) findViewById(R.id.tv_beltNum);
		appointTimeText = (TextView) findViewById(R.id.tv_appointTime);
		appointTechText = (TextView) findViewById(R.id.tv_appointTech);
		moneyDiscountText = (TextView) findViewById(R.id.tv_money_youhui);
		moneyText = (TextView) findViewById(R.id.tv_money);
		mobileText = (TextView) findViewById(R.id.tv_mobile);
		mobileLayout = (LinearLayout) findViewById(R.id.ll_mobile);
		appointTechLayout = (LinearLayout) findViewById(R.id.ll_appointTech);

		errorLayout = (RelativeLayout) findViewById(R.id.rl_loadData_error);
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_loadData_empty);
		backLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		errorLayout.setOnClickListener(this);
		mobileLayout.setOnClickListener(this);
		// The keyboard is requested on entry so the code can be typed at once; the search button
		// later switches this to always hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// The keyboard's search action runs the same search as the button and consumes the event;
		// other actions return false so default handling continues.
		codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchCode(v.getText().toString());
					return true;
				}
				return false;
			}
		});

		codeInput.addTextChangedListener(new TextWatcher() {
			// The clear icon and an active search button appear only while the field has text, and
			// clearing the field reverses both. INVISIBLE rather than GONE keeps the icon's space
			// in the layout.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.VISIBLE);
					searchButton.setBackgroundResource(R.drawable.btn_bgr);
					searchButton.setClickable(true);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
					searchButton.setClickable(false);
					searchButton.setBackgroundResource(R.drawable.btn_bgg);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// Built with the no-argument constructor on the UI thread, so handleMessage runs on that
		// thread's looper and may touch views even though the query runs on a background thread.
		handler = new ResultHandler();
	}

	/**
	 * checkCode，根据消费码检查项目
	 */
	final void searchCode(String code) {
		if (TextUtils.isEmpty(code)) {
			Toast_Util.showToastOnlyOne(context, "请输入消费码", Gravity.CENTER, false);
			return;
		} else if (code.trim().length() < 12) {
			Toast_Util.showToastOnlyOne(context, "请正确输入12位消费码", Gravity.CENTER, false);
			return;
		}
		showCustomCircleProgressDialog(null, getString(R.string.common_toast_net_prompt_submit));
		HashMap<String, String> parameMap = new HashMap<String, String>();
		parameMap.put("ID", MyApplication.getStoreId());
		parameMap.put("verifyCode", codeInput.getText().toString());
		task = new VerifyCodeQueryTask(this, handler, parameMap);
		// The query runs off the UI thread; its outcome returns only as a message to handler, and
		// that is where the progress dialog shown above is closed.
		new Thread(task).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back1:
				CommonUtil.hideKeyboard(context, codeInput);
				this.onBackPressed();
				break;
			case R.id.ll_mobile://电话点击
				CallUtil.showCallDialog(context, mobileNo);
				break;
			case R.id.iv_clear:
				// Clearing the text fires the watcher, which hides the clear icon and disables the
				// search button; the empty layout is then shown again.
				codeInput.getText().clear();
				emptyLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_search:
				// 键盘收回
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// 键盘收回
				CommonUtil.hideKeyboard(context, codeInput);
				// falls through to run the search
			case R.id.rl_loadData_error:
				// Reached both from the search button and from a tap on the error layout, which
				// makes the error view a retry control.
				searchCode(codeInput.getText().toString());
				break;

		}

	}

	/**
	 * 处理结果信息
	 * 
	 */
	final class ResultHandler extends Handler {
		ResultHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Both state layouts are hidden first, so each branch only shows the one it needs.
			errorLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			switch (msg.what) {
				case 100:
					closeCustomCircleProgressDialog();
					JSONObject obj = task.getResult();
					CommonUtil.log("getVerifyCodeStatList:obj:" + obj);
					// If getResult returns null, the dialog has still been closed and the previous
					// details stay on screen.
					if (obj != null) {
						String verifyCode = obj.optString("verifyCode", "");//消费码
						String verifyTime = obj.optString("verifyTime", "");//有效时间
						String serviceName = obj.optString("serviceName", "");//项目名称
						String goodsNum = obj.optString("goodsNum", "");//带钟数
						String money = obj.optString("payment", "");//顾客支付
						String discountAmount = obj.optString("discountAmount", "");//优惠金额
						String appointTime = obj.optString("serviceBeginTime", "");//预约开始时间
						String appointEndTime = obj.optString("serviceEndTime", "");//预约结束时间
						String appointTech = obj.optString("workerName", "");//预约技师
						mobileNo = obj.optString("mobileNo", "");//预约电话
						valTimeText.setText(verifyTime);
						verifyCodeText.setText(verifyCode);
						projectText.setText(serviceName);
						beltNumText.setText(goodsNum + "小时");
						moneyText.setText("￥" + NumFormatUtil.centFormatYuanToString(money));
						moneyDiscountText.setText("￥" + NumFormatUtil.centFormatYuanToString(discountAmount));
						if (appointTech.isEmpty()) {
							appointTechLayout.setVisibility(View.GONE);
						} else {
							appointTechText.setText(appointTech);
							appointTechLayout.setVisibility(View.VISIBLE);
						}
						StringBuffer appointEndTimeBuf = new StringBuffer(appointEndTime);
						// Drops the first 11 characters of the end time, so 'YYYY-MM-DD hh:mm'
						// becomes 'hh:mm'; shorter values become empty.
						appointEndTimeBuf.delete(0, 11);
						appointTimeText.setText(appointTime+" — "+appointEndTimeBuf);
						mobileText.setText(mobileNo);
					}
					break;

				// Only the error layout is shown here; tapping it searches again.
				case -99999:
					errorLayout.setVisibility(View.VISIBLE);
					closeCustomCircleProgressDialog();
					break;


				case 101:
					closeCustomCircleProgressDialog();
					final String message = task.getMessage();
					int code = task.getCode();
					CommonUtil.log("获取可用优惠券返回的错误code：" + code);
					// Codes 600 to 1000 inclusive get the error layout and a fixed failure toast.
					// Any other code, such as 500 or 1001, shows the empty layout and an alert
					// carrying the task's own message, which its single button dismisses.
					if (code >= 600 && code <= 1000) {
						errorLayout.setVisibility(View.VISIBLE);
						Toast_Util.showToastOnlyOne(context,
								context.getResources().getString(
										R.string.common_toast_net_down_data_fail),
								Gravity.CENTER, false);
					} else {// 后台api反馈信息
                        emptyLayout.setVisibility(View.VISIBLE);
						DialogUtils.showAlertMsg(context, "提示", message, "确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								}, true);

					}

					break;

				default:
					break;
			}
		}
	}

}
