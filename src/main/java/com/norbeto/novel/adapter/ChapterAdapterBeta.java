/*
 * Adapter for a short row of buttons whose count, size and background depend on mPayType and on
 * whether the query result shows a purchase. Pay type "1" shows three buttons: start reading,
 * catalog, favourites. Any other pay type shows those three when bought, and four when not bought,
 * with a membership button at position 1 and the rest shifted along. setData only replaces the
 * fields and does not notify observers.
 */
package com.norbeto.novel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.norbeto.novel.R;
import com.norbeto.novel.model.QueryModel;

public class ChapterAdapterBeta extends BaseAdapter {

	private QueryModel model;
	private String mPayType;
	
	public ChapterAdapterBeta(QueryModel model,String payType){
		this.model = model;
		this.mPayType = payType;
	}
	
	public void setData(QueryModel model,String payType){
		this.model = model;
		this.mPayType = payType;
	}
	
	@Override
	public int getCount() {
		// Example: pay type "2" with a result code other than 200 gives 4; pay type "1" gives 3
		// whatever the purchase state. A null mPayType throws here.
		if(!mPayType.equals("1") && !isBuy()){
			return 4;
		}
		return 3;
	}

	/**
	 * True only when the content's result code is 200; any exception on the way, such as a null
	 * model or content, is swallowed and counts as not bought.
	 */
	private boolean isBuy(){
		boolean isBuy = false;
		try {
			if(model.getContent().getResultCode() == 200){
				isBuy = true;
			}
		} catch (Exception e) {
		}
		return isBuy;
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder holder;
		if(view==null){
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chapter_type_layout_beta,null);
			holder = new ViewHolder();
			holder.btn = (Button)view.findViewById(R.id.type);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}

		Button btn = holder.btn;

		ViewGroup.LayoutParams params = btn.getLayoutParams();

		// Start reading and membership buttons are 252 wide, catalog and favourites 200, all 108
		// high; the numbers are pixels because they go straight into LayoutParams.
		switch (i){
			case 0:
				//开始阅读
				params.width = 252;
				params.height = 108;
				btn.setLayoutParams(params);
				btn.setBackgroundResource(R.drawable.start_read_bg);
				break;
			case 1:
				if(mPayType.equals("1")){
					//目录
					params.width = 200;
					params.height = 108;
					btn.setLayoutParams(params);
					btn.setBackgroundResource(R.drawable.mulu_bg);
				}else{
					if(!isBuy()){
						//开通会员
						params.width = 252;
						params.height = 108;
						btn.setLayoutParams(params);
						btn.setBackgroundResource(R.drawable.buy_vip_bg);
					}else{
						//目录
						params.width = 200;
						params.height = 108;
						btn.setLayoutParams(params);
						btn.setBackgroundResource(R.drawable.mulu_bg);
					}
				}
				break;
			case 2:
				if(mPayType.equals("1")){
					//收藏
					params.width = 200;
					params.height = 108;
					btn.setLayoutParams(params);
					btn.setBackgroundResource(R.drawable.shoucang_bg);
				}else{
					if(!isBuy()){
						//目录
						params.width = 200;
						params.height = 108;
						btn.setLayoutParams(params);
						btn.setBackgroundResource(R.drawable.mulu_bg);
					}else{
						//收藏
						params.width = 200;
						params.height = 108;
						btn.setLayoutParams(params);
						btn.setBackgroundResource(R.drawable.shoucang_bg);
					}
				}
				break;
			case 3:
				//收藏
				params.width = 200;
				params.height = 108;
				btn.setLayoutParams(params);
				btn.setBackgroundResource(R.drawable.shoucang_bg);
				break;
			default:
				break;
		}
		return view;
	}

	private class ViewHolder{
		Button btn;
	}

}
