/*
 * Lazily created singleton that owns at most one progress dialog at a time. Showing closes the
 * previous dialog before building a new one, closing dismisses it and drops the reference, and
 * setCustomDialog edits only a dialog that is showing. Its methods touch views, so callers use
 * them from the main thread.
 */
package com.melvovio.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.melvovio.R;

/**
 * 进度对话框：同一时间只显示一个
 */
public class CustomDialogProgressHandler {

	private static CustomDialogProgressHandler instance;
	private Dialog dialog;

	public static synchronized CustomDialogProgressHandler getInstance() {
		if (instance == null) {
			instance = new CustomDialogProgressHandler();
		}
		return instance;
	}

	/**
	 * 显示不可取消的进度框，替换正在显示的进度框
	 */
	public void showCustomCircleProgressDialog(Context context, String title, String message) {
		closeCustomCircleProgressDialog();
		dialog = new Dialog(context);
		if (TextUtils.isEmpty(title)) {
			// A null or empty title removes the title bar; this must be requested before
			// setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}
		dialog.setContentView(R.layout.customprogressdialog);
		((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).setText(message);
		dialog.setCancelable(false);
		dialog.show();
	}

	public void closeCustomCircleProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later setCustomDialog call does
		// nothing.
		dialog = null;
	}

	/**
	 * 更换正在显示的进度框的文字和可否取消
	 */
	public void setCustomDialog(Context context, String message, boolean cancelable) {
		if (dialog != null && dialog.isShowing()) {
			((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).setText(message);
			dialog.setCancelable(cancelable);
		}
	}
}
