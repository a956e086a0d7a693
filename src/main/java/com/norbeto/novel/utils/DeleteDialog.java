/*
 * Reuses the collection dialog with removal text. Its wrapper callback also closes the dialog on
 * sure, so both buttons close it before reporting.
 */
package com.norbeto.novel.utils;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.norbeto.novel.R;
import com.norbeto.novel.callback.CollectionSelectCallBack;

/**
 * Asks before a book leaves the shelf; it closes on either choice, then reports it.
 */
public class DeleteDialog extends CollectionDialog {

	public DeleteDialog(Context context) {
		super(context);
	}

	/**
	 * Use this instead of setOnCollectionSelectCallBack; setting the inner callback directly would
	 * leave sure without a dismiss.
	 */
	public void setOnCollectionListener(final CollectionSelectCallBack callBack) {
		setOnCollectionSelectCallBack(new CollectionSelectCallBack() {
			@Override
			public void cancel() {
				// No dismiss here, because the base cancel listener already closes the dialog
				// before calling this.
				callBack.cancel();
			}

			@Override
			public void sure() {
				dismiss();
				callBack.sure();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.desc)).setText("确定将这本书移出书架吗？");
	}
}
