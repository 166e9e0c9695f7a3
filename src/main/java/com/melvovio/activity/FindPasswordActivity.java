/*
 * Shows the password-recovery screen, whose single button opens a call dialog through CallUtil;
 * bindListener from the base class runs after the button is wired.
 */
package com.melvovio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvovio.R;
import com.melvovio.base.BaseActivity;
import com.melvovio.util.CallUtil;

/**
 * 
 * 找回密码
 * 
 */
public class FindPasswordActivity extends BaseActivity {

    private Context context;
    private Button callButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        context = this;

        callButton = (Button) findViewById(R.id.btn_call);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is a literal here, so changing it means editing this call.
                CallUtil.showCallDialog(context,"4000000000");
            }
        });

        bindListener();
    }


}
