/*
 * Copies log lines to a file in the background while a persisted switch is on. print formats one
 * timestamped line with a level letter, tag and process id, then sends it in an Intent to this
 * IntentService. The service's worker thread hands each line to LogPrinter in arrival order.
 * setEnable stores the switch under the same key that LogUtil.initLogLevel reads at start.
 */
package com.norbeto.novel.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintFileService extends IntentService {
	private static final String KEY_LOG_LINE = "key_log_line";

	static boolean sPrintToFile = false;
	private static SimpleDateFormat TIMESTAMPFMT = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Acts only when the value changes; turning the switch off also resets LogPrinter.
	 */
	public static void setEnable(Context context, boolean enable) {
		if (sPrintToFile != enable) {
			sPrintToFile = enable;
			SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			spf.edit().putBoolean("PrintFileService", sPrintToFile).commit();
			if (!sPrintToFile) {
				LogPrinter.INSTANCE.reset();
			}
		}
	}

	/**
	 * Synchronized because the shared SimpleDateFormat is not thread-safe. Example: an INFO call
	 * with tag app in process 1234 yields the time followed by "I/app(1234): msg" and CRLF.
	 */
	public static synchronized void print(Context context, int logLv, String logTag, String msg) {
		if (!sPrintToFile) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		Date now = new Date();
		int pid = Process.myPid();
		String logLvStr = getLogLevel(logLv);

		builder.append(TIMESTAMPFMT.format(now))
				.append(" ")
				.append(logLvStr)
				.append("/")
				.append(logTag)
				.append("(" + pid + ")")
				.append(": ")
				.append(msg)
				.append("\r\n");

		Intent intent = new Intent(context, PrintFileService.class);
		intent.putExtra(KEY_LOG_LINE, builder.toString());
		context.startService(intent);
	}

	private static String getLogLevel(int logLv) {
		switch (logLv) {
			case LogUtil.VERBOSE:
				return "V";
			case LogUtil.DEBUG:
				return "D";
			case LogUtil.INFO:
				return "I";
			case LogUtil.WARN:
				return "W";
			case LogUtil.ERROR:
				return "E";
		}
		// NONE and any other unmatched value map to U.
		return "U";
	}

	public PrintFileService() {
		super("PrintFileService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogPrinter.INSTANCE.init(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String logLine = intent.getStringExtra(KEY_LOG_LINE);
			if (!TextUtils.isEmpty(logLine)) {
				LogPrinter.INSTANCE.print(logLine);
			}
		}
	}
}
