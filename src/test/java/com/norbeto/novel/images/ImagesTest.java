/*
 * Exercises remote image loading in three cases. First, RemoteImageView shows the default for its
 * image type at once and then swaps in the fetched cover. Second, a view removed before the answer
 * arrives keeps its placeholder. Third, CustomImageSizeUrlLoader asks a CustomImageSizeModel for a
 * URL built from the target's size. Each case waits on the main looper while the fetch runs on
 * other threads.
 */
package com.norbeto.novel.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norbeto.novel.AppTestBase;
import com.norbeto.novel.R;
import com.norbeto.novel.callback.CustomImageSizeModel;
import com.norbeto.novel.utils.CustomImageSizeUrlLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest extends AppTestBase {

    private static final String COVER = "http://covers.reader-store.example/cover/1001.png";

    /**
     * Gives the view a fixed 80 by 80 size inside a FrameLayout set as the window content. The
     * detach test later removes the view from this parent.
     */
    private RemoteImageView attachedView(Activity activity) {
        RemoteImageView view = new RemoteImageView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(80, 80));
        activity.setContentView(root);
        return view;
    }

    /**
     * Returns null for any drawable that is not a BitmapDrawable. A comparison with the default
     * bitmap then fails quietly instead of throwing.
     */
    private static Bitmap bitmapOf(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void remoteImageShowsTypeDefaultThenFetchedImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteImageView view = attachedView(activity);
        Bitmap icon = DefaultLoadingBitmap.getDefaultLoadingBitmap(ImageType.ICON);
        view.setImageUrl(COVER, ImageType.ICON, true);
        // Right after setImageUrl, before any answer, the view must hold the very default bitmap
        // for ICON. assertSame checks identity, not equal pixels.
        assertSame(icon, bitmapOf(view.getDrawable()));
        // Holds once the view's drawable is no longer the default bitmap, meaning the fetched
        // image has replaced it.
        waitFor(() -> view.getDrawable() != null && bitmapOf(view.getDrawable()) != icon);
    }

    @Test
    public void defaultImageServesTypesWithoutBitmapAndDetachCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteImageView view = attachedView(activity);
        view.setDefaultImage(R.drawable.default_load);
        view.setImageUrl(COVER, ImageType.ACTIVITY_ITEM, true);
        Drawable placeholder = view.getDrawable();
        // The placeholder must be created from the resource given to setDefaultImage.
        assertEquals(R.drawable.default_load, org.robolectric.Shadows.shadowOf(placeholder).getCreatedFromResId());
        ((FrameLayout) view.getParent()).removeView(view);
        // A second of looper runs after the removal gives the fetch time to finish. The drawable
        // staying the same object shows the detached view was not updated.
        settle(1000);
        assertSame(placeholder, view.getDrawable());
    }

    @Test
    public void customSizeLoaderAsksTheModelForTheTargetSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> asked = new ArrayList<>();
        // The model records each size it is asked for and returns a URL carrying that size. For
        // example, a 120 by 160 target gives COVER followed by "?w=120&h=160".
        CustomImageSizeModel model = (width, height) -> {
            asked.add(width + "x" + height);
            return COVER + "?w=" + width + "&h=" + height;
        };
        Bitmap[] loaded = new Bitmap[1];
        Glide.with(activity).using(new CustomImageSizeUrlLoader(activity)).load(model).asBitmap()
                .into(new SimpleTarget<Bitmap>(120, 160) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        loaded[0] = resource;
                    }
                });
        waitFor(() -> loaded[0] != null);
        // The first request must use the SimpleTarget's fixed 120 by 160 size.
        assertEquals("120x160", asked.get(0));
        assertNotSame(null, loaded[0]);
        assertTrue(loaded[0].getWidth() > 0);
    }
}
