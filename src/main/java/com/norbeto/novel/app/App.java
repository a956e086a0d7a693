/*
 * Publishes the application instance as a static context at startup and initializes MessageUtil
 * before any activity runs.
 */
package com.norbeto.novel.app;

import android.app.Application;
import android.content.Context;

import com.norbeto.novel.utils.MessageUtil;

public class App extends Application {

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read by AppContext.getInstance; it stays null until this line runs.
        mContext = this;
        MessageUtil.init(this, true, "novel");
    }
}
