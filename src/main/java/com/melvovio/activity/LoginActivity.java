package com.melvovio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.R;
import com.melvovio.base.BaseActivity;
import com.melvovio.base.MyApplication;
import com.melvovio.net.request.LoginTask;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;
import com.melvovio.util.Toast_Util;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity {


    private String tag = "MainActivity";

    //上下文
    private Context context;
    private LoginTask loginRequest;

    private EditText userNameInput; //用户名输入框
    private EditText passwordInput; //密码输入框
    private ImageView clearPasswordButton; //清空密码按钮
    private ImageView clearUserNameButton; //清空用户名按钮
    private Button loginButton; //登录按钮
    private TextView forgotPasswordView;//找回密码

    private Handler handler;


    /**
     * Mirrors of the two inputs, updated in onTextChanged and read in afterTextChanged to style
     * the login button.
     */
    private CharSequence userNameText; //用户名
    private CharSequence passwordText; //密码


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        setContentView(R.layout.activity_main);
        context=this;
        handler = new LoginHandler();
        // Set to "" before bindListener so afterTextChanged never reads null before both fields
        // have been typed in.
        userNameText = "";
        passwordText = "";
        userNameInput = (EditText) findViewById(R.id.et_userName);
        passwordInput = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        clearUserNameButton = (ImageView) findViewById(R.id.qingkong);
        clearPasswordButton = (ImageView) findViewById(R.id.verification_clear);
        forgotPasswordView = (TextView) findViewById(R.id.tv_zhaohuimima);
        bindListener();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 对view进行监听绑定
     */
    @Override
    protected void bindListener() {
        LoginClickListener listener = new LoginClickListener();
        loginButton.setOnClickListener(listener);
        clearUserNameButton.setOnClickListener(listener);
        clearPasswordButton.setOnClickListener(listener);
        forgotPasswordView.setOnClickListener(listener);
        findViewById(R.id.tv_join).setOnClickListener(listener);
        // 1 and 2 select which mirror field watchInput updates. Any other value updates neither.
        watchInput(1, userNameInput, clearUserNameButton);
        watchInput(2, passwordInput, clearPasswordButton);

    }

    /**
     * 监听输入返回的字符,进行相应的处理
     *
     * @param inputType 输入类型（1:用户名，2:密码）
     * @param et        输入引用
     * @param iv        按钮引用
     */

    private void watchInput(final int inputType, final EditText et, final ImageView iv) {

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (inputType) {
                    case 1:
                        userNameText = s;
                        break;
                    case 2:
                        passwordText = s;
                        break;
                    default:
                        break;
                }
                // Uses trimmed text, so "   " hides the clear icon. INVISIBLE keeps its layout
                // space.
                if (et.getText().toString().trim().length() <= 0) {
                    iv.setVisibility(View.INVISIBLE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Uses untrimmed length, so spaces count. Only the background changes; doLogin
                // does its own checks.
                if (userNameText.length() > 0 && passwordText.length() > 0) {
                    loginButton.setBackgroundResource(R.drawable.btn_bg);
                } else {
                    loginButton.setBackgroundResource(R.drawable.btn_bgg);
                }
            }
        });

    }


    /**
     * 登录按钮监听事件
     */
    final class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qingkong://清空用户名
                    userNameInput.getText().clear();
                    break;
                case R.id.verification_clear://清空密码
                    passwordInput.getText().clear();
                    break;
                case R.id.btn_login:
                    doLogin();
                    break;
                case R.id.tv_zhaohuimima://找回密码

                    Intent i = new Intent(context, FindPasswordActivity.class);
                    startActivity(i);
                    break;
                case R.id.tv_join://申请加盟
                    startActivity(new Intent(context, JoinActivity.class));
                    break;
                default:
                    break;
            }
        }
        /**
         * 登录
         */
        private void doLogin() {

            // If either field is empty, no request is sent. With the branches as they stand,
            // errorMsg stays null, so no toast appears either.
            String errorMsg = null;
            if (TextUtils.isEmpty(userNameInput.getText()) || TextUtils.isEmpty(userNameInput.getText())) {

            } else {
                if(userNameInput.getText().toString().isEmpty()){//用户名
                    errorMsg = getString(R.string.userName_is_error);
                }else if (TextUtils.isEmpty(passwordInput.getText())) {

                } else  {//提交参数
                    // Values are sent as typed, without trimming.
                    String userName = userNameInput.getText().toString();
                    String password = passwordInput.getText().toString();

                    // The dialog is shown before the thread starts. LoginHandler closes it on 209
                    // or 210.
                    showCustomCircleProgressDialog(null,getString(R.string.common_toast_net_prompt_submit));
                    loginRequest = new LoginTask(handler, context, userName, password);
                    new Thread(loginRequest).start();
                }
            }

            if (!TextUtils.isEmpty(errorMsg)) {
                Toast_Util.showToastOnlyOne(context, errorMsg, Gravity.CENTER, false);
            }
        }




    }

    /**
     * 提示
     * @param msg 信息内容
     */
    private void showAlert(String msg){
        DialogInterface.OnClickListener listener  = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogUtils.showAlertMsg(context, "提示", msg, "确定", listener,true);
    }
    /**
     * Created in onCreate on the main thread, so dialogs and navigation here run on the UI thread.
     */
    final class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -99999:
                    setCustomDialog(getString(R.string.common_toast_net_not_connect), true);
                    break;
                case 209:
                    closeCustomCircleProgressDialog();
                    loginRequest.getResult();

                    Intent intent=new Intent(LoginActivity.this,HomeActivity.class);
                    // tabIndex 0 makes HomeActivity.handleIntent open its first tab.
                    intent.putExtra("tabIndex", 0);
                    startActivity(intent);
                    // The login screen is finished so back from HomeActivity does not return to
                    // it.
                    finish();
                    break;
                case 210:
                    closeCustomCircleProgressDialog();
                    String errorMessage = loginRequest.getMessage();
                    int errorCode = loginRequest.getCode();
                    CommonUtil.log("获取可用优惠券返回的错误code：" + errorCode);
                    // Codes 600 to 1000 inclusive get the generic download-failure toast. Others
                    // go to the switch: 6005 to 6015 have fixed dialogs, the rest toast the server
                    // message. For example, 700 gives the generic toast, 6013 the wrong-password
                    // dialog and 404 the server message.
                    if (errorCode < 600 || errorCode > 1000) {
                        switch (errorCode) {
                            case 6005:
                                showAlert("该账号不存在");
                                break;
                            case 6010:
                                showAlert("该账号未激活，如有疑问请联系客服");
                                break;
                            case 6012:
                                showAlert("用户名不存在");
                                break;
                            case 6013:
                                showAlert("密码输入有误，请重新输入");
                                break;
                            case 6014:
                                showAlert("该账号被锁定，如有疑问请联系客服");
                                break;
                            case 6015:
                                showAlert("该账号已删除，如有疑问请联系客服");
                                break;
                            default:
                                Toast_Util.showToastOnlyOne(context, errorMessage, Gravity.CENTER, false);
                                break;
                        }
                    } else {
                        Toast_Util.showToastOnlyOne(context, context.getResources().getString(R.string.common_toast_net_down_data_fail), Gravity.CENTER, false);


                    }

                    break;


                default:
                    break;
            }
        }
    }


}
