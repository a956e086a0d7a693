/*
 * Keeps one decoded placeholder bitmap per ImageType, loading drawables by resource name. The
 * static block fills the map the first time the class is used, through AppContext's instance, so
 * that instance must exist by then. ImageType does not override equals or hashCode, so lookups
 * only match the exact constant objects that were registered. Types registered with an empty name,
 * and types never registered such as EDOUBLE_BANNER, have no entry, and getDefaultLoadingBitmap
 * returns null for them.
 */
package com.norbeto.novel.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * A class to handle default image loading.
 * 
 */
public class DefaultLoadingBitmap {

    /**
     * Registering the same type again replaces its earlier bitmap; several types here share the
     * same resource name but each decodes its own copy.
     */
    public static HashMap<ImageType, Bitmap> sDefaultLoadingBitmap;

    static {
        sDefaultLoadingBitmap = new HashMap<ImageType, Bitmap>();
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.ICON, "appicon_list");
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.FOCUS, "default_focus_image");
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.DOUBLE_BANNER, "default_focus_image");
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.PREVIEW, "default_load");
        // An empty name is rejected by the guard in registerDefaultLoadingBitmap, so ACTIVITY_ITEM
        // has no placeholder; the same applies to SUBJECT_ITEM and LARGE_PREVIEW.
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.ACTIVITY_ITEM, "");
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.SUBJECT_ITEM, "");
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.LAB_ITEM, "appicon_list");
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.DIALOG_ITEM, "default_focus_image");
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.LARGE_PREVIEW, "");
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.WEB_APP, "default_focus_image");
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.GAME_ZONE_BANNER_LARGE, "default_focus_image");
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.GAME_ZONE_BANNER_SMALL, "default_focus_image");
        registerDefaultLoadingBitmap(AppContext.getInstance(), ImageType.GAME_ZONE_ICON_SMALL, "default_focus_image");
    }
    
    /**
     * Get a default loading image.
     * @param type {@link ImageType}
     * @return
     */
    public static Bitmap getDefaultLoadingBitmap(ImageType type) {
        return sDefaultLoadingBitmap.get(type);
    }

    /**
     * Register a default loading bitmap
     * @param context
     * @param type {@link ImageType} bitmap type.
     * @param resourceName drawable resource name
     */
    public static void registerDefaultLoadingBitmap(Context context, ImageType type, String resourceName) {
        
        // A null type or an empty or null name leaves the map unchanged.
        if (type == null || TextUtils.isEmpty(resourceName)) {
            return;
        }
        
        // The drawable is looked up by name in the context's own package, not by a compiled
        // resource id.
        int imageId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageId);
        // When decoding yields null, the type stays unregistered instead of mapping to null.
        if (bitmap != null) {
            sDefaultLoadingBitmap.put(type, bitmap);
        }
    }
}
