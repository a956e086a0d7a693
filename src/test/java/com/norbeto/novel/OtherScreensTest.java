package com.norbeto.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Display;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class OtherScreensTest extends AppTestBase {

    @Test
    public void testScreenShowsTabsAndFirstPageOfCategory57() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("精选", "小说", "免费", "收藏"), texts(activity.findViewById(R.id.top_gridview)));
        assertEquals("城南旧事", texts(grid).get(0));
    }

    @Test
    public void layoutTestSizesPanesFromTheDisplayAndShowsPlaceholder() {
        LayoutTestAvtivity activity = Robolectric.buildActivity(LayoutTestAvtivity.class).setup().get();
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        assertEquals(height * 7 / 54, activity.findViewById(R.id.top_layout).getLayoutParams().height);
        assertEquals(width * 35 / 96, activity.findViewById(R.id.recomment_layout_new_root_left).getLayoutParams().width);
        assertEquals(width * 61 / 96, activity.findViewById(R.id.recomment_recyclerview).getLayoutParams().width);
        assertEquals(width * 5 / 24, activity.findViewById(R.id.recommend_layout_new_rl).getLayoutParams().width);
        assertEquals(Arrays.asList("精选", "小说", "免费", "收藏"), texts(activity.findViewById(R.id.top_gridview)));
        ImageView image = (ImageView) activity.findViewById(R.id.recomment_icon);
        settle(1000);
        assertTrue(image.getDrawable() != null);
        assertEquals(R.drawable.default_load, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
