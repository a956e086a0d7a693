/*
 * Shared codes and keys: chapter kinds, preference and extra keys, line-spacing levels and
 * broadcast action strings. The fields are static but not final, so they are not compile-time
 * constants and cannot be used as switch case labels.
 */
package com.norbeto.novel.utils;

public class Constant {
	// 章节类型
	public static int NORMAL = 0;
	public static int SPECIAL = 1;
	public static String BOOKID = "bookid";
	public static String CHAPTERINFO = "chapterinfo";
	public static String INDEX = "index";
	public static String BOOKICON = "bookicon";
	public static String BOOKNAME = "bookname";
	public static String PAYTYPE = "pay_type";
	
	public static String PROGRESS = "progress";
	public static String CONTENT_SIZE = "content_size";
	public static String LINE_SPACE = "line_space";
	
	/**
	 * Line-spacing levels stored under LINE_SPACE; CustomPopWindow reads that key with X_SMALL as
	 * the default.
	 */
	public static int X_SMALL = 1;
	public static int SMALL = 2;
	public static int MID = 3;
	public static int LARGE = 4;
	
	/**
	 * Key for the stored background choice, read by CustomPopWindow with 1 as the default.
	 */
	public static String BG_INDEX = "bg_index";
	
	public static String CHANGETIME = "com.norbeto.action.change.time";
	
	public static String COLLECTION_ACTION = "com.norbeto.action.colletion.refresh";
	
	public static String COLLECTION = "collection";
	
	public static String FROMCOLLECTION = "from_collection";
	
	public static String POLLING_SERVER = "com.norbeto.action.POLLING_SERVER";
	
	public static String STATUS = "status";
	public static String PAYID = "payid";
	public static String PAYINFO = "payinfo";
	
	public static String ISORDER = "isorder";
	
	public static String trade_no = "trade_no";
	public static String BROADCAST_MY = "com.norbeto.action.BROADCAST_MY";
	
	public static String DOWNAPKPATH = "down_path";
}
