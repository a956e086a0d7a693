/*
 * Shows toasts and writes debug-gated logcat lines from static helpers that share one application
 * context, one reusable Toast and a main-thread Handler. init must run first, because building a
 * toast or reading a resource string goes through getContext, which throws until then. When the
 * replace flag passed to init is true, each new toast cancels and discards the previous one;
 * otherwise the existing Toast gets its text and duration swapped.
 */
package com.norbeto.novel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 和Message相关的工具
 *
 */
public class MessageUtil {

    /**
     * Throws even when reached by reflection, so the class is only used through its static
     * members.
     */
    private MessageUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static final String TAG = "";

    private static Toast sToast;

    /** 是否可以覆盖显示 */
    private static boolean isJumpWhenMore;

    /** 是否是 测试状态，控制Log的显示*/
    private static boolean Debug = true;

    /** Log的时候的额外标志*/
    private static String markTag;
    private static Context mContext;
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context, boolean isJumpWhenMore, String markTag) {
        MessageUtil.isJumpWhenMore = isJumpWhenMore;
        MessageUtil.mContext = context.getApplicationContext();
        // The "$" separates this mark from the text that print appends after it.
        MessageUtil.markTag = markTag + "$";
    }

    /** 获取当前的TAG*/
    private static String getTag() {
        // A non-empty TAG wins; otherwise stack index 0 is getTag itself, 1 is the method in this
        // class that called it, and 2 is the frame above that, whose source file name becomes the
        // tag.
        String tag = TAG;
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        StackTraceElement stackTraceElement = new Throwable().fillInStackTrace().getStackTrace()[2];
        tag = stackTraceElement.getFileName();
        return tag;
    }


    private static Context getContext() {
        if (mContext == null) {
            throw new NullPointerException("u should init first");
        }
        return mContext;
    }

    public static void toastshort(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void toastshort(int Resid) {
        showToast(getContext().getString(Resid), Toast.LENGTH_SHORT);
    }

    public static void toastlong(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public static void toastlong(int Resid) {
        showToast(getContext().getString(Resid), Toast.LENGTH_LONG);
    }

    public static void ToastShortCenter(String msg) {
        showToast(msg, Toast.LENGTH_SHORT, new int[]{Gravity.CENTER, 0, 0});

    }

    public static void ToastShortCenter(int Resid) {
        ToastShortCenter(getContext().getString(Resid));
    }

    public static void ToastLongCenter(String msg) {
        showToast(msg, Toast.LENGTH_LONG, new int[]{Gravity.CENTER, 0, 0});

    }

    public static void ToastLongCenter(int Resid) {
        ToastLongCenter(getContext().getString(Resid));
    }

    public static void logi(String msg) {
        if (isDebug())
            Log.i(getTag(), msg);
    }

    public static void loge(String msg) {
        if (isDebug())
            Log.e(getTag(), msg);
    }

    public static void logi(int Resid) {
        logi(getContext().getString(Resid));
    }

    public static void loge(int Resid) {
        loge(getContext().getString(Resid));
    }

    public static void logi(String TAG, String msg) {
        if (isDebug())
            Log.i(TAG, msg);
    }

    public static void loge(String TAG, String msg) {
        if (isDebug())
            Log.e(TAG, msg);
    }

    public static void print(String msg) {
        System.out.println(markTag + msg);
    }

    private static boolean isDebug() {
        // True when the Debug flag is set or the platform reports the derived tag as loggable at
        // DEBUG.
        return Debug || Log.isLoggable(getTag(), Log.DEBUG);
    }

    private static void showToast(final CharSequence text, final int duration) {
        // Posting to the main looper lets callers on any thread show a toast, and the
        // cancel-or-reuse choice for this overload also runs on that thread.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isJumpWhenMore)
                    cancelToast();
                if (sToast == null) {
                    sToast = Toast.makeText(getContext(), text, duration);
                } else {
                    sToast.setText(text);
                    sToast.setDuration(duration);
                }
                sToast.show();
            }
        });
    }

    /**
     * Runs on the calling thread rather than through the main looper, then applies the {gravity,
     * xOffset, yOffset} triple; errors from setGravity are swallowed so the toast still shows.
     */
    private static void showToast(CharSequence text, int duration, int[] gravity) {
        if (isJumpWhenMore)
            cancelToast();
        if (sToast == null) {
            sToast = Toast.makeText(getContext(), text, duration);
        } else {
            sToast.setText(text);
            sToast.setDuration(duration);
        }
        try {
            sToast.setGravity(gravity[0], gravity[1], gravity[2]);
        } catch (Exception e) {
        }
        sToast.show();

    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            // Clearing the reference makes the next showToast build a fresh Toast instead of
            // reusing the cancelled one.
            sToast = null;
        }
    }

}
