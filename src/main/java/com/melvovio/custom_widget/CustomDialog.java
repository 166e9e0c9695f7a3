/*
 * Two-button prompt dialog built through Builder. The setters only store text and listeners, and
 * create inflates alertdialog_two_btn into a fresh untitled dialog, fills in the title and message
 * and binds both buttons. Each create call returns a new dialog, so one Builder can produce
 * several.
 */
package com.melvovio.custom_widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melvovio.R;

/**
 * 两个按钮的提示对话框（布局 alertdialog_two_btn）
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * 按钮点击时以 BUTTON_POSITIVE / BUTTON_NEGATIVE 回调其监听；没有监听时关闭对话框
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView, because Android rejects window features requested
			// after content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alertdialog_two_btn);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
			// Unset text or listener fields are passed as null; a TextView shows null text as
			// empty.
			bindButton(dialog, (Button) dialog.findViewById(R.id.pc_confirm), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) dialog.findViewById(R.id.pc_cancel), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bindButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: setNegativeButton("取消", null) leaves listener null, so a tap just
					// dismisses. With a listener the dialog stays open unless the listener
					// dismisses it, as the callers' listeners do.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
