/*
 * Reuses one Toast, built from the application context, so each call replaces the text, duration
 * and gravity of the toast already showing.
 */
package com.melvovio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 只用一个Toast：新的提示替换正在显示的提示
 */
public class Toast_Util {

	private static Toast toast;

	public static void showToastOnlyOne(Context context, String msg, int gravity, boolean isLong) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		}
		toast.setText(msg);
		toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
}
