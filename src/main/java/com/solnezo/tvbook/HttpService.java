/*
 * Sends a multipart/form-data POST that carries form fields and one file from the app's private
 * storage, then reads back the response body as UTF-8 text. The body is written in a fixed order:
 * one part per map entry, then the file part, then the closing delimiter. The output stream is
 * closed before the response code is read, so the whole request goes out first. The private copy
 * helper moves bytes in both directions, for the upload and for the response.
 */
package com.solnezo.tvbook;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads an app file with form fields as multipart/form-data.
 */
public class HttpService {

	/**
	 * The class keeps no per-call state, so this one shared instance can serve every caller.
	 */
	public static final HttpService newInstance = new HttpService();

	/**
	 * Fixed once, when the class loads. The same string must appear in the Content-Type header and
	 * in every part delimiter, or the server cannot split the body.
	 */
	private static final String BOUNDARY = "----tvbook" + System.currentTimeMillis();

	/**
	 * The file goes as part "file", each entry of params as a field. Returns the answer's text, or
	 * null when the upload fails or the answer is not 200.
	 */
	public String doHttpPostJQ(Object url, String fileName, Map<String, String> params, Context context) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// Each field part is: two dashes and the boundary, CRLF, the disposition header, a
			// blank line, the value, then CRLF.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
			// openFileInput reads only from the app's private files directory, so fileName must be
			// a bare name there. A missing file throws, which the catch turns into null.
			InputStream file = context.openFileInput(fileName);
			copy(file, out);
			file.close();
			// The leading CRLF ends the file bytes, and the trailing two dashes mark the last
			// delimiter of the body.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			copy(in, answer);
			in.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies 8 KB at a time until read returns -1. It neither flushes nor closes either stream;
	 * the caller does that.
	 */
	private static void copy(InputStream in, java.io.OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
