package com.norbeto.novel.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid layout of the free edition's book lists.
 */
public class FocusGridLayoutManager extends GridLayoutManager {

    public FocusGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
