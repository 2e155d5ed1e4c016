/*
 * Builds a themed dialog from a fixed layout. The Builder collects the title, button texts and
 * listeners. create() inflates login_dialog, fills or hides each view and wires each tap to its
 * listener. create() shows nothing; the caller calls show() on the result.
 */
package com.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetia.letisgoagent.R;

/**
 * A dialog of a title and up to three choices (layout login_dialog), built like Custom: a
 * choice without text is hidden; a tap calls its listener with the dialog itself and
 * BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE (the listener dismisses it).
 */
public class CustomDialog2 extends Dialog {

	public CustomDialog2(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the Builder so calls can be chained, and each call overwrites the
	 * earlier value. create inflates a new layout on every call, so one Builder can build several
	 * dialogs.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String neutralButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener neutralButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			this.neutralButtonText = text;
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog2 create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog2 dialog = new CustomDialog2(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.login_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView titleView = (TextView) layout.findViewById(R.id.login_dialog_title);
			// A null title hides the title view; an empty string keeps the view as an empty line.
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			// All three buttons are bound the same way, each with the DialogInterface constant its
			// listener receives.
			bind(dialog, (TextView) layout.findViewById(R.id.login_dialog_ok), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (TextView) layout.findViewById(R.id.login_dialog_neutral), neutralButtonText,
					neutralButtonClickListener, DialogInterface.BUTTON_NEUTRAL);
			bind(dialog, (TextView) layout.findViewById(R.id.login_dialog_cancel), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void bind(final CustomDialog2 dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text hides the button; an empty text still shows an empty button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// With text but no listener, the button shows, yet a tap does nothing, not even
			// dismiss the dialog.
			if (listener != null) {
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The listener gets the dialog so it can dismiss it. which tells the
						// buttons apart when one listener serves all three.
						listener.onClick(dialog, which);
					}
				});
			}
		}
	}
}
