/*
 * Wraps android.util.Log with a global level filter and two call styles. initLogLevel sets the tag
 * to the package name, keeps the context, clamps the level and restores the saved file-copy
 * switch. Methods taking a Class prefix the caller's simple name and a line number and write only
 * to logcat. Methods taking a string tag write "tag->text", and all but the error one also pass
 * the line to PrintFileService.print.
 */
package com.norbeto.novel.utils;

import android.content.Context;
import android.util.Log;

/**
 * 日志工具类 提供v d i w e五个等级的日志输出接口,日志级别控制
 *  
 */
public class LogUtil {

	/**
	 * Levels are ordered numbers, and a call prints when its level is at or above mLevel, so NONE
	 * (5) silences everything because no method logs above ERROR (4).
	 */
	public static final int VERBOSE = 0;// v
	public static final int DEBUG = 1;// d
	public static final int INFO = 2;// i
	public static final int WARN = 3;// w
	public static final int ERROR = 4;// e
	public static final int NONE = 5;// 不输出

	// 初始等级为VERBOSE，输出全部日志
	private static int mLevel = VERBOSE;

	private static String TAG = "eshore.ezone";
	
	private static Context sContext;

	/**
	 * Call this before the string-tag methods, since they hand sContext to PrintFileService.print;
	 * the "PrintFileService" flag read here is the one setEnable writes.
	 */
	public static void initLogLevel(Context context, int level) {
		TAG = context.getPackageName();
		sContext = context;
		setLogLevel(level);
		PrintFileService.setEnable(context, context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
				.getBoolean("PrintFileService",false));
	}
	

	/**
	 * 设置日志输出级别
	 * 
	 * @param level
	 */
	private static void setLogLevel(int level) {
		// Clamps out-of-range input: -3 becomes VERBOSE and 9 becomes NONE, while 0 to 4 are kept
		// as given.
		if (0 > level) {
			mLevel = VERBOSE;
		} else if (NONE <= level) {
			mLevel = NONE;
		} else {
			mLevel = level;
		}
	}

	public static int getLogLevel() {
		return mLevel;
	}

	private static String getClassName(Class<?> cls) {
		return cls == null ? "" : "[" + cls.getSimpleName() + "] ";
	}

	public static void v(Class<?> cls, String msg) {
		verbose(cls, msg, null);
	}

	public static void d(Class<?> cls, String msg) {
		debug(cls, msg, null);
	}

	public static void i(Class<?> cls, String msg) {
		info(cls, msg, null);
	}

	public static void w(Class<?> cls, String msg) {
		warn(cls, msg, null);
	}

	public static void e(Class<?> cls, String msg) {
		error(cls, msg, null);
	}

	public static void verbose(Class<?> cls, String msg, Throwable tr) {
		// With mLevel at WARN (3) this test is 0 >= 3, which is false, so nothing is logged; when
		// both a message and a throwable are given they become two separate log lines.
		if (VERBOSE >= mLevel) {
			if (msg != null) {
				Log.v(TAG, getClassName(cls) + " Line: " + getLineNumber() + " : " + msg);
			}
			if (tr != null) {
				Log.v(TAG, getClassName(cls) + " Line: " + getLineNumber() + " : " + tr.toString());
			}
		}
	}

	public static void debug(Class<?> cls, String msg, Throwable tr) {
		if (DEBUG >= mLevel) {
			if (msg != null) {
				Log.d(TAG, getClassName(cls) + " Line: " + getLineNumber() + " : " + msg);
			}
			if (tr != null) {
				Log.d(TAG, getClassName(cls) + " Line: " + getLineNumber() + " : " + tr.toString());
			}
		}
	}

	public static void info(Class<?> cls, String msg, Throwable tr) {
		if (INFO >= mLevel) {
			if (msg != null) {
				Log.i(TAG, getClassName(cls) + " Line: " + getLineNumber() + " : " + msg);
			}
			if (tr != null) {
				Log.i(TAG, getClassName(cls) + " Line: " + getLineNumber() + " : " + tr.toString());
			}
		}
	}

	public static void warn(Class<?> cls, String msg, Throwable tr) {
		if (WARN >= mLevel) {
			if (msg != null) {
				Log.w(TAG, getClassName(cls) + " Line: " + getLineNumber() + " : " + msg);
			}
			if (tr != null) {
				Log.w(TAG, getClassName(cls) + " Line: " + getLineNumber() + " : " + tr.toString());
			}
		}
	}

	public static void error(Class<?> cls, String msg, Throwable tr) {
		if (ERROR >= mLevel) {
			if (msg != null) {
				Log.e(TAG, getClassName(cls) + " Line: " + getLineNumber() + " : " + msg);
			}
			if (tr != null) {
				Log.e(TAG, getClassName(cls) + " Line: " + getLineNumber() + " : " + tr.toString());
			}
		}
	}

	/**
	 * 获取打印Log的行数
	 * 
	 * @return
	 */
	private static int getLineNumber() {
		// Index 5 picks a fixed depth in the stack, counted through this method, the level method
		// and its short wrapper, so calling verbose() directly instead of v() reports a frame one
		// level further up.
		return Thread.currentThread().getStackTrace()[5].getLineNumber();
	}

	public static void e(String tag, String infoString, Throwable tr) {
		if (ERROR >= mLevel) {
			// Writes only to logcat, with the throwable's message appended directly to the text,
			// or nothing when the throwable is null.
			Log.e(TAG, tag + "->" + infoString + (tr == null ? "" : tr.getMessage()));
		}
	}

	public static void w(String tag, String infoString) {
		if (WARN >= mLevel) {
			String msg = tag + "->" + infoString;
			Log.w(TAG, msg);
			PrintFileService.print(sContext,WARN, TAG, msg);
		}
	}

	public static void i(String tag, String infoString) {
		if (INFO >= mLevel) {
			String msg = tag + "->" + infoString;
			Log.i(TAG, tag + "->" + infoString);
			PrintFileService.print(sContext,INFO, TAG, msg);
		}
	}

	public static void d(String tag, String infoString) {
		if (DEBUG >= mLevel) {
			String msg = tag + "->" + infoString;
			Log.d(TAG, msg);
			PrintFileService.print(sContext,DEBUG, TAG, msg);
		}
	}

	public static void v(String tag, String infoString) {
		if (VERBOSE >= mLevel) {
			String msg = tag + "->" + infoString;
			Log.v(TAG, msg);
			PrintFileService.print(sContext,VERBOSE, TAG, msg);
		}
	}

}
