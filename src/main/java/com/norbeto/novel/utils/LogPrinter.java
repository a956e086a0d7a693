/*
 * Appends text lines to a log file in the app's external cache directory through the single shared
 * INSTANCE. init must supply a context before the first print, because the file is created lazily
 * on that call. reset closes the stream and forgets the file, so the next print starts a new file
 * named from the current time.
 */
package com.norbeto.novel.utils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class LogPrinter {
    private Context mContext = null;
    private File mLogFile = null;
    private FileOutputStream mFileStream = null;
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");
    final static LogPrinter INSTANCE = new LogPrinter();

    void init(Context context) {
        this.mContext = context;
    }

    void reset() {
        if (mFileStream != null) {
            try {
                mFileStream.flush();
                mFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFileStream = null;
        }

        if (mLogFile != null) {
            mLogFile = null;
        }
    }

    /**
     * Each call writes the line's bytes as given, with no newline or timestamp added. If no file
     * can be created or opened, the line is dropped and the next call tries again.
     */
    public void print(String logLine) {
        if (mFileStream == null) {
            if (mLogFile == null) {
                mLogFile = createLogFile();
            }

            if (mLogFile == null) {
                return;
            } else {
                try {
                    mFileStream = new FileOutputStream(mLogFile.getAbsolutePath(), true);
                } catch (FileNotFoundException e) {
                    // Clearing the file lets the next print try to create a fresh one.
                    mLogFile = null;
                    return;
                }
            }

        }

        try {
            mFileStream.write(logLine.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File createLogFile() {
        File folder = mContext.getExternalCacheDir();
        if (folder == null) {
            return null;
        }

        // folder may be not exist!
        if (!folder.exists() && !folder.mkdir()) {
            return null;
        }

        File file = new File(getLogFileName(folder.getAbsolutePath()));
        try {
            // createNewFile returns false if the name was taken after the free-name check, which
            // gives null here.
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private String getLogFileName(String folderPath) {
        final Date date = new Date();
        String dateString = folderPath + "/" + DATE_FORMAT.format(date);
        int index = 0;
        String fileName = getIndexString(dateString, index);

        while (new File(fileName).exists()) {
            // Adds a numeric suffix until a free name is found: base X gives X.log, then X-1.log,
            // X-2.log and so on.
            fileName = getIndexString(dateString, ++index);
        }

        return fileName;
    }

    private String getIndexString(String dateString, int index) {
        return dateString + (index == 0 ? "" : "-" + index) + ".log";
    }
}
