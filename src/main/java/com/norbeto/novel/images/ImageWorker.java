/*
 * Turns a BitmapDownloadParameter into a Glide load into an ImageView, either as a plain bitmap or
 * as a drawable with optional fading. Requests use the application context, so they are not paused
 * or cleared with an activity's lifecycle. cancelWork clears a view's pending request when the
 * view is reused.
 */
package com.norbeto.novel.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Loads a remote image into a view through Glide.
 */
public class ImageWorker {

    protected final Context mContext;

    protected ImageWorker(Context context) {
        // Keeps the application context, so this object, held in a static by ImageFetcher, never
        // retains an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The view keeps what it shows (the default image) until the fetched image arrives.
     */
    public void loadImage(BitmapDownloadParameter param, ImageView imageView) {
        // Without an explicit placeholder, whatever the view shows now stays up while loading,
        // e.g. a default cover set in the layout.
        Drawable placeholder = param.placeholder != null ? param.placeholder : imageView.getDrawable();
        // Boolean.TRUE.equals treats a null flag as false, so null takes the drawable path.
        if (Boolean.TRUE.equals(param.isLoadBitmap)) {
            // The bitmap path ignores isFadingEnabled.
            Glide.with(mContext).load(param.url).asBitmap().placeholder(placeholder).into(imageView);
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(mContext).load(param.url).placeholder(placeholder);
        // dontAnimate removes Glide's default cross-fade when fading is off.
        if (!param.isFadingEnabled) {
            request = request.dontAnimate();
        }
        request.into(imageView);
    }

    public static void cancelWork(ImageView imageView) {
        // Cancels the view's pending load and frees its resources, so a reused view does not
        // receive a late image for an older URL.
        Glide.clear(imageView);
    }

    public static class BitmapDownloadParameter {
        final String url;
        final Drawable placeholder;
        final boolean isFadingEnabled;
        final Boolean isLoadBitmap;

        /**
         * Defaults isLoadBitmap to false, which selects the drawable path.
         */
        public BitmapDownloadParameter(String url, ImageType type, Drawable placeholder, boolean isFadingEnabled) {
            this(url, type, placeholder, isFadingEnabled, false);
        }

        public BitmapDownloadParameter(String url, ImageType type, Drawable placeholder, boolean isFadingEnabled,
                Boolean isLoadBitmap) {
            this.url = url;
            this.placeholder = placeholder;
            this.isFadingEnabled = isFadingEnabled;
            this.isLoadBitmap = isLoadBitmap;
        }
    }
}
