/*
 * One-button AlertDialog and plain Toast helpers; each call builds and shows a new dialog or
 * toast, so nothing is kept between calls.
 */
package com.melvovio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 提示对话框与Toast
 */
public class DialogUtils {

	/**
	 * 单按钮提示对话框
	 */
	public static void showAlertMsg(Context context, String title, String msg, String button,
			DialogInterface.OnClickListener listener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(button, listener);
		// With cancelable false, back and outside taps leave the dialog open, so only the button
		// closes it.
		builder.setCancelable(cancelable);
		builder.show();
	}

	public static void showToastMsg(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
