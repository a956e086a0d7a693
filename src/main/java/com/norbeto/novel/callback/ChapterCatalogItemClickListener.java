package com.norbeto.novel.callback;

import android.view.View;

public interface ChapterCatalogItemClickListener {

	/**
	 * Receives the row position, the cell index within that row's grid and the clicked view.
	 */
	void onItemOnClick(int position, int index, View view);
}
