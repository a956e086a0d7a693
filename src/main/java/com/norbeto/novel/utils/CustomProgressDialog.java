/*
 * Centered loading dialog with an optional message line, plus static helpers that share one
 * instance. Each show method builds a new dialog, stores it in progressDialog and shows it, and
 * hidePro dismisses whatever is stored. A second show call replaces the stored reference, so
 * hidePro then reaches only the newest dialog.
 */
package com.norbeto.novel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norbeto.novel.R;

public class CustomProgressDialog extends Dialog {
	/**
	 * The dialog most recently shown through the static helpers, or null once it has been hidden
	 * or has closed itself.
	 */
	private static CustomProgressDialog progressDialog = null;

	private TextView mMessageView;

	public CustomProgressDialog(Context context) {
		// Starts with an empty message, so the text view is visible but blank until setMessage or
		// setNoMessage is called.
		this(context, "");
	}

	public CustomProgressDialog(Context context, String strMessage) {
		this(context, R.style.loading_dialog, strMessage);
	}

	public CustomProgressDialog(Context context, int msgid) {
		this(context, R.style.loading_dialog,context.getResources().getString(msgid));
	}

	public CustomProgressDialog(Context context, int theme, String strMessage) {
		super(context, theme);
		this.setContentView(R.layout.custom_progress_dialog);

		// Centers the dialog window on the screen.
		this.getWindow().getAttributes().gravity = Gravity.CENTER;

		mMessageView = (TextView) findViewById(R.id.tipTextView);
		// The message is applied only when the layout provides tipTextView.
		if (mMessageView != null) {
			setMessage(strMessage);
		}
	}

	public void setMessage(String message) {
		mMessageView.setVisibility(View.VISIBLE);
		mMessageView.setText(message);
	}

	public void setNoMessage() {
		// GONE rather than INVISIBLE, so the empty text view takes no space in the layout.
		mMessageView.setVisibility(View.GONE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// The dialog closes itself whenever its window loses focus, for example when another
		// window comes in front, and then drops the shared reference to itself.
		if (!hasFocus) {
			dismiss();
			if (progressDialog == this) progressDialog = null;
		}
	}

	public static void showPro(Context context, int strMessage,
			boolean cancelable) {
		progressDialog = new CustomProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(strMessage));
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}
	
	public static void showProNoText(Context context,
			boolean cancelable) {
		progressDialog = new CustomProgressDialog(context);
		progressDialog.setNoMessage();
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public static void showPro(Context context, String strMessage,
			boolean cancelable) {
		progressDialog = new CustomProgressDialog(context);
		progressDialog.setMessage(strMessage);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public static void hidePro() {
		// The reference is cleared here while showing. A dialog that closed itself on focus loss
		// has cleared it already.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
