/*
 * Shows the outcome of a consumption-code check that arrives as a JSON string under the intent
 * extra checkCodeResult. loadCheckResult parses that extra into checkResult. showResult then
 * copies its fields into the text views and keeps the phone number that onClick hands to the call
 * dialog. onCreate and onNewIntent both run this load-then-show sequence, so a new intent
 * delivered to a running instance refreshes the screen.
 */
package com.melvovio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovio.R;
import com.melvovio.base.BaseActivity;
import com.melvovio.util.CallUtil;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.NumFormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看消费码成功页面
 *
 */
public class CheckCodeSuccessActivity extends BaseActivity implements
        View.OnClickListener {


    private Context context;

    private TextView valTimeText, verifyCodeText, serviceNameText, goodsNumText, moneyText, mobileText, moneyDiscountText, appointTimeText, appointTechText;
    /**
     * Empty until showResult sets it, so tapping the phone row before then passes an empty number
     * to the call dialog.
     */
    private String mobileNo = "";

    private LinearLayout mobileLayout,appointTechLayout;
    private RelativeLayout emptyLayout;

    /**
     * Null until a non-empty, valid JSON extra has been parsed; both lifecycle paths share it.
     */
    private JSONObject checkResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_check_result);
        context = this;

        valTimeText = (TextView) findViewById(R.id.tv_valTime);
        verifyCodeText = (TextView) findViewById(R.id.tv_verifyCode);
        serviceNameText = (TextView) findViewById(R.id.tv_serviceName);
        goodsNumText = (TextView) findViewById(R.id.tv_goodsNum);
        appointTimeText = (TextView) findViewById(R.id.tv_appointTime);
        appointTechText = (TextView) findViewById(R.id.tv_appointTech);
        moneyDiscountText = (TextView) findViewById(R.id.tv_money_youhui);
        moneyText = (TextView) findViewById(R.id.tv_money);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        mobileLayout = (LinearLayout) findViewById(R.id.ll_mobile);
        appointTechLayout = (LinearLayout) findViewById(R.id.ll_appointTech);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_loadData_empty);
        bindListener();

        mobileLayout.setOnClickListener(this);

        loadCheckResult();
        // The empty-state layout is hidden only when a result was parsed; with no extra or with
        // malformed JSON it is left untouched.
        if (checkResult != null) {
            showResult(checkResult);
            emptyLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        CommonUtil.logE("--------------------------------------------onNewIntent-----------------------------");
        super.onNewIntent(intent);
        // setIntent has to come before loadCheckResult, which reads getIntent(); without it the
        // old extras would be parsed again. If the new extras hold nothing parseable, checkResult
        // keeps its earlier value and that earlier result is drawn again.
        setIntent(intent);
        loadCheckResult();
        if (checkResult != null) {
            showResult(checkResult);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves checkResult as it was when there are no extras, when the string is empty, or when
     * parsing throws; the exception is only printed.
     */
    private void loadCheckResult() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String checkCodeResult = bundle.getString("checkCodeResult");
            if (!TextUtils.isEmpty(checkCodeResult)) {
                try {
                    checkResult = new JSONObject(checkCodeResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showResult(JSONObject json) {
        String verifyCode = json.optString("verifyCode", "");//消费码
        String verifyTime = json.optString("verifyTime", "");//有效时间
        String serviceName = json.optString("serviceName", "");//项目名称
        String goodsNum = json.optString("goodsNum", "");//带钟数
        String money = json.optString("payment", "");//顾客支付
        String discountAmount = json.optString("discountAmount", "");//优惠金额
        String appointTime = json.optString("serviceBeginTime", "");//预约开始时间
        String appointEndTime = json.optString("serviceEndTime", "");//预约结束时间
        String appointTech = json.optString("workerName", "");//预约技师
        mobileNo = json.optString("mobileNo", "");//预约电话
        valTimeText.setText(verifyTime);
        verifyCodeText.setText(verifyCode);
        serviceNameText.setText(serviceName);
        goodsNumText.setText(goodsNum + "分钟");
        moneyText.setText("￥" + NumFormatUtil.centFormatYuanToString(money));
        moneyDiscountText.setText("￥" + NumFormatUtil.centFormatYuanToString(discountAmount));
        // The row is shown again explicitly because a previous result without a worker name may
        // have hidden it.
        if (appointTech.isEmpty()) {
            appointTechLayout.setVisibility(View.GONE);
        } else {
            appointTechText.setText(appointTech);
            appointTechLayout.setVisibility(View.VISIBLE);
        }
        // The first 11 characters of the end time are removed, so a value shaped 'YYYY-MM-DD
        // hh:mm' becomes 'hh:mm'. A value of 11 characters or fewer becomes an empty string,
        // because delete clamps its end to the buffer length.
        StringBuffer appointEndTimeBuf = new StringBuffer(appointEndTime);
        appointEndTimeBuf.delete(0, 11);
        appointTimeText.setText(appointTime+" — "+appointEndTimeBuf);
        mobileText.setText(mobileNo);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mobile://电话点击
                CallUtil.showCallDialog(context, mobileNo);
                break;

            default:
                break;
        }

    }

}
