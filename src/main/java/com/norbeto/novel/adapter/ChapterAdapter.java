/*
 * Supplies the three fixed cells of the book detail tab strip. Only the middle cell depends on
 * data: it reads the pay status from the QueryModel to choose its label. setData only swaps the
 * model without notifying, so callers refresh the view themselves for that label to change.
 */
package com.norbeto.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbeto.novel.R;
import com.norbeto.novel.model.QueryModel;

/**
 * The tab grid of the book detail: 0 the description, 1 the membership, 2 the catalog.
 */
public class ChapterAdapter extends BaseAdapter {

    /**
     * Used only to inflate the cell layout.
     */
    private Context mContext;
    private QueryModel model;

    public ChapterAdapter(Context context, QueryModel model) {
        mContext = context;
        this.model = model;
    }

    public void setData(QueryModel model) {
        this.model = model;
    }

    /**
     * True only when the pay status answered result code 200.
     */
    private boolean isBuy() {
        // A null model counts as not bought.
        return model != null && model.isPaid();
    }

    @Override
    public int getCount() {
        // Fixed at three regardless of the model; any position above 1 falls to the catalog label
        // in getView.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // The item is just the position, boxed as an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled views are reused as is; the label is set again below on every call, so a cell
        // never keeps another position's text.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.top_item_layout, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.mine);
        switch (position) {
            case 0:
                textView.setText("简介");
                break;
            case 1:
                // e.g. a model whose content has resultCode 200 shows the member-opened label; any
                // other code, no content or no model shows the open-membership label.
                textView.setText(isBuy() ? "已开通会员" : "开通会员");
                break;
            default:
                textView.setText("目录");
                break;
        }
        return view;
    }
}
