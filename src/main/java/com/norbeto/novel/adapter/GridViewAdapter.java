/*
 * Shows the chapter titles of one catalog page in a grid, optionally forcing every cell to a fixed
 * size. setData replaces the list and notifies the view, so one adapter can be reused as pages
 * change.
 */
package com.norbeto.novel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbeto.novel.R;
import com.norbeto.novel.model.Volume;

import java.util.List;

/**
 * The chapter titles of one catalog page.
 */
public class GridViewAdapter extends BaseAdapter {

    /**
     * Not checked for null; getCount and getView use it directly.
     */
    private List<Volume.Chapter> mData;
    /**
     * Cell size in pixels; note the constructor takes the height before the width.
     */
    private int mItemHeight;
    private int mItemWidth;

    public GridViewAdapter(List<Volume.Chapter> data) {
        this(data, 0, 0);
    }

    /**
     * Sizes of 0 keep the layout's own size.
     */
    public GridViewAdapter(List<Volume.Chapter> data, int itemHeight, int itemWidth) {
        mData = data;
        mItemHeight = itemHeight;
        mItemWidth = itemWidth;
    }

    public void setData(List<Volume.Chapter> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Volume.Chapter getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_item_layout, parent, false);
            // The size is applied only when a view is inflated, so recycled views keep the size
            // they were built with; e.g. (data, 0, 120) keeps the layout's own size because the
            // height is 0.
            if (mItemHeight > 0) {
                view.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemHeight));
            }
        }
        ((TextView) view.findViewById(R.id.title)).setText(mData.get(position).getTitle());
        return view;
    }
}
