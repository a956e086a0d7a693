package com.norbeto.novel.callback;

public interface PopWindowOnItemClickListener {
	/**
	 * Receives only the view id of the clicked item.
	 */
	public void itemClick(int viewId);
}
