/*
 * Robolectric tests for the older chapter detail activity. The start helper opens it with a Goods
 * extra and waits until both the catalog pager and the recommend row are filled, because their
 * data comes from the backend asynchronously. Tests seed the default preferences (a saved shelf
 * entry or a pay id), or override the pay endpoint, before calling start, since the activity reads
 * them when it opens. Book fixtures and the catalog page helper come from ChapterActivityTest.
 */
package com.norbeto.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norbeto.novel.model.Goods;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.QRCodeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class ChapterActivityBetaOldTest extends AppTestBase {

    private ChapterActivityBeta_old activity;

    private void start(Goods goods) {
        // setup runs create, start and resume, so the activity has issued its requests when
        // waitFor begins.
        activity = Robolectric.buildActivity(ChapterActivityBeta_old.class,
                new Intent().putExtra("goods", goods)).setup().get();
        // Both conditions are needed: the pager adapter and the recommend rows arrive from
        // separate answers.
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null
                && recommend().getChildCount() > 0);
    }

    private RecyclerView recommend() {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    private int backgroundOf(int id) {
        // Robolectric records the resource id each drawable was made from, so tests can compare
        // backgrounds with R.drawable constants.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void paidBookShowsInfoAndBothButtonsAskToPay() {
        // Pay type "2" marks a charged book. No pay id is saved, so the book counts as not bought.
        start(ChapterActivityTest.book("1002", "灯火人间", "2", "2"));
        assertEquals("灯火人间", text(R.id.name));
        assertEquals("作者：作者1002", text(R.id.author));
        assertEquals(R.drawable.icon_charge, backgroundOf(R.id.tag));
        assertEquals(R.drawable.series_icon, backgroundOf(R.id.status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_vip_btn).getVisibility());
        activity.findViewById(R.id.start_read_btn).performClick();
        // The pay dialog appears only after an asynchronous step, hence the wait rather than a
        // direct assert.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof QRCodeDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        activity.findViewById(R.id.buy_vip_btn).performClick();
        // Only checks that some dialog is showing after the buy button is clicked.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void boughtBookHidesTheBuyButton() {
        // The saved pay id must match the order_code in the overridden answer for the activity to
        // treat the book as bought.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constant.PAYID, "ORD-1").commit();
        backend.override("/iptvservice/pay/getUserGoodsMap.ac", exchange -> BackendServer.send(exchange, 200,
                "{\"content\":{\"resultCode\":200,\"resultData\":[{\"order_code\":\"ORD-1\"}]}}"));
        start(ChapterActivityTest.book("1002", "灯火人间", "2", "2"));
        // The buy button is hidden only once the pay answer arrives, so this waits.
        waitFor(() -> activity.findViewById(R.id.buy_vip_btn).getVisibility() == View.GONE);
        activity.findViewById(R.id.start_read_btn).performClick();
        // A bought book goes straight to the reader, with no pay dialog.
        assertEquals(ContentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeBookReadsFromSavedIndexAndShowsCatalogOf12() {
        // The shelf entry stores index "4" as a string; the reader intent must carry it as the int
        // 4.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constant.COLLECTION, "[{\"bookid\":\"1001\",\"index\":\"4\",\"chapterids\":[],\"payType\":\"1\"}]").commit();
        start(ChapterActivityTest.book("1001", "城南旧事", "1", "1"));
        assertEquals(View.GONE, activity.findViewById(R.id.buy_vip_btn).getVisibility());
        assertEquals(R.drawable.finish_icon, backgroundOf(R.id.status));
        assertEquals(R.drawable.already_shoucang_bg, backgroundOf(R.id.collection_btn));
        activity.findViewById(R.id.start_read_btn).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, reader.getIntExtra(Constant.INDEX, -1));
        // Book 1001 has 30 chapter ids, and all of them are passed to the reader.
        assertEquals(30, ((java.util.List<?>) reader.getSerializableExtra(Constant.CHAPTERINFO)).size());

        // Focusing the catalog button is what swaps the info panel (ll) for the catalog pager.
        activity.findViewById(R.id.mulu_btn).requestFocus();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll).getVisibility());
        // 30 chapters in pages of 12 give 12, 12 and 6, so there are 3 pages and the last one
        // holds 6.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(12, ChapterActivityTest.page(activity, 0).getAdapter().getCount());
        assertEquals(6, ChapterActivityTest.page(activity, 2).getAdapter().getCount());
    }

    @Test
    public void collectTogglesTheShelf() {
        start(ChapterActivityTest.book("1001", "城南旧事", "1", "1"));
        // The first click adds the book to the shelf; the second click removes it.
        activity.findViewById(R.id.collection_btn).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString(Constant.COLLECTION, "").contains("\"1001\""));
        assertEquals(R.drawable.already_shoucang_bg, backgroundOf(R.id.collection_btn));
        activity.findViewById(R.id.collection_btn).performClick();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // Once its only entry is removed, the shelf serialises to an empty JSON array rather than
        // being deleted.
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(activity).getString(Constant.COLLECTION, ""));
        // Other screens learn of the shelf change through this broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constant.COLLECTION_ACTION.equals(i.getAction())));
    }

    @Test
    public void sameCategoryRowSwitchesTheBook() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constant.COLLECTION, "[{\"bookid\":\"1002\",\"index\":\"5\",\"chapterids\":[],\"payType\":\"2\"}]").commit();
        start(ChapterActivityTest.book("1002", "灯火人间", "2", "2"));
        // The same-category row holds 6 books for book 1002.
        assertEquals(6, recommend().getAdapter().getItemCount());
        activity.findViewById(R.id.mulu_btn).requestFocus();
        assertEquals(4, ChapterActivityTest.page(activity, 1).getAdapter().getCount());
        // Clicking the third recommend item switches the screen to another book in place, without
        // starting a new activity.
        recommend().getChildAt(2).findViewById(R.id.root_view).performClick();
        assertEquals("夜行列车", text(R.id.name));
        assertEquals(View.GONE, activity.findViewById(R.id.buy_vip_btn).getVisibility());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The catalog for the new book is loaded again, so the test waits for its 3 pages.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals(12, ChapterActivityTest.page(activity, 1).getAdapter().getCount());
        activity.findViewById(R.id.start_read_btn).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("1003", reader.getStringExtra(Constant.BOOKID));
        // The only saved shelf entry is for 1002, so book 1003 opens at chapter 0.
        assertEquals(0, reader.getIntExtra(Constant.INDEX, -1));
    }
}
