/*
 * Shows the details of one quick-pay order, fetched by ID on a background thread and drawn into
 * the text views when the reply arrives. readIntent takes the order ID, a source tag and a push
 * flag from the launching intent. loadData uses the source tag to pick one of two request tasks,
 * each paired with its own Handler. Both handlers render a reply the same way, writing it into
 * shared string fields and orderData, or they show the error layout, which can be tapped to run
 * loadData again. Back navigation goes through goBack, so a launch from a push can open the home
 * screen instead of just closing.
 */
package com.melvovio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.R;
import com.melvovio.base.BaseActivity;
import com.melvovio.base.MyApplication;
import com.melvovio.net.request.MessageDetailTask;
import com.melvovio.net.request.OrderDetailTask;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;
import com.melvovio.util.JumpTargetActivityUtil;
import com.melvovio.util.NumFormatUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 快捷支付详情
 **/
public class QuickPayDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Held so the request tasks, toasts and handler code can use this activity as their Context.
     */
    private Context context;

    // 头部
    private LinearLayout backLayout;

    // 内容
    private TextView nameText, timeText, orderIdText, oldPriceText,
            couponPriceText, saveText, paymentText;

    /**
     * Replaced by each loadData call before its thread starts; QuickOrderListHandler reads its
     * result from this field, so it always reads the latest request.
     */
    private OrderDetailTask orderTask;
    private MessageDetailTask detailTask;

    /**
     * listHandler serves orderTask and detailHandler serves detailTask; both are built in onCreate
     * on the main thread, so their handleMessage runs there and may update views.
     */
    private Handler listHandler, detailHandler;

    /**
     * requestOrderId and orderFrom come from the intent; the others are filled from each
     * successful reply and are used only to set the text views.
     */
    private String requestOrderId, orderId, mobile, orderTime, totalPrice,
            discountAmount, couponPay, payment, orderFrom;

    /**
     * Both are hidden at the start of every handled message; only errorLayout is shown again here,
     * and tapping it retries the request.
     */
    private RelativeLayout errorLayout, emptyLayout;

    /**
     * Last reply object from whichever task answered; a null reply leaves the fields and views as
     * they were.
     */
    private JSONObject orderData;

    // 是否从推送启动
    private boolean fromPush = false;

    /**
     * Handlers are created before loadData because the tasks are given them when constructed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        setContentView(R.layout.activity_quickpay_detail);
        context = this;
        backLayout = (LinearLayout) findViewById(R.id.ll_back1);
        nameText = (TextView) findViewById(R.id.tv_quickName);
        timeText = (TextView) findViewById(R.id.tv_quickTime);
        orderIdText = (TextView) findViewById(R.id.tv_quick_orderID);
        oldPriceText = (TextView) findViewById(R.id.tv_quick_old_price);
        couponPriceText = (TextView) findViewById(R.id.tv_quick_cunpon_price);
        saveText = (TextView) findViewById(R.id.tv_quick_save);
        paymentText = (TextView) findViewById(R.id.tv_quick_pament);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_loadData_error);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_loadData_empty);
        errorLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        listHandler = new QuickOrderListHandler();
        detailHandler = new QuickDetailHandler();
        readIntent();
        loadData();
    }

    /**
     * Reuses this activity for another order: the intent is replaced first so readIntent sees the
     * new extras, then the order is fetched again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        CommonUtil.logE(
                "--------------------------------------------onNewIntent-----------------------------");
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent();
        loadData();
    }

    private void readIntent() {
        // 接收传过来的值
        Intent receiverIntent = getIntent();
        // With no extras the previous requestOrderId, orderFrom and fromPush are kept, which
        // matters on onNewIntent; a bundle missing a key gives null for the strings and false for
        // push.
        Bundle bundle = receiverIntent.getExtras();
        if (bundle != null) {
            requestOrderId = bundle.getString("orderID");
            orderFrom = bundle.getString("order_from");
            fromPush = bundle.getBoolean("push");
        }
        CommonUtil.logE(
                "OrderDetailActivity------ID----------------->" + requestOrderId);
        CommonUtil.logE(
                "OrderDetailActivity------orderFrom---------------->" + orderFrom);
        CommonUtil.logE(
                "OrderDetailActivity------push---------------->" + fromPush);
    }

    /**
     * Chooses the request from orderFrom: empty or "from_messageList" sends userID and ID to
     * MessageDetailTask, "from_order_quick_list" uses OrderDetailTask, and any other value sends
     * nothing and opens no dialog. For example, orderFrom null with requestOrderId "A1" posts
     * userID and ID=A1 to the message task.
     */
    private void loadData() {
        if (!TextUtils.isEmpty(orderFrom)
                && !orderFrom.equals("from_messageList")) {
            if (orderFrom.equals("from_order_quick_list")) {
                showCustomCircleProgressDialog(null,
                        getString(R.string.common_toast_net_prompt_submit));
                orderTask = new OrderDetailTask(context, listHandler, requestOrderId);
                // The task is handed listHandler, whose handleMessage then reads orderTask's
                // result.
                new Thread(orderTask).start();
            }
        } else {
            showCustomCircleProgressDialog(null,
                    getString(R.string.common_toast_net_prompt_submit));
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userID", MyApplication.getUserId());
            params.put("ID", requestOrderId);
            detailTask = new MessageDetailTask(context, detailHandler, params);
            new Thread(detailTask).start();
        }
    }

    @Override
    public void onClick(View v) {
        // The error layout calls loadData with the same intent values, so it repeats the last
        // request.
        switch (v.getId()) {
            case R.id.ll_back1:
                goBack();
                break;
            case R.id.rl_loadData_error:
                loadData();
                break;

            default:
                break;
        }
    }

    /**
     * When launched from a push while HAS_OPEN_APP is still false, the flag is stored as true and
     * the home screen is opened instead of finishing; every other case, including later push
     * launches once the flag is set, just finishes.
     */
    private void goBack() {
        boolean hasOpenApp = CommonUtil.getBooleanOfSharedPreferences(QuickPayDetailActivity.this,
                "HAS_OPEN_APP", false);
        CommonUtil.logE("是否已经打开app：has_open_app：" + hasOpenApp);
        if (fromPush && !hasOpenApp) {
            CommonUtil.saveBooleanOfSharedPreferences(QuickPayDetailActivity.this,
                    "HAS_OPEN_APP", true);
            JumpTargetActivityUtil.getInstance().jumpToHomeActivity(QuickPayDetailActivity.this,
                    0);
        } else {
            finish();
        }
    }

    /**
     * Routes the system back key through goBack so it follows the same push rule as the header
     * back button.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Handles OrderDetailTask replies: 100 reads orderTask's result and fills the views, 101 shows
     * the error layout and a failure toast, -99999 shows the error layout without a toast, and
     * every code first hides the error and empty layouts.
     */
    final class QuickOrderListHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 100:
                    closeCustomCircleProgressDialog();
                    orderData = orderTask.getResult();
                    if (orderData != null) {
                        orderId = orderData.optString("orderID", "");
                        mobile = orderData.optString("mobile", "");
                        orderTime = orderData.optString("orderTime", "");
                        // Amounts default to "0" when a key is missing, so the formatting below
                        // always gets a string.
                        totalPrice = orderData.optString("totalPrice", "0");
                        couponPay = orderData.optString("couponpay", "0");
                        discountAmount = orderData.optString("discountAmount", "0");
                        payment = orderData.optString("payment", "0");
                        orderIdText.setText(orderId);
                        nameText.setText(mobile);
                        timeText.setText(orderTime);
                        oldPriceText.setText("+￥" + NumFormatUtil.centFormatYuanToString(
                                totalPrice));
                        // A reduction line shows "-￥" plus the formatted value only when it is
                        // above zero; zero or less shows a plain "0" with no currency sign. For
                        // example couponpay "0" shows "0", while a positive value shows "-￥" and
                        // the formatted amount.
                        if (NumFormatUtil.centFormatYuanTodouble(
                                couponPay) > 0) {
                            couponPriceText.setText("-￥" + NumFormatUtil
                                    .centFormatYuanToString(couponPay));
                        } else {
                            couponPriceText.setText("0");
                        }
                        if (NumFormatUtil.centFormatYuanTodouble(
                                discountAmount) > 0) {
                            saveText.setText("-￥" + NumFormatUtil
                                    .centFormatYuanToString(discountAmount));
                        } else {
                            saveText.setText("0");
                        }
                        paymentText.setText("￥" + NumFormatUtil.centFormatYuanToString(
                                payment));
                    }
                    break;
                case 101: {
                    errorLayout.setVisibility(View.VISIBLE);
                    closeCustomCircleProgressDialog();
                    DialogUtils.showToastMsg(context,
                            getString(R.string.common_toast_net_down_data_fail),
                            Toast.LENGTH_SHORT);
                    break;
                }
                case -99999:
                    closeCustomCircleProgressDialog();
                    errorLayout.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Same rendering and error handling as QuickOrderListHandler but reads detailTask; the two
     * must be changed together when the layout or reply keys change.
     */
    final class QuickDetailHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 100:
                    closeCustomCircleProgressDialog();
                    // detailTask is the field set by the latest loadData, so the result comes from
                    // that request.
                    orderData = detailTask.getResult();
                    if (orderData != null) {
                        orderId = orderData.optString("orderID", "");
                        mobile = orderData.optString("mobile", "");
                        orderTime = orderData.optString("orderTime", "");
                        totalPrice = orderData.optString("totalPrice", "0");
                        couponPay = orderData.optString("couponpay", "0");
                        discountAmount = orderData.optString("discountAmount", "0");
                        payment = orderData.optString("payment", "0");
                        orderIdText.setText(orderId);
                        nameText.setText(mobile);
                        timeText.setText(orderTime);
                        oldPriceText.setText("+￥" + NumFormatUtil.centFormatYuanToString(
                                totalPrice));
                        if (NumFormatUtil.centFormatYuanTodouble(
                                couponPay) > 0) {
                            couponPriceText.setText("-￥" + NumFormatUtil
                                    .centFormatYuanToString(couponPay));
                        } else {
                            couponPriceText.setText("0");
                        }
                        if (NumFormatUtil.centFormatYuanTodouble(
                                discountAmount) > 0) {
                            saveText.setText("-￥" + NumFormatUtil
                                    .centFormatYuanToString(discountAmount));
                        } else {
                            saveText.setText("0");
                        }
                        paymentText.setText("￥" + NumFormatUtil.centFormatYuanToString(
                                payment));
                    }
                    break;
                case 101: {
                    errorLayout.setVisibility(View.VISIBLE);
                    closeCustomCircleProgressDialog();
                    DialogUtils.showToastMsg(context,
                            getString(R.string.common_toast_net_down_data_fail),
                            Toast.LENGTH_SHORT);
                    break;
                }
                case -99999:
                    errorLayout.setVisibility(View.VISIBLE);
                    closeCustomCircleProgressDialog();
                    break;

                default:
                    break;
            }
        }
    }

}
