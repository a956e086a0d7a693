package com.norbeto.novel.callback;

import android.view.View;

public interface RecyclerOnKeyListener {
	/**
	 * Receives the view and the key code that was pressed.
	 */
	void onKeyListener(View v, int keyCode);
}
