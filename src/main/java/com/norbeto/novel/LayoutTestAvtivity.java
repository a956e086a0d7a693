/*
 * Lays out a screen whose panel sizes are fractions of the display size, fills a top grid from a
 * string array, and loads a remote image with rounded corners whose view height follows the
 * image's aspect ratio. onCreate reads the display width and height before initView, so every size
 * calculation can use them. initView calls initTop after setting the top bar's height because the
 * adapter reads that height.
 */
package com.norbeto.novel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norbeto.novel.adapter.TopAdapter;
import com.norbeto.novel.utils.GlideRoundTransform;

public class LayoutTestAvtivity extends AppCompatActivity {

	private Context context;

	private ImageView recomment_icon;

	private LinearLayout recomment_layout_new_root,top_layout;

	private RelativeLayout recommend_layout_new_rl;

	private RecyclerView recommendRecycleView;

	private GridView gridview;

	private String[] topArrays;

	private int window_width = 0;
	private int window_height = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		context = this;
		Display display = getWindowManager().getDefaultDisplay();
		// getWidth and getHeight give the display size in pixels; every fraction below is taken
		// from these two values.
		window_width = display.getWidth();
		window_height = display.getHeight();
		initView();
	}

	private void initView() {
		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		ViewGroup.LayoutParams layoutParams = top_layout.getLayoutParams();
		// Multiplying before dividing keeps integer precision, since 7/54 alone would be 0. On a
		// 1920x1080 display the top bar gets 1080*7/54 = 140 px. The params object is changed in
		// place, and initTop reads this height from it.
		layoutParams.height  = window_height * 7/54;
		recomment_layout_new_root = (LinearLayout) findViewById(R.id.recomment_layout_new_root_left);
		ViewGroup.LayoutParams layoutParams2 = recomment_layout_new_root.getLayoutParams();
		// The left column and the list split the width 35/96 and 61/96; on 1920 px that is 700 and
		// 1220, together 1920.
		layoutParams2.width = window_width * 35/96;
		recomment_layout_new_root.setLayoutParams(layoutParams2);
		recommendRecycleView = (RecyclerView)findViewById(R.id.recomment_recyclerview);
		ViewGroup.LayoutParams layoutParams3 = recommendRecycleView.getLayoutParams();
		layoutParams3.width = window_width * 61/96;
		// The list height of 100 is in raw pixels, not scaled by density.
		layoutParams3.height = 100 ;
		recommendRecycleView.setLayoutParams(layoutParams3);
		recommendRecycleView.setBackgroundColor(getResources().getColor(R.color.pop_bg_4));
		initTop();
		recommend_layout_new_rl = (RelativeLayout) findViewById(R.id.recommend_layout_new_rl);
		ViewGroup.LayoutParams layoutParams1 = recommend_layout_new_rl.getLayoutParams();
		// On 1920x1080 this box becomes 400 px wide and 560 px high.
		layoutParams1.width = window_width * 5/24;
		layoutParams1.height =  window_height * 14/27;
		recomment_icon = (ImageView) findViewById(R.id.recomment_icon);
		String url = "http://media.tadu.com/2015/03/06/7/5/d/c/75dc9121ed9b443b8e830b8e2ba95e0b.jpg";
		// CenterCrop runs before GlideRoundTransform, so the corners are rounded on the already
		// cropped image.
		Glide.with(context)
				.load(url)
				.placeholder(R.drawable.default_load)
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						// Returning false leaves the failure to Glide's default handling.
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						// Returning false lets Glide still put the drawable into the view; this
						// listener only adjusts the layout first.
						if (recomment_icon == null) {
							return false;
						}
						if (recomment_icon.getScaleType() != ImageView.ScaleType.FIT_XY) {
							recomment_icon.setScaleType(ImageView.ScaleType.FIT_XY);
						}
						// scale the view height to keep the image's aspect ratio
						ViewGroup.LayoutParams vp = recomment_icon.getLayoutParams();
						// Example: a view 400 px wide with no padding and a 300x450 image gives
						// scale 1.333 and a view height of 600 px.
						int vw = recomment_icon.getWidth() - recomment_icon.getPaddingLeft() - recomment_icon.getPaddingRight();
						float scale = (float) vw / (float) resource.getIntrinsicWidth();
						int vh = Math.round(resource.getIntrinsicHeight() * scale);
						vp.height = vh + recomment_icon.getPaddingTop() + recomment_icon.getPaddingBottom();
						System.out.println("---> " + vw + "--- " + vh +"   " + (window_width * 5/24) + (window_height * 14/27));
						recomment_icon.setLayoutParams(vp);
						return false;
					}
				})
				.transform(new CenterCrop(context), new GlideRoundTransform(context))
				.into(recomment_icon);
	}

	private void initTop() {
		top_layout.setGravity(Gravity.CENTER);
		topArrays = getResources().getStringArray(R.array.top_array);
		gridview = (GridView) findViewById(R.id.top_gridview);
		TopAdapter topAdapter = new TopAdapter(topArrays);
		// The adapter's item height is the top bar height that initView set just before this call.
		topAdapter.setItemHeight(top_layout.getLayoutParams().height);
		gridview.setAdapter(topAdapter);
	}
}
