package com.norbeto.novel.callback;

import android.view.View;

public interface ChapterCatalogItemClickListener {

	/**
	 * Receives the position, an order id and the clicked view.
	 */
	void onItemOnClick(int position, int orderid, View view);
}
