package com.norbeto.novel.callback;

/**
 * 推荐页内容焦点监听器，监听当前焦点item
 * 
 * 
 */
public interface FocusChangeListener {
	/**
	 * 推荐页每个内容item焦点改变
	 * @param hasFocus
	 *            是否获得焦点
	 * @param index
	 *            焦点item所在位置
	 */
	void change(boolean hasFocus, int index);
}
