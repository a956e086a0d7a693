/*
 * Process-wide holder of the screen density, read from the application context, for dp and px
 * conversion. Double-checked locking creates it once, and later calls ignore their context
 * argument.
 */
package com.norbeto.novel.utils;

import android.content.Context;

public class DensityUtil {
    private Context mContext;
    private float mDensity;

    private static DensityUtil sInstance;
    private DensityUtil(Context context) {
        mContext = context.getApplicationContext();
        mDensity = mContext.getResources().getDisplayMetrics().density;
    }

    public static DensityUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DensityUtil.class) {
                if (sInstance == null)
                    sInstance = new DensityUtil(context);
            }
        }
        return sInstance;
    }

    public int dipToPx(float dipValue) {
        // Rounds positive input to the nearest pixel: 15 dp at density 1.5 is 22.5, plus 0.5 gives
        // 23.
        return (int) (dipValue * mDensity + 0.5f);
    }

    public int pxToDip(float pxValue) {
        return (int) (pxValue / mDensity + 0.5f);
    }
}
