/*
 * Glide URL loader that lets a CustomImageSizeModel build its request URL from the size of the
 * target being loaded.
 */
package com.norbeto.novel.utils;

import android.content.Context;

import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.norbeto.novel.callback.CustomImageSizeModel;

public class CustomImageSizeUrlLoader extends BaseGlideUrlLoader<CustomImageSizeModel> {

    public CustomImageSizeUrlLoader(Context context) {
        super(context);
    }

    @Override
    protected String getUrl(CustomImageSizeModel model, int width, int height) {
        // Glide supplies the target's width and height here, so each size can map to its own URL.
        return model.requestCustomSizeUrl(width, height);
    }
}
