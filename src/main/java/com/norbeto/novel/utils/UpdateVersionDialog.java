/*
 * Update prompt on the collection dialog layout that shows the release notes. The ok button
 * disables itself and starts a background download into the app cache directory. Back on the main
 * thread, it either closes the dialog and passes the file to the install listener, or shows a
 * failure message. Cancel only closes the dialog; it does not stop a download already running.
 */
package com.norbeto.novel.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norbeto.novel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows what a new release brings; sure downloads its file and hands it to the install listener.
 */
public class UpdateVersionDialog extends Dialog {

	public interface InstallListener {
		void install(File file);
	}

	private final String mUrl;
	private final String mDesc;
	private final String mFileName;
	private final InstallListener mListener;
	/**
	 * Main-looper handler, so the download thread's outcome touches views only on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private TextView desc;

	public UpdateVersionDialog(Context context, int type, String url, String updateDesc, String fileName,
			InstallListener listener) {
		super(context, R.style.DialogTransparent);
		mUrl = url;
		mDesc = updateDesc;
		mFileName = fileName;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_dialog_layout);
		desc = (TextView) findViewById(R.id.desc);
		desc.setText(mDesc);
		final Button sure = (Button) findViewById(R.id.ok);
		sure.setText("立即更新");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling first keeps a second tap from starting a parallel download into the
				// same file.
				sure.setEnabled(false);
				desc.setText("正在下载…");
				download();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void download() {
		// The same name is used each time, so a new download overwrites an earlier file of that
		// name.
		final File file = new File(getContext().getCacheDir(), mFileName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays false on any exception, including an error status of 400 or above, which
				// makes getInputStream throw.
				boolean ok = false;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int read;
					// Copies in 8 KB chunks until read returns -1 at the end of the stream.
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					out.close();
					in.close();
					// Set only after both streams close, so an interrupted copy is never reported
					// as done.
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean done = ok;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs even if the dialog was closed meanwhile, so a finished download
						// still dismisses the dialog and calls install.
						if (done) {
							dismiss();
							mListener.install(file);
						} else {
							desc.setText("下载失败");
						}
					}
				});
			}
		}).start();
	}
}
