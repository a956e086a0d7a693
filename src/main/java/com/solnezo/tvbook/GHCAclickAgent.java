/*
 * Records screen lifecycle and custom events, encrypted, into a per-session text file in
 * app-private storage. Each public method builds one record per event kind, encrypts its content
 * with Aes and queues a map holding "content" and "flag" on the shared StringBlockingQueue. One
 * background writer thread drains that queue into the file named by fileName. onResume must run
 * before the other methods, because it sets context, starts the writer, queues the header record
 * and starts a new session when more than an hour has passed since the stored time.
 */
package com.solnezo.tvbook;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GHCAclickAgent {
	/**
	 * Set only when onResume receives a Context. The writer thread and uploads read it, so it is
	 * null until then.
	 */
	private static Context context;
	/**
	 * Null means the header record for the current session has not been queued yet.
	 */
	private static BasicInfor basicInfor = null;
	/**
	 * Base name of the current session file; ".txt" is appended on each write. createFileName
	 * keeps it as long as it is non-null.
	 */
	public static String fileName = null;
	/**
	 * The current writer thread. Null makes the next onResume start a new one.
	 */
	private static Thread thread = null;
	/**
	 * Absolute path of the app's private files directory, refreshed whenever onResume receives a
	 * Context.
	 */
	public static String path = "";

	public static void onResume(Object obj) {// 未传入参数

		// Building a HashMapTable fills its static table only on the first call.
		new HashMapTable();

		if (obj instanceof Context) {
			context = (Context) obj;
			path = context.getFilesDir().getAbsolutePath();
		}

		// A String[] argument skips the session bookkeeping entirely.
		if (!(obj instanceof String[])) {
			fileName = Util.createFileName(fileName, obj);
			// 如果当前2次操作相隔了1小时，则上传数据
			if ((System.currentTimeMillis() / 1000 - Util.getTime(obj)) > 60 * 60) {
				// Example: a stored time of 1000 s and a current time of 4601 s gives 3601 > 3600,
				// so the stored time is reset and a new session starts. In this overload fileName
				// is kept, so the new session goes on writing to the same file.
				Util.saveFirstTime(obj);
				// Clearing these makes the code below re-queue the header record and start a new
				// writer thread. The old writer is interrupted, and ends.
				basicInfor = null;
				StringBlockingQueue.queue.clear();
				if (thread != null) thread.interrupt();
				thread = null;

			}
		}
		if (thread == null) {
			// Uploads every .txt file whose name does not contain fileName. It runs before the
			// writer starts, so the file being written is left alone.
			Util.uploadFile(context, obj, fileName);
			// The thread reads the static fileName and context on each write, so it follows later
			// changes to them.
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// take() blocks on an empty queue, so this loop waits rather than spins. It
					// ends when the thread is interrupted.
					while (true) {
						Map<String, Object> map = StringBlockingQueue
								.getInstance().getElement();
						if (map == null) return; // interrupted: a newer writer has taken over
						Util.writeNoNFileSdcardFile(fileName + ".txt",
								(String) map.get("content"), context,
								(Boolean) map.get("flag"));
					}
				}
			});
			thread.start();
		}

		if (basicInfor == null) {

			basicInfor = new BasicInfor(obj);

			// ====加入队列等待处理
			HashMap<String, Object> map = new HashMap<String, Object>();
			// false makes writeNoNFileSdcardFile rewrite the file with this header as its first
			// line, keeping the other lines after it.
			map.put("flag", false);
			try {
				map.put("content", Aes.encrypt(basicInfor.getBasicInforString(),
						Aes.key));

				StringBlockingQueue.getInstance().addElement(map);
			} catch (Exception e) {

				map.put("content", "加密失败");
			}
		}
		// ==================用户业务操作==================
		ActivityEnterNullPara activityEnter = new ActivityEnterNullPara(obj);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		// true appends the record. The leading "\n" keeps each record on its own line.
		map1.put("flag", true);
		try {

			map1.put("content",
					"\n" + Aes.encrypt(activityEnter.getContent(), Aes.key));
			// If Aes.encrypt returned null, the concatenation yields "\nnull", which addElement
			// drops. An exception skips the put, so that record is lost without notice.
			StringBlockingQueue.getInstance().addElement(map1);
		} catch (Exception e) {

		}

		FragmentEnterNullPara fragmentEnter = new FragmentEnterNullPara(obj);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("flag", true);
		try {

			map2.put("content",
					"\n" + Aes.encrypt(fragmentEnter.getContent(), Aes.key));
			StringBlockingQueue.getInstance().addElement(map2);
		} catch (Exception e) {
		}

		ViewStartNullPara viewStart = new ViewStartNullPara(obj);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("flag", true);

		try {

			map3.put("content",
					"\n" + Aes.encrypt(viewStart.getContent(), Aes.key));
			StringBlockingQueue.getInstance().addElement(map3);
		} catch (Exception e) {
		}

	}

	/**
	 * Same flow as the one-argument onResume, but the records carry mHashMap. When a new session
	 * starts, this overload also makes a fresh fileName and uploads at once.
	 */
	public static void onResume(Object obj, HashMap<String, String> mHashMap) {// 传入参数

		new HashMapTable();

		if (obj instanceof Context) {
			context = (Context) obj;
			path = context.getFilesDir().getAbsolutePath();
		}

		if (!(obj instanceof String[])) {
			fileName = Util.createFileName(fileName, obj);

			if ((System.currentTimeMillis() / 1000 - Util.getTime(obj)) > 60 * 60) {
				Util.saveFirstTime(obj);
				// Passing null forces createFileName to make a new name. The upload that follows
				// then excludes only the new file, so the previous session's file can be sent.
				fileName = Util.createFileName(null, obj);
				Util.uploadFile(context, obj, fileName);
				basicInfor = null;
				StringBlockingQueue.queue.clear();
				if (thread != null) thread.interrupt();
				thread = null;

			}
		}
		// Unlike the other overload, starting a writer here does not trigger an upload.
		if (thread == null) {

			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (true) {
						Map<String, Object> map = StringBlockingQueue
								.getInstance().getElement();
						if (map == null) return; // interrupted: a newer writer has taken over
						Util.writeNoNFileSdcardFile(fileName + ".txt",
								(String) map.get("content"), context,
								(Boolean) map.get("flag"));
					}
				}
			});
			thread.start();
		}

		if (basicInfor == null) {

			basicInfor = new BasicInfor(obj);

			// ====加入队列等待处理
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("flag", false);
			try {
				map.put("content", Aes.encrypt(basicInfor.getBasicInforString(),
						Aes.key));

				StringBlockingQueue.getInstance().addElement(map);
			} catch (Exception e) {
				map.put("content", "加密失败");
			}

		}
		// ==================用户业务操作==================
		ActivityEnterPara activityEnter = new ActivityEnterPara(obj, mHashMap);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("flag", true);

		try {
			map1.put("content",
					"\n" + Aes.encrypt(activityEnter.getContent(), Aes.key));
			StringBlockingQueue.getInstance().addElement(map1);
		} catch (Exception e) {

		}

		FragmentEnterPara fragmentEnter = new FragmentEnterPara(obj, mHashMap);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("flag", true);

		try {
			map2.put("content",
					"\n" + Aes.encrypt(fragmentEnter.getContent(), Aes.key));
			StringBlockingQueue.getInstance().addElement(map2);
		} catch (Exception e) {

		}

		ViewStartPara viewStart = new ViewStartPara(obj, mHashMap);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("flag", true);
		try {
			map3.put("content",
					"\n" + Aes.encrypt(viewStart.getContent(), Aes.key));
			StringBlockingQueue.getInstance().addElement(map3);
		} catch (Exception e) {

		}
	}

	/**
	 * Queues the end records for the activity, fragment and view. It does not touch the session or
	 * the thread, so it relies on a writer that onResume started.
	 */
	public static void onPause(Object obj) {
		// ==================用户业务操作==================
		ActivityOver activityOver = new ActivityOver(obj);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("flag", true);
		try {
			map1.put("content",
					"\n" + Aes.encrypt(activityOver.getContent(), Aes.key));
			StringBlockingQueue.getInstance().addElement(map1);
		} catch (Exception e) {

		}

		FragmentOver fragmentOver = new FragmentOver(obj);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("flag", true);
		try {
			map2.put("content",
					"\n" + Aes.encrypt(fragmentOver.getContent(), Aes.key));
			StringBlockingQueue.getInstance().addElement(map2);
		} catch (Exception e) {

		}
		ViewOver viewOver = new ViewOver(obj);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("flag", true);
		try {
			map3.put("content",
					"\n" + Aes.encrypt(viewOver.getContent(), Aes.key));
			StringBlockingQueue.getInstance().addElement(map3);
		} catch (Exception e) {

		}
	}

	/**
	 * Queues one custom-event record. If encryption fails, the record is dropped.
	 */
	public static void onEvent(Object obj, String eventId) {
		CustomEventNullPara customEvent = new CustomEventNullPara(obj, eventId);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("flag", true);
		try {
			map1.put("content","\n" + Aes.encrypt(customEvent.getContent(), Aes.key));
			StringBlockingQueue.getInstance().addElement(map1);
		} catch (Exception e) {

		}
	}

	public static void onEvent(Object obj, String eventId,
			HashMap<String, String> mHashMap) {
		CustomEventPara customEvent = new CustomEventPara(obj, eventId, mHashMap);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("flag", true);

		try {
			map1.put("content",
					"\n" + Aes.encrypt(customEvent.getContent(), Aes.key));
			StringBlockingQueue.getInstance().addElement(map1);
		} catch (Exception e) {

		}
	}

}
