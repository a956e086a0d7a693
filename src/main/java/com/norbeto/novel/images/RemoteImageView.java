/*
 * ImageView that fetches a remote URL through the shared ImageFetcher, passing the ImageType and
 * fade setting with each request. Both constructors start with type ICON, fading on, CENTER_CROP
 * and no fallback resource. Only the three-argument setImageUrl shows a placeholder before
 * loading. Detaching from the window cancels any fetch work queued for this view.
 */
package com.norbeto.novel.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TimingLogger;
import android.widget.ImageView;

public class RemoteImageView extends RecyclingImageView {

    private String mUrl;
    private int mDefaultImage;
    private ImageType mType;
    private boolean mIsFadingEnabled;
    /**
     * volatile, so a write made on one thread is seen by isRemoteImageLoaded on another. Each new
     * URL clears it.
     */
    private volatile boolean mIsRemoteImageLoaded;

    public RemoteImageView(Context context) {
        super(context);
        mDefaultImage = 0;
        mType = ImageType.ICON;
        mIsFadingEnabled = true;
        super.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultImage = 0;
        mType = ImageType.ICON;
        mIsFadingEnabled = true;
        super.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void setImageUrl(String url, ImageType type) {
        mUrl = url;
        mType = type;
        // When the image url changed, set the flag to false
        mIsRemoteImageLoaded = false;

        // With a null or empty URL no load starts, and the currently shown image is left as it is.
        if (!TextUtils.isEmpty(mUrl)) {
            ImageFetcher.getInstance(getContext()).loadImage(new ImageWorker.BitmapDownloadParameter(mUrl, mType, null, mIsFadingEnabled), this);
        }

    }

    public void setImageUrl(String url, ImageType type, Boolean isLoadBitmap) {
        mUrl = url;
        mType = type;
        mIsRemoteImageLoaded = false;

        // The placeholder is chosen first: the preloaded bitmap for the type, or else
        // mDefaultImage if it is nonzero, or else nothing.
        loadDefaultImage(mType);

        if (!TextUtils.isEmpty(mUrl)) {
            ImageFetcher.getInstance(getContext()).loadImage(new ImageWorker.BitmapDownloadParameter(mUrl, mType, null, mIsFadingEnabled, isLoadBitmap), this);
        }

    }


    /**
     * @return the isRemoteImageLoaded
     */
    public boolean isRemoteImageLoaded() {
        return mIsRemoteImageLoaded;
    }

    /**
     * Set the default image for image loading.
     * @param resId
     */
    public void setDefaultImage(Integer resId) {
        // Auto-unboxing means a null argument throws NullPointerException.
        mDefaultImage = resId;
    }

    /**
     * Load the default image depending on {@link ImageType}
     */
    private void loadDefaultImage(ImageType type) {
        // TimingLogger only emits its splits when verbose logging is enabled for its tag.
        TimingLogger logger = new TimingLogger("RemoteImageView", "loadDefaultImage");
        Bitmap bmp = DefaultLoadingBitmap.getDefaultLoadingBitmap(type);
        if (bmp != null) {
            setImageBitmap(bmp);
        }

        logger.addSplit("load from memory");
        // The resource fallback is used only when no preloaded bitmap exists for the type.
        if (bmp == null && mDefaultImage != 0) {
            setImageResource(mDefaultImage);
        }

        logger.addSplit("loadFrom resource");
        logger.dumpToLog();
    }

    @Override
    protected void onDetachedFromWindow() {
        ImageFetcher.getInstance(getContext());
        // Queued work for this view is cancelled before the superclass completes the detach.
        ImageFetcher.cancelWork(this);
        super.onDetachedFromWindow();
    }

    /**
     * This affects only later setImageUrl calls, since the flag is copied into each download
     * request when it is made.
     */
    public void setFadingEnable(boolean isEnableFading) {
        mIsFadingEnabled = isEnableFading;
    }
}
