/*
 * Shows one booking order's details. onCreate binds the text views, reads the order id from the
 * launching Intent and calls loadData. loadData shows the shared progress dialog and runs a
 * MessageDetailTask on a new thread, giving it OrderDetailHandler. That handler runs on the main
 * thread and, on code 100, copies the task's JSON result into the views; codes 101 and -99999
 * reveal errorLayout, and tapping it repeats loadData. The handler reads whichever task the
 * detailTask field holds, so that field is the state the load and the reply share.
 */
package com.melvovio.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.R;
import com.melvovio.base.BaseActivity;
import com.melvovio.base.MyApplication;
import com.melvovio.net.request.MessageDetailTask;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;
import com.melvovio.util.NumFormatUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 预约订单详情
 **/
public class OrderDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private Context context;

    // 内容
    private TextView serviceNameText, statusText, orderTimeText, startTimeText,
            endTimeText, techNameText, mobileText, verifyCodeText, paymentText;

    /**
     * Replaced on each loadData; the handler reads the result from the task stored here when a
     * reply arrives.
     */
    private MessageDetailTask detailTask;

    private Handler detailHandler;

    private String requestOrderId, orderFrom;

    private RelativeLayout errorLayout, emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity so MyApplication.exit can finish it.
        MyApplication.addActivity(this);
        setContentView(R.layout.activity_order_detail);
        context = this;
        serviceNameText = (TextView) findViewById(R.id.tv_serviceName);
        statusText = (TextView) findViewById(R.id.tv_status);
        orderTimeText = (TextView) findViewById(R.id.tv_orderTime);
        startTimeText = (TextView) findViewById(R.id.tv_startTime);
        endTimeText = (TextView) findViewById(R.id.tv_endTime);
        techNameText = (TextView) findViewById(R.id.tv_techName);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        verifyCodeText = (TextView) findViewById(R.id.tv_xiaofeima);
        paymentText = (TextView) findViewById(R.id.tv_payment);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_loadData_error);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_loadData_empty);
        errorLayout.setOnClickListener(this);
        // Must follow setContentView, since BaseActivity.bindListener looks up the back header in
        // the inflated layout.
        bindListener();
        // Created on the main thread, so the no-argument Handler delivers messages to the main
        // looper and handleMessage may touch views; it must exist before loadData passes it to the
        // task.
        detailHandler = new OrderDetailHandler();
        Bundle bundle = getIntent().getExtras();
        // Without extras both fields stay null; orderFrom is only logged below.
        if (bundle != null) {
            requestOrderId = bundle.getString("orderID");
            orderFrom = bundle.getString("order_from");
        }
        CommonUtil.logE(
                "OrderDetailActivity------ID----------------->" + requestOrderId);
        CommonUtil.logE(
                "OrderDetailActivity------orderFrom---------------->" + orderFrom);
        loadData();
    }

    private void loadData() {
        // Goes through the CustomDialogProgressHandler singleton, which first closes any progress
        // dialog already showing.
        showCustomCircleProgressDialog(null,
                getString(R.string.common_toast_net_prompt_submit));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", MyApplication.getUserId());
        params.put("ID", requestOrderId);
        detailTask = new MessageDetailTask(context, detailHandler, params);
        // The request runs off the main thread; its reply comes later through detailHandler.
        new Thread(detailTask).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_loadData_error:
                loadData();
                break;

            default:
                break;
        }
    }

    final class OrderDetailHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            // Both overlays are hidden before each reply, so a successful retry removes the error
            // view left by an earlier failure.
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 100:
                    closeCustomCircleProgressDialog();
                    JSONObject orderData = detailTask.getResult();
                    // With a null result the progress dialog still closes, but the views keep the
                    // text they had.
                    if (orderData != null) {
                        // Example: status "5" or "6" shows 已完成; a value outside 2, 5, 6 and -3
                        // leaves statusText unchanged.
                        String status = orderData.optString("status", "");
                        // Worded as OrderListAdapter words the same statuses.
                        if ("2".equals(status)) {
                            statusText.setText("待服务");
                        } else if ("5".equals(status) || "6".equals(status)) {
                            statusText.setText("已完成");
                        } else if ("-3".equals(status)) {
                            statusText.setText("已取消");
                        }
                        serviceNameText.setText(orderData.optString("serviceName", ""));
                        orderTimeText.setText(orderData.optString("orderTime", ""));
                        startTimeText.setText(orderData.optString("serviceStartTime", ""));
                        endTimeText.setText(orderData.optString("serviceEndTime", ""));
                        techNameText.setText(orderData.optString("workerName", ""));
                        mobileText.setText(orderData.optString("mobile", ""));
                        verifyCodeText.setText(orderData.optString("verifyCode", ""));
                        // A missing payment goes to NumFormatUtil as "0", and its output follows
                        // the ￥ sign.
                        paymentText.setText("￥" + NumFormatUtil.centFormatYuanToString(
                                orderData.optString("payment", "0")));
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
                // Code -99999 shows the retry view without a toast, unlike 101.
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
