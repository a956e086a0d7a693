package com.norbeto.novel.OkHttpUtils;

import android.util.Log;

/**
 * Debug log of the network layer.
 */
public class L {

    private static final String TAG = "OkHttpUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
