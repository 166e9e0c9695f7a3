/*
 * Base for activities. bindListener wires an optional back header to onBackPressed, and the three
 * dialog methods pass this activity to the process-wide CustomDialogProgressHandler, so at most
 * one progress dialog is held across all activities.
 */
package com.melvovio.base;

import android.app.Activity;
import android.view.View;

import com.melvovio.R;
import com.melvovio.util.CustomDialogProgressHandler;

/**
 * Activity基类：返回头部与进度对话框
 */
public class BaseActivity extends Activity {

	/**
	 * 布局中有返回头部 ll_back1 时，点击返回
	 */
	protected void bindListener() {
		View backLayout = findViewById(R.id.ll_back1);
		// Layouts without ll_back1 are skipped, so calling this on them changes nothing.
		if (backLayout != null) {
			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	public void showCustomCircleProgressDialog(String title, String message) {
		CustomDialogProgressHandler.getInstance().showCustomCircleProgressDialog(this, title, message);
	}

	public void closeCustomCircleProgressDialog() {
		CustomDialogProgressHandler.getInstance().closeCustomCircleProgressDialog();
	}

	public void setCustomDialog(String message, boolean cancelable) {
		CustomDialogProgressHandler.getInstance().setCustomDialog(this, message, cancelable);
	}
}
