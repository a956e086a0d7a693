/*
 * An AsyncTask that uploads finished session files. params[0] is the target URL and params[1] is
 * the name of the file still being written, which is skipped.
 */
package com.solnezo.tvbook;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class TaskUtil extends AsyncTask<Object, Integer, Object> {
	private Context context;

	public TaskUtil(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {

		return uploadFiles(params);
	}

	/**
	 * Walks the app's private files and returns the result text of the last file it tried to
	 * upload, or null if it tried none.
	 */
	private Object uploadFiles(Object... params) {
		Object object = null;
		String[] fileList = context.fileList();
		if (fileList != null) {
			int length = fileList.length;
			for (int i = 0; i < length; i++) {
				// Substring match, so any file whose name contains the current session name is
				// skipped.
				if (!fileList[i].contains(params[1].toString())) {
					if (fileList[i].endsWith(".txt")) {
						// 拿当前的时间戳
						long currentSecondTime = System.currentTimeMillis() / 1000;
						// 上次的时间戳
						long lastSecondTime = context.getFileStreamPath(fileList[i])
								.lastModified() / 1000;
						// 时间超过30天或文件名不足32位，就直接删除文件。
						if (currentSecondTime - lastSecondTime <= 60 * 60 * 24 * 30
								&& fileList[i].length() >= 32) {

							// 30 days is 2,592,000 s. A file last modified 31 days ago, or one
							// whose name including ".txt" is shorter than 32 characters, is
							// deleted without upload.
							HashMap<String, String> map = new HashMap<String, String>();
							// split takes a regex, so the dot matches any character. For a plain
							// "<name>.txt" the first part is the base name.
							map.put("uuid", fileList[i].split(".txt")[0]);
							// The MD5 is taken over the text as ReadFromFile returns it: lines
							// joined with "\n" and no trailing newline.
							map.put("md5", MD5.GetMD5Code(Util
									.ReadFromFile(fileList[i],context)));
							String result = HttpService.newInstance
									.doHttpPostJQ(params[0], fileList[i], map,context);

							try {
								if (result != null) {
									JSONObject jsonObject = new JSONObject(result);
									String code = jsonObject.optString("code");
									// Only a "code" of "0" deletes the file. Any other reply keeps
									// it for a later upload.
									if (code.equals("0")) {
										context.deleteFile(fileList[i]);
										result = "上传成功";
									} else {
										result = "失败";
									}
								} else {
									result = "失败";
								}
							} catch (Exception e) {
								result = "失败";
								e.printStackTrace();
							}
							object = result;
						} else {
							context.deleteFile(fileList[i]);
						}
					}
				}

			}
			return object;
		}
		return object;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread with the value that doInBackground returned.
		executeAfter(result);
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public abstract void executeAfter(Object result);

}
