/*
 * Debug output helpers. Each one prints only while showLog is true, so with the current false
 * value every call does nothing.
 */
package com.solnezo.tvbook;

import android.util.Log;

/**
 * 
 * 调试信息类
 */
public class MyLog {
	/**
	 * Set this to true to send output to Logcat under TAG through Log.i, and to System.out through
	 * system().
	 */
	private static boolean showLog = false;
	private static final String TAG = "dream"; 

	
	public static  void d(int info,String content)
	{
		if(showLog){
			Log.i(TAG, info+"->"+content);
		}
	}
	
	public static  void d(String info,Object content)
	{
		if(showLog){
			Log.i(TAG, info+"->"+content);
		}
	}
	
	public static  void d(String info)
	{
		if(showLog){
			Log.i(TAG, info);
		}
	}
	
	public static  void d(String info,String content)
	{
		if(showLog){
			Log.i(TAG, info+"->"+content);
		}
	}
	
	public static  void system(String content)
	{
		if(showLog){
			System.out.println(content);
		}
	}

}
