/*
 * Asks for confirmation in a CustomDialog that shows the number, then starts an ACTION_CALL intent
 * for "tel:" plus that number.
 */
package com.melvovio.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.melvovio.R;
import com.melvovio.custom_widget.CustomDialog;

/**
 * 拨打电话：确认后打开拨号
 */
public class CallUtil {

	public static void showCallDialog(final Context context, final String number) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("拨打电话");
		builder.setMessage(number);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL places the call directly rather than opening the dialler, and it
				// needs the CALL_PHONE permission.
				context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
			}
		});
		builder.setNegativeButton(context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog.
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
