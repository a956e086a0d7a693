package com.norbeto.novel.callback;

/**
 * chapter 监听
 * 
 * 
 */
public interface ChapterItemOnclick {
	/**
	 * 目录item的监听
	 * <p>
	 * 
	 */
	void click();
}
