package com.norbeto.novel.callback;

import android.view.View;

public interface RecyclerOnKeyListener {
	/**
	 * Receives the row's view and its position when the menu key is pressed on it.
	 */
	void onKeyListener(View v, int position);
}
