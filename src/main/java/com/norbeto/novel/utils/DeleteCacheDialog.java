/*
 * Confirmation dialog for deleting the cache, built on the collection dialog layout with its own
 * description text. OK calls the callback's sure without dismissing, so closing the dialog then
 * falls to the callback; Cancel dismisses first and then calls cancel.
 */
package com.norbeto.novel.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norbeto.novel.R;
import com.norbeto.novel.callback.CollectionSelectCallBack;

public class DeleteCacheDialog extends Dialog {

	private TextView desc;
	private Button sure,cancel;
	private CollectionSelectCallBack callBack;
	private Context mContext;
	
	public DeleteCacheDialog(Context context) {
		super(context, R.style.DialogTransparent);
		mContext = context;
	}
	
	/**
	 * Must be called before either button is pressed, since both handlers call the callback
	 * without a null check.
	 */
	public void setOnCollectionSelectCallBack(CollectionSelectCallBack callBack){
		this.callBack = callBack;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_dialog_layout);
		
		desc=  (TextView)findViewById(R.id.desc);
		desc.setText(mContext.getResources().getString(R.string.delete_cache_desc));
		sure = (Button)findViewById(R.id.ok);
		sure.setBackgroundResource(R.drawable.collection_exit_bg);
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack.sure();
			}
		});
		
		cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				callBack.cancel();
			}
		});
		
	}
}
