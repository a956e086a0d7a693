/*
 * Callback that receives a clicked view and its integer position.
 */
package com.norbeto.novel.callback;

import android.view.View;

/**
 * 自定义接口 ，实现Item的单击事件
 * 
 * 
 */
public interface AppsOnItemClickListener {
	void onItemClick(View v, int position);
}
