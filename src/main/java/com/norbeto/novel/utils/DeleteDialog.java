package com.norbeto.novel.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norbeto.novel.R;
import com.norbeto.novel.callback.CollectionSelectCallBack;

/**
 * Asks before a book leaves the shelf; it closes on either choice, then reports it.
 */
public class DeleteDialog extends Dialog {

	private CollectionSelectCallBack callBack;

	public DeleteDialog(Context context) {
		super(context, R.style.DialogTransparent);
	}

	public void setOnCollectionListener(CollectionSelectCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_dialog_layout);
		((TextView) findViewById(R.id.desc)).setText("确定将这本书移出书架吗？");
		Button sure = (Button) findViewById(R.id.ok);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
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
