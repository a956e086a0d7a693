/*
 * Maps a few fully qualified activity class names to short numeric codes. The constructor fills
 * the static table once, and getString returns the code for a name, or the name itself when it is
 * not listed.
 */
package com.solnezo.tvbook;

import java.util.HashMap;

public class HashMapTable {

	private static HashMap<String, String> map = new HashMap<String, String>();

	HashMapTable() {
		if (map.isEmpty()) {
			initTable();
		}
	}

	private static void initTable() {

		map.put("com.norbeto.novel.MainActivityBeta", "200");
		map.put("com.norbeto.novel.ChapterActivityBeta", "201");
		map.put("com.norbeto.novel.ContentActivity", "202");
	}

	public static String getString(String value) {
		String str = map.get(value);
		// Example: the third listed class name gives "202", while an unlisted name comes back
		// unchanged.
		return str == null ? value : str;
	}
}
