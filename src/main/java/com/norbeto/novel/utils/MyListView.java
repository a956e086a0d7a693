/*
 * Side list of the home screens; both constructors only pass through, so it behaves as a plain
 * ListView.
 */
package com.norbeto.novel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The side list of the home screens.
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
