package com.norbeto.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class MainActivityTest extends AppTestBase {

    private MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, PackageManager.MATCH_ALL);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void startShowsTabsAndRecommendedBooks() {
        final MainActivity activity = start();
        GridView tabs = (GridView) activity.findViewById(R.id.top_gridview);
        assertEquals(4, tabs.getAdapter().getCount());
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals("城南旧事", ((TextView) activity.findViewById(R.id.recommnt_name)).getText().toString());
        System.out.println(texts(activity.getWindow().getDecorView()));
        assertTrue(texts(grid).contains("灯火人间"));
    }
}
