/*
 * Shows a fixed array of tab titles in the top strip, one cell per title. An optional uniform cell
 * height, set through setItemHeight, is applied on each bind.
 */
package com.norbeto.novel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbeto.novel.R;

/**
 * The tab titles of the top strip.
 */
public class TopAdapter extends BaseAdapter {

    private String[] mTitles;
    /**
     * In pixels; 0 or less leaves the inflated layout's height.
     */
    private int mItemHeight = 0;

    public TopAdapter(String[] titles) {
        mTitles = titles;
    }

    /**
     * A height of 0 keeps the layout's own height.
     */
    public void setItemHeight(int height) {
        // Nothing is notified; the new height reaches only views bound after this call.
        mItemHeight = height;
    }

    @Override
    public int getCount() {
        // An empty array gives no cells; the array itself is not null-checked.
        return mTitles.length;
    }

    @Override
    public String getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_item_layout, parent, false);
        }
        // Applied on every bind, unlike GridViewAdapter, so recycled cells pick up a height set
        // later; the width always fills the parent.
        if (mItemHeight > 0) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        }
        ((TextView) view.findViewById(R.id.mine)).setText(mTitles[position]);
        return view;
    }
}
