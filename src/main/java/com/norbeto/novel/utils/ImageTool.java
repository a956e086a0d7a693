package com.norbeto.novel.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norbeto.novel.R;

/**
 * Loads a cover into a view, with the loading image until it arrives.
 */
public class ImageTool {

    public static void down(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_load).error(R.drawable.default_load).into(imageView);
    }
}
