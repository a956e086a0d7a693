/*
 * Immutable description of a requested image: a width and height as floats, plus a corner radius
 * in whole pixels, with shared predefined constants. There is no equals or hashCode, so two
 * instances with equal values are distinct map keys. Callers such as DefaultLoadingBitmap and
 * RemoteImageView must therefore pass the constants themselves.
 */
package com.norbeto.novel.images;

public class ImageType {

    public static final ImageType ICON = new ImageType(78f, 78f, 15);
    public static final ImageType FOCUS = new ImageType(320f, 140f, 3);
    public static final ImageType DOUBLE_BANNER = new ImageType(200f, 150f, 28);
    /**
     * This has the same size as DOUBLE_BANNER but a corner radius of 25, and as a separate object
     * it is a different key.
     */
    public static final ImageType EDOUBLE_BANNER = new ImageType(200f, 150f, 25);
    public static final ImageType PREVIEW = new ImageType(160f, 260f, 0);
    public static final ImageType ACTIVITY_ITEM = new ImageType(80f, 98f, 0);
    public static final ImageType SUBJECT_ITEM = new ImageType(60f, 60f, 0);
    public static final ImageType LAB_ITEM = new ImageType(93f, 154f, 0);
    public static final ImageType DIALOG_ITEM = new ImageType(287f, 77f, 0);
    /**
     * Only this constant has a fractional height.
     */
    public static final ImageType LARGE_PREVIEW = new ImageType(320f, 533.5f, 0);
    public static final ImageType WEB_APP = new ImageType(147f, 87f, 0);
    public static final ImageType GAME_ZONE_BANNER_LARGE = new ImageType(320f, 146f, 0);
    public static final ImageType GAME_ZONE_BANNER_SMALL = new ImageType(320f, 70f, 0);
    public static final ImageType GAME_ZONE_ICON_SMALL = new ImageType(158f, 64f, 0);

    private final float mWidth;
    private final float mHeight;
    private final int mRoundCornerPixels;

    public ImageType(float width, float height, int roundCornerPixels) {
        mWidth = width;
        mHeight = height;
        mRoundCornerPixels = roundCornerPixels;
    }

    /**
     * Defaults the corner radius to 0, as most of the constants above use.
     */
    public ImageType(float width, float height) {
        this(width, height, 0);
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public int getRoundCornerPixels() {
        return mRoundCornerPixels;
    }

    @Override
    public String toString() {
        // The corner radius is left out, so types that differ only by radius print the same.
        return "ImageType [mWidth=" + mWidth + ", mHeight=" + mHeight + "]";
    }

}
