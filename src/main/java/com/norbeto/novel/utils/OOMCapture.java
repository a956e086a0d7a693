/*
 * Stores one static boolean, false at start, through a plain getter and setter.
 */
package com.norbeto.novel.utils;

public class OOMCapture {

	private static boolean sShouldClearCache = false;

	public static boolean shouldClearCache() {
		return sShouldClearCache;
	}

	public static void setShouldClearCache(boolean shouldClearCache) {
		sShouldClearCache = shouldClearCache;
	}
}
