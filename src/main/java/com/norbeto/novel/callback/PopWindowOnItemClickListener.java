package com.norbeto.novel.callback;

public interface PopWindowOnItemClickListener {
	/**
	 * Receives only the position of the clicked item.
	 */
	public void itemClick(int position);
}
