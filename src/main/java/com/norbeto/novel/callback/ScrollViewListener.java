/*
 * Listener for an ObservableScrollView: raw scroll offsets, plus separate top, middle and bottom
 * notices.
 */
package com.norbeto.novel.callback;

import com.norbeto.novel.utils.ObservableScrollView;

/**
 * scrollview监听
 * 
 * 
 */
public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

	void scrollTop();

	void scrollMid();

	void scrollBottom();
}
