package com.norbeto.novel.images;

import android.content.Context;

import com.norbeto.novel.app.App;

/**
 * The application context for code that has none at hand.
 */
public class AppContext {

    public static Context getInstance() {
        return App.mContext;
    }
}
