/*
 * File, preference, context and upload helpers for the event agent. Writing, reading and upload
 * all work on files in the app's private storage, and the session time is kept in
 * SharedPreferences.
 */
package com.solnezo.tvbook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URLEncoder;

public class Util {
	public static final int FIRST_ACCESS_FINE_LOCATION = 1241;
	public static final int SECOND_ACCESS_FINE_LOCATION = 1242;
	public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE=123;
	private static final String url = "http://203.0.113.10:8086/ebook/dcservice";

	public static void writeNoNFileSdcardFile(String FileName,
			String content, Context context, boolean isOver) {

		String str = "";

		// Empty content writes nothing, and the file is left as it was.
		if (!content.equals(str)) {
			if (!isOver) {// 非覆盖模式
				StringBuffer tmpStrings = new StringBuffer(content);// 新添加的内容
				// Example: the file holds "H1\nA\nB" and the new header is "H2". readFile gives
				// "\nA\nB", so the file becomes "H2\nA\nB".
				String sb = readFile(FileName, context);// 读取出新添加之前的内容
				if (sb != null) {
					tmpStrings.append(sb);
					content = tmpStrings.toString();// synthesize next content
				}
			}
			// 0 is MODE_PRIVATE, which replaces the file's contents. MODE_APPEND adds to the end.
			int mode = 0;
			if (isOver) {
				mode = Context.MODE_APPEND;
			}
			// 开始写入文件
			try {
				FileOutputStream fos = context.openFileOutput(FileName, mode);
				PrintStream ps = new PrintStream(fos);
				ps.print(content);
				// A failed open is ignored, and the content is not written.
				ps.close();
			} catch (FileNotFoundException e) {
			}
		}
	}

