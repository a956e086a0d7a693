/*
 * Callback receiving a clicked view together with its integer position.
 */
package com.norbeto.novel.callback;

import android.view.View;

public interface MyOnItemClickListener {
	public void onItemClick(View v, int pos);
}
