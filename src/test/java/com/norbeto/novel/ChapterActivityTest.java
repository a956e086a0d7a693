/*
 * Robolectric tests for the chapter detail activity: the status line, the tabs, the catalog pages
 * and payment. book builds the Goods fixtures that the other test classes also use. start waits
 * for the tab grid and the catalog pager, selectTab moves the tab selection, and page returns the
 * chapter grid of a catalog page. Pay tests override the getUserGoodsMap endpoint and catch the
 * pay URL that UDPServer sends to a local UDP socket. The controller is kept so tests can recreate
 * or destroy the activity.
 */
package com.norbeto.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amt.servercontrol.utils.UDPServer;
import com.norbeto.novel.model.Goods;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.QRCodeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.backend.BackendServer;

public class ChapterActivityTest extends AppTestBase {

    private ActivityController<ChapterActivity> controller;
    private ChapterActivity activity;

    /**
     * The id goes into url, and the author and description are built from it, so tests can predict
     * texts such as the author line. Pay type "1" shows the free icon and "2" the charge icon;
     * progress "1" gives the finished status.
     */
    static Goods book(String id, String name, String paytype, String progress) {
        Goods goods = new Goods();
        goods.url = id;
        goods.name = name;
        goods.author = "作者" + id;
        goods.desc = "简介" + id;
        goods.cover = "http://covers.reader-store.example/cover/" + id + ".png";
        goods.paytype = paytype;
        goods.progress = progress;
        goods.ic_id = "57";
        return goods;
    }

