/*
 * Callback receiving only the integer position of a selected item.
 */
package com.norbeto.novel.callback;

public interface RecyclerOnItemSelectListener {
	void onItemSelect(int position);
}
