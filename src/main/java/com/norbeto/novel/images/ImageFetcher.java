/*
 * Holds the single ImageWorker of the app, created on first request. Because ImageWorker keeps
 * only the application context, later calls ignore their argument.
 */
package com.norbeto.novel.images;

import android.content.Context;

/**
 * The one image worker of the app.
 */
public class ImageFetcher extends ImageWorker {

    private static ImageFetcher sInstance;

    private ImageFetcher(Context context) {
        super(context);
    }

    public static synchronized ImageFetcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageFetcher(context);
        }
        return sInstance;
    }
}
