/*
 * Builds a styled dialog from a collected title, message, button labels and click listeners.
 * Callers chain the Builder setters in any order, then call create. It inflates the dialog layout
 * and fills in the title and buttons, hiding any button whose label was never set. The body gets
 * either the message text or a view the caller supplied. Button taps are passed to the stored
 * DialogInterface listeners, with the built dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE as
 * arguments.
 */
package com.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetia.letisgoagent.R;

/**
 * 自定义的dialog框
 */
public class Custom extends Dialog {
	/**
	 * Plain dialog with the platform's default theme; the Builder does not use this constructor.
	 */
	public Custom(Context context) {
		super(context);
	}

	public Custom(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds the pieces for one dialog until create runs; every field is optional, and a null field
	 * leaves the matching part of the layout untouched or hidden.
	 */
	public static class Builder {
		private Context context;
		private View contentView;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Resource-id overload: the text is read from the builder's context at call time, so the
		 * string is fixed before create runs.
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Setting only the label still shows the button; without a listener a tap does nothing,
		 * and no code here dismisses the dialog.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * When both a message and a content view are set, only the message is shown, e.g.
		 * setMessage("Saved") plus setContentView(v) leaves v unattached.
		 */
		public Custom create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 创建自定义样式dialog
			final Custom dialog = new Custom(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.mydialog2, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The title is written only when set, so a null title keeps whatever text the layout
			// already holds.
			if (title != null)
				((TextView) layout.findViewById(R.id.my_dialog_title2)).setText(title);
			// 确定按钮
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(R.id.my_dialog_ok2)).setText(positiveButtonText);
				// The listener receives the dialog itself, so it must call dismiss if the tap
				// should close it.
				if (positiveButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.my_dialog_ok2))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// 消失
				layout.findViewById(R.id.my_dialog_ok2).setVisibility(View.GONE);
			}
			// 取消按钮
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.my_dialog_cancel2)).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.my_dialog_cancel2))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// 消失
				layout.findViewById(R.id.my_dialog_cancel2).setVisibility(View.GONE);
			}
			// 文本提示
			if (message != null) {
				((TextView) layout.findViewById(R.id.my_dialog_message2)).setText(message);
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.my_dialog_content2)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.my_dialog_content2)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The filled-in layout becomes the dialog's content, and the dialog is returned
			// unshown, so the caller still calls show.
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
