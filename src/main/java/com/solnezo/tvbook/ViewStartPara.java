/*
 * Builds an "&"-separated record prefixed "42" and the current time in seconds, naming either a
 * View and its context's class or one or two names, then appends the non-empty entries of the
 * given map. getContent() returns null for any object other than a View or a String[].
 */
package com.solnezo.tvbook;

import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ViewStartPara {
	private Object object;
	private String head = "42";

	private View view;

	private boolean isCanBackContent = true;

	private HashMap<String, String> map;

	public ViewStartPara(Object object, HashMap<String, String> map) {
		this.object = object;
		if (object instanceof View) {
			view = (View) object;
			isCanBackContent = true;
		} else if (object instanceof String[]) {
			isCanBackContent = true;
		} else {
			isCanBackContent = false;
		}
		this.map = map;
	}

	public String getContent() {
		String content = null;
		if (isCanBackContent) {
			if (view != null) {
				// In this form the HashMapTable values are not passed through Util.toURLEncoded;
				// only the map entries are.
				content = head + "&" + System.currentTimeMillis() / 1000 + "&"
						+ HashMapTable.getString(view.getClass().getName()) + "&"
						+ HashMapTable.getString(view.getContext().getClass().getName())
						+ getAllParaValue();
			} else {
				String[] name = (String[]) object;
				content = head
						+ "&"
						+ System.currentTimeMillis()
						/ 1000
						+ "&"
						+ (name.length == 1 ? ("&" + HashMapTable.getString(name[0])) : (HashMapTable
								.getString(name[0]) + "&" + HashMapTable.getString(name[1])))
						+ getAllParaValue();
			}
		}
		return content;
	}

	/**
	 * Appends "&key=value" for each entry whose value is neither null nor empty, with key and
	 * value URL-encoded, so {k="v", e=""} gives "&k=v". The order follows HashMap iteration, and a
	 * null map gives "".
	 */
	private String getAllParaValue() {
		StringBuffer para = new StringBuffer("");
		if (map != null) {
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				if (entry.getValue() != null && !entry.getValue().equals(""))
					para.append("&").append(Util.toURLEncoded(entry.getKey())).append("=")
							.append(Util.toURLEncoded(entry.getValue()));
			}

		}

		return para.toString();
	}
}
