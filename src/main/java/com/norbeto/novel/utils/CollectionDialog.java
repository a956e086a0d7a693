/*
 * Transparent-style two-button dialog on the shared collection layout. The ok button reports sure
 * to the callback and leaves the dialog open. The cancel button closes the dialog first and then
 * reports cancel. A callback must be set before either button is tapped.
 */
package com.norbeto.novel.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norbeto.novel.R;
import com.norbeto.novel.callback.CollectionSelectCallBack;

/**
 * Asks whether the book goes on the shelf and reports the choice.
 */
public class CollectionDialog extends Dialog {

	/**
	 * Not null-checked; both click listeners call it directly.
	 */
	private CollectionSelectCallBack callBack;

	public CollectionDialog(Context context) {
		super(context, R.style.DialogTransparent);
	}

	public void setOnCollectionSelectCallBack(CollectionSelectCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_dialog_layout);
		Button sure = (Button) findViewById(R.id.ok);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does not dismiss; the callback decides whether the dialog stays, which
				// DeleteDialog relies on to close on sure.
				callBack.sure();
			}
		});
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callBack.cancel();
			}
		});
	}
}