	/**
	 * 读取指定文件第一行之后的内容，每行前加换行符
	 * 
	 * @param FileName
	 * @return
	 */
	public static String readFile(String FileName, Context context) {
		BufferedReader reader = null;
		try {
			FileInputStream fis = context.openFileInput(FileName);
			reader = new BufferedReader(new InputStreamReader(fis));
			int num = 0;
			StringBuffer list = new StringBuffer();
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {

				// Skips the first line. A one-line or empty file yields "", and a missing file
				// yields null.
				if (++num != 1) {
					list.append("\n" + tempString);
				}
			}

			reader.close();

			return list.toString();
		} catch (IOException ef) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}

	}

	/**
	 * Returns the whole file with lines joined by "\n", or null if it cannot be read.
	 */
	public static String ReadFromFile(String FileName, Context context) {
		BufferedReader reader = null;
		try {
			FileInputStream fis = context.openFileInput(FileName);
			reader = new BufferedReader(new InputStreamReader(fis));
			int num = 0;
			StringBuffer list = new StringBuffer();
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {

				if (++num == 1) {
					list.append(tempString);
				} else {
					list.append("\n" + tempString);
				}
			}

			reader.close();

			return list.toString();
		} catch (IOException ef) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}

	}

	/**
	 * Returns fileName unchanged when it is non-null. Otherwise it returns OnlyId's id with
	 * hyphens removed plus the epoch seconds; an id of "ab-cd" at 1000 s gives "abcd1000".
	 */
	public static String createFileName(String fileName, Object obj) {
		if (fileName == null) {
			StringBuffer sb = new StringBuffer("");
			String[] tempStr = OnlyId.id(obj).split("-");
			for (int i = 0; i < tempStr.length; i++) {
				sb.append(tempStr[i]);
			}

			sb.append(System.currentTimeMillis() / 1000);
			fileName = sb.toString();
			return fileName;

		} else

			return fileName;

	}

	/**
	 * 保存的时间
	 * @param obj
	 */
	public static void saveFirstTime(Object obj) {
		Context context = getContext(obj);
		SharedPreferenceUtil.saveLong(context, "isUploadTime", System.currentTimeMillis() / 1000, "config");
	}

	/**
	 * 获取Context
	 * @param obj
	 * @return
	 */
	public static Context getContext(Object obj) {
		// Returns null for any object that is not a Context, a support Fragment or a View.
		Context context = null;
		if (obj instanceof Context) {
			context = (Context) obj;
		} else if (obj instanceof Fragment) {
			context = ((Fragment) obj).getActivity();
		} else if (obj instanceof View) {
			context = ((View) obj).getContext();
		}
		return context;
	}

	/**
	 * 获取时间
	 * @param obj
	 * @return
	 */
	public static long getTime(Object obj) {
		return SharedPreferenceUtil.getLong(getContext(obj), "isUploadTime", "config");
	}

	

	/**
	 * 
	 * @param context  调用该方法的Activity
	 * @param obj
	 * @param newFileName  当前正在写入的文件名字，不上传
	 */
	public static void uploadFile(Context context, Object obj, String newFileName) {
		
		// context must be non-null, because TaskUtil calls fileList() on it. The result is
		// ignored.
		new TaskUtil(context) {

			@Override
			public void executeAfter(Object result) {
				
			}

		}.execute(url, newFileName);
	}

	/**
	 * 删除文件
	 * @param fileName
	 */
	public static void  deleteFile(String fileName)
	{
		// Takes a path rather than a private-storage name, so it does not resolve against the
		// app's files directory.
		File file=new File(fileName);
		if(file.exists())
		file.delete();
	}
	
	/**
	 *urlencode 采用utf8
	 *@param paramString
	 *return String
	 */
	public static String toURLEncoded(String paramString) {
        // Returns "" for null or empty input and on failure. Spaces become "+".
        if (paramString == null || paramString.equals("")) {
           
            return "";
        }
        try
        {
            String str = URLEncoder.encode(paramString, "UTF-8");
           
            return str;
        }
        catch (Exception localException)
        {
          
        }
       
        return "";
    }
	
	/**
	 * 判断当前网络
	 * @param obj
	 * @return
	 */
	public static boolean isWifi(Object obj) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectMgr = (ConnectivityManager) getContext(obj)
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as not Wi-Fi.
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}

		if (info.getTypeName().equalsIgnoreCase("wifi")) { // WIFI
			return true;

		} else {
			return false;
		}
	}

	/**
	 * 以字符为单位读取文件，常用于读文本，数字等类型的文件
	 */
	public static void readFileByChars(String fileName) {
		File file = new File(fileName);
		Reader reader = null;

		try {

			// Only these headers go through MyLog. The file contents below always go to
			// System.out.
			MyLog.system("以字符为单位读取文件内容，一次读一个字节：");
			// 一次读一个字符
			reader = new InputStreamReader(new FileInputStream(file));
			int tempchar;
			while ((tempchar = reader.read()) != -1) {
				// 对于windows下，\r\n这两个字符在一起时，表示一个换行。
				// 但如果这两个字符分开显示时，会换两次行。
				// 因此，屏蔽掉\r，或者屏蔽\n。否则，将会多出很多空行。

				if (((char) tempchar) != '\n') {
					// This pass drops '\n' characters.
					System.out.print((char) tempchar);
				}

			}
			reader.close();
		} catch (Exception e) {

		}

		try {
			MyLog.system("以字符为单位读取文件内容，一次读多个字节：");
			// 一次读多个字符
			char[] tempchars = new char[30];
			int charread = 0;
			reader = new InputStreamReader(new FileInputStream(fileName));
			// 读入多个字符到字符数组中，charread为一次读取字符数
			while ((charread = reader.read(tempchars)) != -1) {
				// 同样屏蔽掉\r不显示
				if ((charread == tempchars.length)
						&& (tempchars[tempchars.length - 1] != '\r')) {
					System.out.print(tempchars);
				} else {
					for (int i = 0; i < charread; i++) {
						if (tempchars[i] == '\r') {
							continue;
						} else {
							System.out.print(tempchars[i]);
						}
					}
				}
			}

		} catch (Exception e1) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}
}
