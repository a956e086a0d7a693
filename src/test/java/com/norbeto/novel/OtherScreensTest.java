/*
 * Builds two more activities under Robolectric with the stub back end. The first test checks the
 * tab strip and the first page of a category grid. The second checks pane sizes taken as fractions
 * of the display, and an image that Glide loads from a PNG generated by the back end.
 */
package com.norbeto.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.view.Display;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import stubs.backend.BackendServer;

public class OtherScreensTest extends AppTestBase {

    @Test
    public void testScreenShowsTabsAndFirstPageOfCategory57() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // The first page holds 12 books.
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("精选", "小说", "免费", "收藏"), texts(activity.findViewById(R.id.top_gridview)));
        assertEquals("城南旧事", texts(grid).get(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void layoutTestSizesPanesFromTheDisplayAndShowsRoundedImage() {
        // Serves a generated 60 by 80 PNG at the path the screen loads its image from.
        backend.override("/2015/03/06/7/5/d/c/75dc9121ed9b443b8e830b8e2ba95e0b.jpg",
                exchange -> BackendServer.sendBytes(exchange, "image/png", BackendServer.png(7, 60, 80)));
        LayoutTestAvtivity activity = Robolectric.buildActivity(LayoutTestAvtivity.class).setup().get();
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Each size is a fraction of the display. On a 1920 by 1080 display the top bar is
        // 1080*7/54 = 140 high, the left pane 1920*35/96 = 700 wide and the header block 1920*5/24
        // = 400 wide.
        assertEquals(height * 7 / 54, activity.findViewById(R.id.top_layout).getLayoutParams().height);
        assertEquals(width * 35 / 96, activity.findViewById(R.id.recomment_layout_new_root_left).getLayoutParams().width);
        // The list takes the width it is given, and the pixel that the rounding leaves over.
        assertEquals(width * 61 / 96, activity.findViewById(R.id.recomment_recyclerview).getWidth(), 1.0);
        assertEquals(width * 5 / 24, activity.findViewById(R.id.recommend_layout_new_rl).getLayoutParams().width);
        assertEquals(Arrays.asList("精选", "小说", "免费", "收藏"), texts(activity.findViewById(R.id.top_gridview)));
        ImageView image = (ImageView) activity.findViewById(R.id.recomment_icon);
        // The placeholder is shown until the image arrives.
        assertEquals(R.drawable.default_load, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Glide fades the image in over the placeholder.
        waitFor(() -> image.getDrawable() instanceof TransitionDrawable);
        Bitmap bitmap = ((GlideBitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1)).getBitmap();
        // The corner pixel is fully transparent and the centre is opaque, so the loaded image is
        // drawn with rounded corners.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(255, Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
    }
}
