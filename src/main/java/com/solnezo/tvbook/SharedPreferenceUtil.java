/*
 * Saves and reads long values in a named private preferences file. commit writes synchronously, so
 * a later getLong sees the value at once.
 */
package com.solnezo.tvbook;

import android.content.Context;

public class SharedPreferenceUtil {

	public static void saveLong(Context context, String key, long value, String prefName) {
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	/**
	 * 0 when nothing is saved.
	 */
	public static long getLong(Context context, String key, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getLong(key, 0);
	}
}
