/*
 * Binds Goods into RecyclerView rows as the other adapter does, with NORMAL mode showing cover,
 * name and price tag and other modes showing three rows of an alternate layout, but row positions
 * are shifted by mOffset against the list. getGoods, onBindViewHolder and getItemCount all apply
 * the same shift, so a position reported by a click or MENU callback must go through getGoods to
 * reach the right item. Holders take the click and key listeners held when they are created, and
 * focus changes are not listened for. The static image loader and the dp converter stand apart
 * from the list logic.
 */
package com.norbeto.novel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norbeto.novel.R;
import com.norbeto.novel.callback.MyOnItemClickListener;
import com.norbeto.novel.callback.RecyclerOnItemSelectListener;
import com.norbeto.novel.callback.RecyclerOnKeyListener;
import com.norbeto.novel.model.Goods;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.ImageTool;
import com.norbeto.novel.utils.PreferenceUtil;

import java.util.List;

/**
 * Like the other adapter, except that the first mOffset elements of mData are not shown: row n
 * displays mData[n + mOffset]. The offset is 1 for the recommend list, whose first book is in the
 * header.
 */
public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.NormalViewHolder> {
    private Context mContext;
    private List<Goods> mData;
    private MyOnItemClickListener clickListener;
    private RecyclerOnKeyListener keyListener;
    private RecyclerOnItemSelectListener selectListener;
    private int mType;
    /**
     * Defaults to 1 until setOffset is called; it must be non-negative and no larger than the list
     * size, since it is added to every index read in NORMAL mode.
     */
    private int mOffset = 1;

    public RecycleViewAdapter(Context mContext, int type, List<Goods> mData) {
        this.mContext = mContext;
        this.mType = type;
        this.mData = mData;
    }

    /**
     * Replaces the list reference without notifying the adapter; with the default offset a list of
     * one element yields no rows.
     */
    public void setData(List<Goods> data) {
        mData = data;
    }

    /**
     * The type changes the row count, so the caller must notify the adapter for the change to
     * show.
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * Rows already on screen were bound with the old offset, so the caller must notify the adapter
     * after changing it.
     */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    @Override
    public NormalViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Listener fields are read here, so their setters must be called before rows are first
        // created; holders built earlier keep the old values.
        View v = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_view, null);
        return new NormalViewHolder(v, clickListener,keyListener);
    }

    public void setOnItemClickListener(MyOnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnKeyListener(RecyclerOnKeyListener listener) {
        this.keyListener = listener;
    }

    public void setOnItemSelectListener(RecyclerOnItemSelectListener listener){
        this.selectListener = listener;
    }

    /**
     * Example: with offset 1, a click reported at row 0 returns mData[1]; in a non-NORMAL mode a
     * row index plus the offset can pass the end of the list and throw.
     */
    public Goods getGoods(int mPos){
        // Positions are offset to skip the first mOffset elements, matching onBindViewHolder and
        // getItemCount.
        return mData.get(mPos+mOffset);
    }

    @Override
    public void onBindViewHolder(NormalViewHolder viewHolder, int position) {
        if(mType== Constant.NORMAL) {
            viewHolder.root_layout.setVisibility(View.VISIBLE);
            viewHolder.app_root_layout.setVisibility(View.GONE);
            // Same offset as getGoods; with offset 1, row 0 shows the second element.
            Goods mGoods = mData.get(position + mOffset);
            ImageTool.down(mContext, mGoods.getCover(), viewHolder.icon);
            viewHolder.name.setText(mGoods.getName());
            viewHolder.tag.setVisibility(View.VISIBLE);
            // Any paytype other than "1" takes the paid branch, where the stored ISORDER flag,
            // false when unset, picks icon_paid over icon_charge.
            if(mGoods.getPaytype().equals("1")){//免费
                viewHolder.tag.setBackgroundResource(R.drawable.icon_free);
            }else{
                if(PreferenceUtil.getBoolean(mContext,"",Constant.ISORDER,false)){
                    viewHolder.tag.setBackgroundResource(R.drawable.icon_paid);
                }else{
                    viewHolder.tag.setBackgroundResource(R.drawable.icon_charge);
                }
            }
        }else{
            // Non-NORMAL rows read no list element, so the offset has no effect on them.
            viewHolder.root_layout.setVisibility(View.GONE);
            viewHolder.app_root_layout.setVisibility(View.VISIBLE);
            viewHolder.tag.setVisibility(View.GONE);
        }
        // Both containers are made focusable on every bind so a recycled holder stays reachable by
        // the D-pad in either layout.
        viewHolder.root_layout.setFocusable(true);
        viewHolder.app_root_layout.setFocusable(true);
    }

    @Override
    public int getItemCount() {
        // In NORMAL mode the first mOffset elements are skipped, so a list that is still empty
        // shows no rows; in other modes the count is fixed at 3 and mData is not read.
        return mType==Constant.NORMAL?Math.max(mData.size()-mOffset, 0):3;
    }

    /**
     * Listens only on root_layout for clicks and keys; the positions it passes out are row
     * positions, not list indexes, and null listeners are skipped.
     */
    class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnKeyListener {
        ImageView icon;
        TextView name;
        ImageView tag;
        LinearLayout root_layout,app_root_layout;
        private MyOnItemClickListener myOnItemClickListener;
        private RecyclerOnKeyListener keyListener;
        public NormalViewHolder(View itemView,MyOnItemClickListener myOnItemClickListener,RecyclerOnKeyListener keyListener) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            tag = (ImageView) itemView.findViewById(R.id.tag);
            root_layout = (LinearLayout) itemView.findViewById(R.id.root_view);
            app_root_layout = (LinearLayout) itemView.findViewById(R.id.app_root_layout);
            root_layout.setOnClickListener(this);
            root_layout.setOnKeyListener(this);
            this.myOnItemClickListener  = myOnItemClickListener;
            this.keyListener = keyListener;
        }

        @Override
        public void onClick(View v) {
            if (myOnItemClickListener != null) {
                // The holder position is reported unshifted: with offset 1, tapping the first row
                // reports 0, which getGoods turns into index 1.
                myOnItemClickListener.onItemClick(v, RecycleViewAdapter.NormalViewHolder.this.getPosition());
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the MENU press is forwarded; returning false leaves other key handling intact.
            if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyListener!=null)keyListener.onKeyListener(v, RecycleViewAdapter.NormalViewHolder.this.getPosition());
            }
            return false;
        }
    }

    /**
     * Loads the image through Glide with on-disk source caching and errorImageId as placeholder
     * and error image, then on success resizes the view to the image's aspect ratio.
     */
    public static void loadIntoUseFitWidth(final Context context, String imageUrl, final int errorImageId, final ImageView imageView) {
        Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false leaves the error image handling to Glide.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model,
                                           Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The view must be laid out, because the height is derived from getWidth; vertical
                // padding is added back after scaling.
                if (imageView != null) {
                    if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();

                    // 获取控件可见区域宽度值（排除padding值）
                    int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();

                    // 根据图片原来的宽高比例，通过控件宽度来算出应该设置的高度值
                    float scale = (float) vw / (float) resource.getIntrinsicWidth();
                    // Example: an 800px-wide view with no padding showing a 400x300 image gets
                    // scale 2.0 and a height of 600.
                    int vh = Math.round(resource.getIntrinsicHeight() * scale);

                    // 算出图片真正显示出来的高度值（高度值加上padding值）
                    params.height = vh + imageView.getPaddingTop() + imageView.getPaddingBottom();

                    imageView.setLayoutParams(params);
                }
                // Returning false lets Glide still place the drawable into the view.
                return false;
            }
        }).placeholder(errorImageId).error(errorImageId).into(imageView);
    }

    /**
     * 把dip类型，根据手机型号分辨率，转换为像素
     */
    public int dip2px(float dipValue) {
        // Example: at density 2.0, 7.3dp gives 14.6 + 0.5 = 15.1, which the cast truncates to
        // 15px.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