    private void start(Goods goods) {
        controller = Robolectric.buildActivity(ChapterActivity.class, new Intent().putExtra("goods", goods)).setup();
        activity = controller.get();
        // The tab grid and the catalog pager get their adapters at different times, so the wait
        // covers both.
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null
                && ((GridView) activity.findViewById(R.id.griview)).getAdapter() != null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The chapter grid of a catalog page, once the pager has made it. */
    static GridView page(android.app.Activity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Selecting the page first makes the pager create its fragment. The wait then covers the
        // fragment's view being inflated.
        pager.setCurrentItem(index);
        android.support.v4.app.Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(index);
        waitFor(() -> fragment.getView() != null);
        return (GridView) fragment.getView().findViewById(R.id.catalog_gridview);
    }

    private void selectTab(int position) {
        GridView tabs = (GridView) activity.findViewById(R.id.griview);
        // Focus comes before the selection so that the selection change acts as a focused tab
        // change.
        tabs.requestFocus();
        tabs.setSelection(position);
        waitFor(() -> tabs.getSelectedItemPosition() == position);
        // Lets the activity react to the new tab (swapping panels) before the test asserts.
        settle(100);
    }

    @Test
    public void detailShowsBookStatusAndTabs() {
        start(book("1002", "灯火人间", "2", "2"));
        assertEquals("灯火人间", text(R.id.name));
        assertEquals("作者1002", text(R.id.author));
        assertEquals("　　简介1002", text(R.id.desc));
        assertEquals(R.drawable.icon_charge, shadowOf(activity.findViewById(R.id.tag).getBackground()).getCreatedFromResId());
        assertEquals("更新至第二卷第6章", text(R.id.status));
        // The clock shows the current time as two-digit hours and minutes.
        assertTrue(text(R.id.time).matches("\\d\\d:\\d\\d"));
        assertEquals("开通会员", texts(activity.findViewById(R.id.griview)).get(1));
        selectTab(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager).getVisibility());
        // Tab 2 shows the catalog pager and hides the description; tab 0 brings the description
        // back.
        assertEquals(View.GONE, activity.findViewById(R.id.desc_layout).getVisibility());
        selectTab(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.desc_layout).getVisibility());
    }

    @Test
    public void finishedFreeBookSaysFinished() {
        start(book("1001", "城南旧事", "1", "1"));
        assertEquals("已完结", text(R.id.status));
        assertEquals(R.drawable.icon_free, shadowOf(activity.findViewById(R.id.tag).getBackground()).getCreatedFromResId());
    }

    @Test
    public void catalogPagesOf14OpenTheClickedChapter() {
        start(book("1001", "城南旧事", "1", "1"));
        selectTab(2);
        // 30 chapters in pages of 14 give 14, 14 and 2, so there are 3 pages.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        GridView first = page(activity, 0);
        assertEquals(14, first.getAdapter().getCount());
        first.performItemClick(null, 3, 3);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), reader.getComponent().getClassName());
        // Position 3 on page 0 maps straight to chapter index 3.
        assertEquals(3, reader.getIntExtra(Constant.INDEX, -1));
        assertEquals(30, ((List<?>) reader.getSerializableExtra(Constant.CHAPTERINFO)).size());
        assertEquals(2, page(activity, 2).getAdapter().getCount());
    }

    /**
     * Only poll requests, which carry prePayId, are counted. The first one gets a 500 and every
     * later one gets the given answer, so polling must survive a failed poll.
     */
    private QRCodeDialog openPayCode(AtomicInteger polls, String answer) throws Exception {
        backend.override("/iptvservice/pay/getUserGoodsMap.ac", exchange -> {
            if (exchange.getRequestURI().getQuery().contains("prePayId") && polls.incrementAndGet() == 1) {
                BackendServer.send(exchange, 500, "{}"); // the first poll fails, and polling goes on
                return;
            }
            BackendServer.send(exchange, 200, answer);
        });
        // The UDP connection must exist before the click, because opening the pay code sends its
        // URL over UDP.
        UDPServer.getInstance(activity).createConnect();
        selectTab(2);
        // On a charged book that is not ordered, a chapter click opens the pay code dialog instead
        // of the reader.
        page(activity, 0).performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
        QRCodeDialog dialog = (QRCodeDialog) ShadowDialog.getLatestDialog();
        assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image)).getDrawable()).getBitmap());
        // No activity was started: the reader stays closed until payment.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return dialog;
    }

    @Test
    public void paidBookNotOrderedShowsPayCodeThatPollsUntilCancel() throws Exception {
        start(book("1002", "灯火人间", "2", "2"));
        AtomicInteger polls = new AtomicInteger();
        // Port 0 takes a free loopback port, and the system property passes it on before
        // openPayCode calls createConnect.
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("udpserver.port", String.valueOf(receiver.getLocalPort()));
            Dialog dialog = openPayCode(polls, "{\"content\":{\"resultCode\":100,\"resultData\":[]}}");
            DatagramPacket packet = new DatagramPacket(new byte[300], 300);
            receiver.receive(packet);
            // The datagram holds the pay URL shown as the QR code.
            assertTrue(new String(packet.getData(), 0, packet.getLength(), "UTF-8").startsWith("http://pay."));
            // Three polls prove that polling went on after the first poll failed.
            waitFor(() -> polls.get() >= 3);
            dialog.findViewById(R.id.cancel).performClick();
            assertFalse(dialog.isShowing());
            // The first settle lets a poll already in flight finish. A count that stays the same
            // over the next 2.5 s shows polling stopped on cancel.
            settle(300);
            int after = polls.get();
            settle(2500);
            assertEquals(after, polls.get());
        }
    }

    @Test
    public void paidAnswerClosesPayCodeAndUpdatesTheScreen() throws Exception {
        start(book("1002", "灯火人间", "2", "2"));
        // A 200 result with an order code counts as paid: the dialog closes, the second tab
        // changes its text and the code is saved as the pay id.
        Dialog dialog = openPayCode(new AtomicInteger(),
                "{\"content\":{\"resultCode\":200,\"resultData\":[{\"order_code\":\"ORD-7\"}]}}");
        waitFor(() -> !dialog.isShowing() && "已开通会员".equals(texts(activity.findViewById(R.id.griview)).get(1)));
        assertEquals("ORD-7", PreferenceManager.getDefaultSharedPreferences(activity).getString(Constant.PAYID, ""));
        // Index 15 is a charged chapter that opens once paid.
        assertReaderOpensAt(15);
    }

    private void assertReaderOpensAt(int index) {
        // Page 1 starts at index 14 in pages of 14, so index 15 is position 1.
        page(activity, 1).performItemClick(null, index - 14, index - 14);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(index, reader.getIntExtra(Constant.INDEX, -1));
    }

    @Test
    public void accountPaidAtStartOpensPaidChapters() {
        // The pay answer is held back 800 ms. Result code 200 with empty resultData is enough for
        // the screen to treat the account as paid.
        backend.delay("/iptvservice/pay/getUserGoodsMap.ac", 800);
        backend.override("/iptvservice/pay/getUserGoodsMap.ac", exchange ->
                BackendServer.send(exchange, 200, "{\"content\":{\"resultCode\":200,\"resultData\":[]}}"));
        start(book("1002", "灯火人间", "2", "2"));
        assertEquals("已开通会员", texts(activity.findViewById(R.id.griview)).get(1));
        selectTab(2);
        // Index 14 is position 0 on page 1, the first chapter after the first page.
        assertReaderOpensAt(14);
    }

    @Test
    public void pageRebuiltByTheSystemStillAsksToPay() {
        start(book("1002", "灯火人间", "2", "2"));
        selectTab(2);
        page(activity, 0);
        // recreate rebuilds the activity as the system would, restoring fragments from saved
        // state.
        activity = controller.recreate().get();
        waitFor(() -> ((GridView) activity.findViewById(R.id.griview)).getAdapter() != null);
        // The rebuilt activity needs its own UDP connection before the pay code can open.
        UDPServer.getInstance(activity).createConnect();
        selectTab(2);
        // FragmentPagerAdapter tags its fragments with the pager id and position, so this finds
        // the restored page 0 rather than a new one.
        android.support.v4.app.Fragment shown = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        waitFor(() -> shown.getView() != null);
        ((GridView) shown.getView().findViewById(R.id.catalog_gridview)).performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
    }

    @Test
    public void leavingTheDetailStopsItsClock() {
        // threads counts live threads of this class or running its code, so other threads do not
        // affect the test.
        String clock = ChapterActivity.TimeThread.class.getName();
        long clocks = threads(clock);
        start(book("1001", "城南旧事", "1", "1"));
        assertEquals(clocks + 1, threads(clock));
        controller.pause().stop().destroy();
        // The clock thread ends after destroy, but not at once, hence the wait back to the
        // starting count.
        waitFor(() -> threads(clock) == clocks);
    }
}
