/*
 * Tests the app's small dialogs and list adapters on a plain activity. It covers the delete-cache
 * dialog's callbacks, the static progress dialog, and how many buttons ChapterAdapterBeta offers
 * by pay type and purchase. It also covers row and cell reporting in ChapterRecycleAdapter, the
 * menu key listener of three book adapters, and the shelf adapter's switch of layouts. Lists are
 * laid out in the activity, and waitFor runs the main looper until their children exist before any
 * view is read.
 */
package com.norbeto.novel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norbeto.novel.AppTestBase;
import com.norbeto.novel.R;
import com.norbeto.novel.adapter.ChapterAdapterBeta;
import com.norbeto.novel.adapter.ChapterRecycleAdapter;
import com.norbeto.novel.adapter.ChapterRecycleViewAdapter;
import com.norbeto.novel.adapter.NovelRecycleViewAdapter;
import com.norbeto.novel.adapter.RecycleViewAdapter;
import com.norbeto.novel.callback.CollectionSelectCallBack;
import com.norbeto.novel.model.Goods;
import com.norbeto.novel.model.QueryModel;
import com.norbeto.novel.model.Volume;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogsAndAdaptersTest extends AppTestBase {

    /**
     * JUnit builds a new test instance for each method, so every test gets a fresh activity whose
     * content view it may replace.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void deleteCacheDialogAsksAndReports() {
        List<String> said = new ArrayList<>();
        DeleteCacheDialog dialog = new DeleteCacheDialog(activity);
        dialog.setOnCollectionSelectCallBack(new CollectionSelectCallBack() {
            @Override
            public void cancel() {
                said.add("cancel");
            }

            @Override
            public void sure() {
                said.add("sure");
            }
        });
        dialog.show();
        assertEquals("确定清除缓存吗？", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        // OK is clicked before Cancel, so the recorded order "sure" then "cancel" shows each
        // button calls its own callback method. After the clicks the dialog must no longer be
        // showing.
        dialog.findViewById(R.id.ok).performClick();
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(Arrays.asList("sure", "cancel"), said);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressShowsOneDialogAndHidesIt() {
        // showPro and hidePro are static and take no dialog, so hidePro must close whatever the
        // last show call opened. The test reads that dialog from ShadowDialog.
        CustomProgressDialog.showPro(activity, "加载中", false);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("加载中", ((TextView) shown.findViewById(R.id.tipTextView)).getText().toString());
        CustomProgressDialog.hidePro();
        assertFalse(shown.isShowing());
        CustomProgressDialog.showProNoText(activity, true);
        // With showProNoText, the tip text view must not be shown.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView).isShown());
        CustomProgressDialog.hidePro();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds the pay status through Gson, as an answer would arrive. Result code 200 makes isPaid
     * true; 100 makes it false.
     */
    private static QueryModel paid(boolean paid) {
        return new Gson().fromJson("{\"content\":{\"resultCode\":" + (paid ? 200 : 100) + "}}", QueryModel.class);
    }

    @Test
    public void chapterButtonsCountByPayTypeAndPurchase() {
        // Expected counts are as follows. Pay type "1" gives 3 buttons when unpaid. Pay type "2"
        // gives 4, both when unpaid and when the status is null. After setData with a paid status,
        // pay type "2" gives 3.
        assertEquals(3, new ChapterAdapterBeta(paid(false), "1").getCount());
        assertEquals(4, new ChapterAdapterBeta(paid(false), "2").getCount());
        assertEquals(4, new ChapterAdapterBeta(null, "2").getCount());
        ChapterAdapterBeta adapter = new ChapterAdapterBeta(paid(false), "2");
        adapter.setData(paid(true), "2");
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void chapterRowsReportRowAndCell() {
        // Builds two rows of three chapters. Row r, cell c gets number r*3+c+1, so row 1, cell 1
        // is titled 第5章.
        Volume volume = new Volume();
        List<List<Volume.Chapter>> rows = new ArrayList<>();
        for (int r = 0; r < 2; r++) {
            List<Volume.Chapter> row = new ArrayList<>();
            for (int c = 0; c < 3; c++) {
                // Chapter is an inner class of Volume, so it is created through a Volume instance.
                Volume.Chapter chapter = volume.new Chapter();
                chapter.title = "第" + (r * 3 + c + 1) + "章";
                row.add(chapter);
            }
            rows.add(row);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ChapterRecycleAdapter adapter = new ChapterRecycleAdapter(activity, rows);
        List<String> clicks = new ArrayList<>();
        adapter.setOnItemClickListener((row, cell, view) -> clicks.add(row + ":" + cell));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Scrolls to row 1 and waits until the first laid-out child is adapter position 1. After
        // that, getChildAt(0) is the second row.
        list.scrollToPosition(1);
        waitFor(() -> list.getChildCount() > 0 && list.getChildAdapterPosition(list.getChildAt(0)) == 1);
        GridView second = (GridView) list.getChildAt(0).findViewById(R.id.catalog_gridview);
        assertEquals("第5章", texts(second).get(1));
        // A click on the grid's second cell must reach the listener once, as row 1, cell 1.
        second.performItemClick(second.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList("1:1"), clicks);
    }

    @Test
    public void menuPressReachesTheRowKeyListenerOnceInEveryBookGrid() {
        // Two books, so each list lays out two children and the focused one is position 1.
        List<Goods> books = Arrays.asList(new Gson().fromJson(
                "[{\"name\":\"城南旧事\",\"paytype\":\"1\"},{\"name\":\"灯火人间\",\"paytype\":\"1\"}]", Goods[].class));
        RecycleViewAdapter home = new RecycleViewAdapter(activity, Constant.NORMAL, books);
        home.setOffset(0);
        NovelRecycleViewAdapter shelf = new NovelRecycleViewAdapter(activity, Constant.NORMAL, books);
        ChapterRecycleViewAdapter recommend = new ChapterRecycleViewAdapter(activity, Constant.NORMAL, books);
        List<Integer> presses = new ArrayList<>();
        home.setOnKeyListener((view, position) -> presses.add(position));
        shelf.setOnKeyListener((view, position) -> presses.add(position));
        recommend.setOnKeyListener((view, position) -> presses.add(position));
        // Each list in turn becomes the activity's content view, so only the current list receives
        // the key press. The focused root_view of its second row is expected to report position 1.
        for (RecyclerView.Adapter<?> adapter : Arrays.<RecyclerView.Adapter<?>>asList(home, shelf, recommend)) {
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(adapter);
            activity.setContentView(list);
            waitFor(() -> list.getChildCount() == 2);
            list.getChildAt(1).findViewById(R.id.root_view).requestFocus();
            press(activity, KeyEvent.KEYCODE_MENU);
        }
        // One entry per adapter shows that each of the three delivers the menu press once, with
        // the focused row's position.
        assertEquals(Arrays.asList(1, 1, 1), presses);
    }

    @Test
    public void shelfBadgeComesBackWithTheBookLayout() {
        NovelRecycleViewAdapter shelf = new NovelRecycleViewAdapter(activity, Constant.NORMAL, Arrays.asList(
                new Gson().fromJson("[{\"name\":\"城南旧事\",\"paytype\":\"1\"}]", Goods[].class)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(shelf);
        activity.setContentView(list);
        waitFor(() -> list.getChildCount() == 1);
        // For one book, SPECIAL gives three children and NORMAL brings the list back to one. The
        // badge must be visible again after the switch back.
        shelf.setType(Constant.SPECIAL);
        shelf.notifyDataSetChanged();
        waitFor(() -> list.getChildCount() == 3);
        shelf.setType(Constant.NORMAL);
        shelf.notifyDataSetChanged();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tag).getVisibility());
    }
}
