/*
 * Watches every scroll and calls the LoadingData callback when a linear or grid layout shows its
 * last item. It remembers the item count it asked at, so one page end triggers one request; once
 * the adapter grows, reaching the new end asks again.
 */
package com.norbeto.novel.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that asks for more data once its last item shows, once for each item count.
 */
public class MyRecyclerView extends RecyclerView {

    public interface LoadingData {
        void onLoadMore();
    }

    private LoadingData loadingData;
    /**
     * -1 matches no real count; if a load adds nothing, the count stays the same and no new
     * request is made until it changes.
     */
    private int askedAtCount = -1;

    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
                if (loadingData == null || count == 0 || count == askedAtCount
                        || !(getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                // e.g. with 20 items, seeing position 19 asks once and stores 20; further
                // scrolling does nothing until the adapter holds a different count, say 40.
                if (((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == count - 1) {
                    askedAtCount = count;
                    loadingData.onLoadMore();
                }
            }
        });
    }

    public void setLoadingData(LoadingData loadingData) {
        this.loadingData = loadingData;
    }
}
