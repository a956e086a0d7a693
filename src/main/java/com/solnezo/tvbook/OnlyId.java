package com.solnezo.tvbook;

import android.content.Context;

import java.util.UUID;

/**
 * The id of this installation: a UUID made once and kept in the preferences "config".
 */
public class OnlyId {

	public static String id(Object obj) {
		Context context = Util.getContext(obj);
		if (context == null) {
			return UUID.randomUUID().toString();
		}
		String id = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("onlyId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("onlyId", id).commit();
		}
		return id;
	}
}
