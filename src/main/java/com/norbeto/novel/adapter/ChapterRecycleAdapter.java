/*
 * RecyclerView adapter where each row is a GridView of the chapters in one inner list of mData.
 * Each row's ViewHolder keeps its own GridViewAdapter, created on first bind and refilled through
 * setData when the holder is rebound. Grid cell taps are reported to the
 * ChapterCatalogItemClickListener with the row position and the tapped cell's index.
 */
package com.norbeto.novel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.norbeto.novel.R;
import com.norbeto.novel.callback.ChapterCatalogItemClickListener;
import com.norbeto.novel.model.Volume;

import java.util.List;

public class ChapterRecycleAdapter extends RecyclerView.Adapter<ChapterRecycleAdapter.NormalViewHolder> {

    private Context mContext;
    private List<List<Volume.Chapter>> mData;
    private ChapterCatalogItemClickListener clickListener;


    public ChapterRecycleAdapter(Context context, List<List<Volume.Chapter>> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public NormalViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.chapter_catalog_layout, viewGroup,false);

        // The listener is captured when the holder is created, so setOnItemClickListener has to be
        // called before rows are created; holders made earlier keep null and ignore taps.
        return new NormalViewHolder(v, clickListener);

    }

    public void setOnItemClickListener(ChapterCatalogItemClickListener itemClickListener){
        this.clickListener = itemClickListener;
    }


    @Override
    public void onBindViewHolder(NormalViewHolder viewHolder, int i) {

        if(viewHolder.adapter == null){
            viewHolder.adapter = new GridViewAdapter(mData.get(i));
        }else{
            viewHolder.adapter.setData(mData.get(i));
        }
        // setAdapter is called again even for a reused adapter, which makes the grid rebuild its
        // cells from the new chapter list.
        viewHolder.gridview.setAdapter(viewHolder.adapter);
        viewHolder.root_view.setFocusable(true);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class NormalViewHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemClickListener{

        private GridView gridview;
        private GridViewAdapter adapter;
        private RelativeLayout root_view;
        private ChapterCatalogItemClickListener myOnItemClickListener;

        public NormalViewHolder(View itemView, ChapterCatalogItemClickListener onItemClickListener) {
            super(itemView);
            gridview = (GridView) itemView.findViewById(R.id.catalog_gridview);
            gridview.setOnItemClickListener(this);
            this.myOnItemClickListener = onItemClickListener;
            this.root_view = (RelativeLayout) itemView.findViewById(R.id.root_view);

        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (myOnItemClickListener != null) {
                // getPosition is the row's position and i the cell within that row's grid, so (2,
                // 5) means the sixth chapter of the third list.
                myOnItemClickListener.onItemOnClick(getPosition(), i, view);
            }
        }
    }


}
