/*
 * Callback with two choices, cancel and sure, both without arguments.
 */
package com.norbeto.novel.callback;

/**
 * 收藏管理监听
 * 
 * 
 */
public interface CollectionSelectCallBack {
	void cancel();

	void sure();
}
