/*
 * Binds a list of Goods into RecyclerView rows for a key-driven UI. In NORMAL mode each row shows
 * an item's cover, name and price tag, one row per list element; in any other mode it shows a
 * fixed three rows of an alternate layout and never reads the list. Each view holder takes the
 * click, key and select callbacks the adapter holds when the holder is created, and reports its
 * row position back through them; getGoods maps that position to the item. The two trailing
 * helpers stand apart: one loads an image and resizes its view to the image's aspect ratio, the
 * other converts dp to pixels.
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

public class NovelRecycleViewAdapter extends RecyclerView.Adapter<NovelRecycleViewAdapter.NormalViewHolder> {
    private Context mContext;
    private List<Goods> mData;
    private MyOnItemClickListener clickListener;
    private RecyclerOnKeyListener keyListener;
    private RecyclerOnItemSelectListener selectListener;
    /**
     * Display mode compared against Constant.NORMAL in onBindViewHolder and getItemCount, so it
     * decides both the row layout and the row count.
     */
    private int mType;

    public NovelRecycleViewAdapter(Context mContext, int type, List<Goods> mData) {
        this.mContext = mContext;
        this.mType = type;
        this.mData = mData;
    }

    /**
     * Only swaps the list reference and does not notify, so the caller must signal a data change
     * for rows to refresh; the list is held, not copied, so later edits to it show up on the next
     * bind.
     */
    public void setData(List<Goods> data) {
        mData = data;
    }

    /**
     * Changing the type also changes getItemCount, so rows refresh only after the caller notifies
     * the adapter.
     */
    public void setType(int type) {
        mType = type;
    }

    @Override
    public NormalViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Each holder captures the listener fields as they are at this moment, so the setters
        // below must be called before rows are first created; holders built earlier keep the old,
        // possibly null, listeners.
        View v = LayoutInflater.from(mContext).inflate(R.layout.novel_recycler_item_view, null);
        return new NormalViewHolder(v, clickListener, keyListener, selectListener);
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
     * Meant for the position a callback reports, which in NORMAL mode is the list index directly;
     * List.get throws if the position is outside the list, for example a non-NORMAL row when the
     * list has fewer than three elements.
     */
    public Goods getGoods(int mPos){
        return mData.get(mPos);
    }

    @Override
    public void onBindViewHolder(NormalViewHolder viewHolder, int position) {
        // NORMAL rows use root_layout with the tag shown; other modes swap to app_root_layout,
        // hide the tag and bind no data, which is why those rows need no list element.
        if (mType == Constant.NORMAL) {
            viewHolder.root_layout.setVisibility(View.VISIBLE);
            viewHolder.app_root_layout.setVisibility(View.GONE);
            viewHolder.tag.setVisibility(View.VISIBLE);
            Goods mGoods = mData.get(position);
            ImageTool.down(mContext, mGoods.getCover(), viewHolder.icon);
            viewHolder.name.setText(mGoods.getName());
            // Any paytype other than "1" takes the paid branch; equals is called on the stored
            // value, so a null paytype throws here.
            if (mGoods.getPaytype().equals("1")) {//免费
                viewHolder.tag.setBackgroundResource(R.drawable.icon_free);
            } else {
                // For non-paytype-"1" items the stored ISORDER flag, false when unset, picks
                // icon_paid when true and icon_charge otherwise.
                if (PreferenceUtil.getBoolean(mContext, "", Constant.ISORDER, false)) {
                    viewHolder.tag.setBackgroundResource(R.drawable.icon_paid);
                } else {
                    viewHolder.tag.setBackgroundResource(R.drawable.icon_charge);
                }
            }
        } else {
            viewHolder.root_layout.setVisibility(View.GONE);
            viewHolder.app_root_layout.setVisibility(View.VISIBLE);
            viewHolder.tag.setVisibility(View.GONE);
        }
        // Both containers are made focusable on every bind, so a recycled holder stays reachable
        // by the D-pad whichever layout it shows.
        viewHolder.root_layout.setFocusable(true);
        viewHolder.app_root_layout.setFocusable(true);
    }

    @Override
    public int getItemCount() {
        // Example: a list of 10 in NORMAL mode gives 10 rows; any other mode gives 3 rows even
        // when the list is empty.
        return mType == Constant.NORMAL ? mData.size() : 3;
    }

    /**
     * Listeners are attached only to root_layout, so clicks, MENU presses and focus on the
     * alternate layout are not reported; each callback passes the holder's current position and is
     * skipped when its listener is null.
     */
    class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnKeyListener, View.OnFocusChangeListener {
        ImageView icon;
        TextView name;
        ImageView tag;
        LinearLayout root_layout, app_root_layout;
        private MyOnItemClickListener myOnItemClickListener;
        private RecyclerOnKeyListener keyListener;
        private RecyclerOnItemSelectListener selectListener;

        public NormalViewHolder(View itemView, MyOnItemClickListener myOnItemClickListener, RecyclerOnKeyListener keyListener, RecyclerOnItemSelectListener selectListener) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            tag = (ImageView) itemView.findViewById(R.id.tag);
            root_layout = (LinearLayout) itemView.findViewById(R.id.root_view);
            app_root_layout = (LinearLayout) itemView.findViewById(R.id.app_root_layout);
            root_layout.setOnClickListener(this);
            root_layout.setOnKeyListener(this);
            root_layout.setOnFocusChangeListener(this);
            this.myOnItemClickListener = myOnItemClickListener;
            this.selectListener = selectListener;
            this.keyListener = keyListener;
        }

        @Override
        public void onClick(View v) {
            if (myOnItemClickListener != null) {
                myOnItemClickListener.onItemClick(v, NormalViewHolder.this.getPosition());
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the MENU press is forwarded; returning false leaves the key unconsumed so D-pad
            // and select keys keep their normal handling.
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyListener != null) keyListener.onKeyListener(v, NormalViewHolder.this.getPosition());
            }
            return false;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only focus gain is reported, so moving the D-pad from row 2 to row 3 reports 3 once
            // and the loss of focus on row 2 is ignored.
            if (hasFocus) {
                if (selectListener != null)
                    selectListener.onItemSelect(NormalViewHolder.this.getPosition());
            }
        }
    }

    /**
     * Loads imageUrl with Glide, caching the source data on disk and using errorImageId as both
     * placeholder and error image; when the image arrives the view is stretched FIT_XY and its
     * height set so the image keeps its aspect ratio at the view's current width.
     */
    public static void loadIntoUseFitWidth(final Context context, String imageUrl, final int errorImageId, final ImageView imageView) {
        Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide show the error drawable as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model,
                                           Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Sizing relies on getWidth, so the view must already be laid out; a width of 0
                // leaves a height of just the vertical padding.
                if (imageView != null) {
                    if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();

                    // 获取控件可见区域宽度值（排除padding值）
                    int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();

                    // 根据图片原来的宽高比例，通过控件宽度来算出应该设置的高度值
                    float scale = (float) vw / (float) resource.getIntrinsicWidth();
                    // Example: width 300 with 10px left and right padding gives vw 280; a 560x840
                    // image gives scale 0.5 and vh 420; 5px top and bottom padding make the final
                    // height 430.
                    int vh = Math.round(resource.getIntrinsicHeight() * scale);

                    // 算出图片真正显示出来的高度值（高度值加上padding值）
                    params.height = vh + imageView.getPaddingTop() + imageView.getPaddingBottom();

                    imageView.setLayoutParams(params);
                }
                // Returning false lets Glide still set the drawable into the view after the
                // resize.
                return false;
            }
        }).placeholder(errorImageId).error(errorImageId).into(imageView);
    }

    /**
     * 把dip类型，根据手机型号分辨率，转换为像素
     */
    public int dip2px(float dipValue) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: at density 1.5,
        // 3dp gives 4.5 + 0.5 = 5px.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
