/*
 * RecyclerView adapter for goods, each item showing a cover, a name and a tag icon marking it as
 * free, paid or chargeable. In NORMAL type the count equals the data size; in any other type it is
 * fixed at three. Clicks and menu-key presses on an item's root layout are forwarded with the item
 * position to listeners captured when each holder is created, so both setters have to be called
 * before rows are created.
 */
package com.norbeto.novel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbeto.novel.R;
import com.norbeto.novel.callback.MyOnItemClickListener;
import com.norbeto.novel.callback.RecyclerOnKeyListener;
import com.norbeto.novel.model.Goods;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.ImageTool;
import com.norbeto.novel.utils.PreferenceUtil;

import java.util.List;

public class ChapterRecycleViewAdapter extends RecyclerView.Adapter<ChapterRecycleViewAdapter.NormalViewHolder> {

    private Context mContext;
    private int mType;
    private List<Goods> mData;
    private MyOnItemClickListener clickListener;
    private RecyclerOnKeyListener keyListener;

    public ChapterRecycleViewAdapter(Context context, int type, List<Goods> data) {
        this.mContext = context;
        this.mType = type;
        this.mData = data;
    }

    /**
     * Replaces the list without notifying the RecyclerView.
     */
    public void setData(List<Goods> data){
        this.mData = data;
    }

    public void setType(int type){
        this.mType = type;
    }

    @Override
    public NormalViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated with a null parent, so layout attributes on the item's root in XML are not
        // applied.
        View v = LayoutInflater.from(mContext).inflate(R.layout.chapter_recommend_item_layout, null);

        return new NormalViewHolder(v, clickListener, keyListener);

    }

    public void setOnItemClickListener(MyOnItemClickListener itemClickListener){
        this.clickListener = itemClickListener;
    }

    public void setOnKeyListener(RecyclerOnKeyListener listener){
        this.keyListener = listener;
    }

    /**
     * Returns the goods at an adapter position, such as the one a click listener received.
     */
    public Goods getGoods(int position){
        return mData.get(position);
    }


    @Override
    public void onBindViewHolder(NormalViewHolder viewHolder, int i) {

        Goods goods = mData.get(i);

        ImageTool.down(mContext, goods.getCover(), viewHolder.icon);
        viewHolder.name.setText(goods.getName());

        // Pay type "1" shows the free icon; otherwise the ISORDER preference picks paid over
        // chargeable, defaulting to chargeable when unset, and the same preference applies to
        // every non-free item.
        if(goods.getPaytype().equals("1")){
            viewHolder.tag.setBackgroundResource(R.drawable.icon_free);
        }else{
            if(PreferenceUtil.getBoolean(mContext, "", Constant.ISORDER, false)){
                viewHolder.tag.setBackgroundResource(R.drawable.icon_paid);
            }else{
                viewHolder.tag.setBackgroundResource(R.drawable.icon_charge);
            }

        }
        // Making the root focusable lets it hold focus and receive key events, which the menu-key
        // handling in onKey depends on.
        viewHolder.root_layout.setFocusable(true);
    }

    @Override
    public int getItemCount() {
        // Example: with a type other than NORMAL and ten goods, only the first three are shown.
        return mType == Constant.NORMAL ? mData.size() : 3;
    }

    class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnKeyListener{

        ImageView icon;
        TextView name;
        ImageView tag;

        RelativeLayout root_layout;

        private MyOnItemClickListener myOnItemClickListener;
        private RecyclerOnKeyListener keyListener;

        public NormalViewHolder(View itemView, MyOnItemClickListener onItemClickListener, RecyclerOnKeyListener listener) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.name = (TextView) itemView.findViewById(R.id.name);
            this.tag = (ImageView) itemView.findViewById(R.id.tag);

            this.root_layout = (RelativeLayout) itemView.findViewById(R.id.root_view);
            this.root_layout.setOnClickListener(this);
            this.root_layout.setOnKeyListener(this);
            this.myOnItemClickListener = onItemClickListener;
            this.keyListener = listener;
        }

        @Override
        public void onClick(View view) {
            if (myOnItemClickListener != null) {
                myOnItemClickListener.onItemClick(view, getPosition());
            }
        }

        /**
         * Only the menu key's press, not its release, is forwarded. It returns false either way, so
         * the key event is never consumed here.
         */
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            if(i == KeyEvent.KEYCODE_MENU && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                if(keyListener != null){
                    keyListener.onKeyListener(view, getPosition());
                }
            }
            return false;
        }
    }


}
