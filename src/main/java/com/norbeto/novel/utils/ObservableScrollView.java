/*
 * Forwards every scroll change to its listener, then classifies the position. It reports top when
 * y is 0 or less, bottom when the view's lower edge reaches the first child's measured height, and
 * middle otherwise.
 */
package com.norbeto.novel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.norbeto.novel.callback.ScrollViewListener;

/**
 * A ScrollView that tells its listener of every scroll and whether it now stands at the top, in
 * the middle or at the bottom.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Without a listener, the scroll is handled by ScrollView alone.
        if (scrollViewListener == null) {
            return;
        }
        scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        View child = getChildAt(0);
        if (y <= 0) {
            scrollViewListener.scrollTop();
        } else if (child != null && y + getHeight() >= child.getMeasuredHeight()) {
            scrollViewListener.scrollBottom();
        } else {
            scrollViewListener.scrollMid();
        }
    }
}
