/*
 * Lists the categories down the side, each showing its name, with a focus background when its
 * choice flag is set. The flag lives on the Type objects themselves, so callers mark the chosen
 * category by changing those objects and refreshing.
 */
package com.norbeto.novel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbeto.novel.R;
import com.norbeto.novel.model.Type;

import java.util.List;

/**
 * The side list of categories; the chosen one is marked.
 */
public class ListViewAdapter extends BaseAdapter {

    private List<Type> mData;

    public ListViewAdapter(List<Type> data) {
        mData = data;
    }

    /**
     * Swaps the list without notifying; callers refresh the list view themselves.
     */
    public void setData(List<Type> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so the adapter can be attached before any categories are
        // set.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Type getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.left_item_layout, parent, false);
        }
        Type type = mData.get(position);
        TextView textView = (TextView) view.findViewById(R.id.type);
        textView.setText(type.getIc_name());
        // Resource 0 clears the background, which a recycled view needs when it last showed the
        // chosen category.
        view.setBackgroundResource(type.isChoice() ? R.mipmap.left_item_focus_blue : 0);
        return view;
    }
}
