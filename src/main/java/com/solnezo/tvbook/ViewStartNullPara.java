/*
 * Builds an "&"-separated record prefixed "41" and the current time in seconds, either from a
 * View's class and its context's class looked up through HashMapTable, or from one or two names.
 * getContent() returns null when the constructor received anything other than a View or a
 * String[].
 */
package com.solnezo.tvbook;

import android.view.View;

public class ViewStartNullPara {
	private Object object;
	private String head = "41";

	private View view;

	private boolean isCanBackContent = true;

	public ViewStartNullPara(Object object) {
		this.object = object;
		if (object instanceof View) {
			view = (View) object;
			isCanBackContent = true;
		} else if (object instanceof String[]) {
			isCanBackContent = true;
		} else {
			isCanBackContent = false;
		}

	}

	public String getContent() {
		String content = null;
		if (isCanBackContent) {
			if (view != null) {
				content = head+"&"+System.currentTimeMillis() / 1000+"&"+Util.toURLEncoded(HashMapTable.getString(view.getClass().getName()))+"&"+
						Util.toURLEncoded(HashMapTable.getString(view.getContext().getClass().getName()));
			} else {
				String []name=(String[])object;
				// The array needs at least one element; a single name yields an empty third field
				// ("41&<seconds>&&X"), and names beyond two are ignored.
				content = head+"&"+System.currentTimeMillis() / 1000+"&"+(name.length==1?("&"+HashMapTable.getString(name[0])):(HashMapTable.getString(name[0])+"&"+HashMapTable.getString(name[1])));
			}
		}
		return content;
	}
}
