/*
 * Drives the main home activity under Robolectric with the stub back end. It checks the four tabs,
 * the progress dialog, the clock and the UDP pay-URL sender, the shelf actions, and how the screen
 * behaves when the back end answers late, empty or with an error. One RecyclerView, grid, shows
 * the content of whichever tab is selected, so tests switch tabs with tab(), which presses D-pad
 * keys, and then read grid again. start() checks the manifest launcher and waits for the first
 * rows. startWithRemote() turns touch mode off and leaves all waiting to the test, so tests can
 * check states where grid never fills. saveShelf writes the shelf to shared preferences before the
 * activity is built.
 */
package com.norbeto.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amt.servercontrol.utils.UDPServer;
import com.norbeto.novel.model.Goods;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.CustomProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import stubs.backend.BackendServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    private MainActivity activity;
    /**
     * Set by both start methods; the same view is read again after every tab switch.
     */
    private RecyclerView grid;

    /** Starts the launcher activity of the manifest. */
    private void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // MATCH_ALL returns every launcher match, and the first must be MainActivity.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, PackageManager.MATCH_ALL).get(0).activityInfo.name);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getChildCount() > 0);
    }

    /**
     * Path of the recommend call, used to delay or replace its answer.
     */
    private static final String RECOMMEND = "/iptvservice/service/getPromotionNovelByEsIdAndPageNum.ac";

    /** Starts the home screen as a TV box runs it: driven by the remote control, not in touch mode. */
    private void startWithRemote() {
        // Touch mode is turned off before the activity is built, so focus and key handling work as
        // they do with a remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    /** Moves along the top strip to the tab, as the D-pad does. */
    private void tab(int index) {
        GridView tabs = (GridView) activity.findViewById(R.id.top_gridview);
        tabs.requestFocus();
        // Assumes the strip starts at position 0, so index presses of DPAD_RIGHT reach the wanted
        // tab.
        for (int i = 0; i < index; i++) {
            press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        waitFor(() -> tabs.getSelectedItemPosition() == index);
    }

    private void saveShelf(String... books) {
        StringBuilder json = new StringBuilder("[");
        for (String book : books) {
            // The separator is added only once something follows the opening bracket. For example,
            // saveShelf("1001", "1003") gives two books named "book 1001" and "book 1003", each
            // with chapters such as 1001001 and 1001002, index "1" and payType "1"; no arguments
            // give "[]".
            json.append(json.length() > 1 ? "," : "").append("{\"bookid\":\"").append(book)
                    .append("\",\"chapterids\":[\"").append(book).append("001\",\"").append(book)
                    .append("002\"],\"index\":\"1\",\"name\":\"book ").append(book).append("\",\"payType\":\"1\"}");
        }
        // commit() writes synchronously, so the shelf is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constant.COLLECTION, json.append("]").toString()).commit();
    }

    private Goods clickedBook(int row) {
        grid.getChildAt(row).findViewById(R.id.root_view).performClick();
        // Takes and removes the intent the click started, which must target ChapterActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), started.getComponent().getClassName());
        return (Goods) started.getSerializableExtra("goods");
    }

    @Test
    public void startShowsTabsClockAndProgress() throws Exception {
        // Built step by step and stopped before visible, so the progress dialog can be caught
        // while it shows.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .create().start().postCreate(null).resume();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
        activity = controller.visible().get();
        grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // The dialog must be dismissed once the first rows are in.
        waitFor(() -> grid.getChildCount() > 0 && !progress.isShowing());
        assertEquals(Arrays.asList("精选", "小说", "免费", "收藏"), texts(activity.findViewById(R.id.top_gridview)));
        // The clock shows two digits, a colon and two digits.
        assertTrue(((TextView) activity.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
        // Port 0 binds a free loopback port. Its number goes into the udpserver.port property
        // before the pay URL is sent, and receive blocks until the datagram arrives.
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("udpserver.port", String.valueOf(receiver.getLocalPort()));
            UDPServer.getInstance(activity).sendPayUrl("http://pay/1");
            DatagramPacket packet = new DatagramPacket(new byte[100], 100);
            receiver.receive(packet);
            // Only the received length of the buffer is decoded, as UTF-8.
            assertEquals("http://pay/1", new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
        }
    }

    @Test
    public void recommendShowsHeaderAndOpensClickedBook() {
        start();
        assertEquals("城南旧事", ((TextView) activity.findViewById(R.id.recommnt_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.recomment_desc)).getText().toString().contains("城南旧事"));
        // The recommend tab lays out the grid in 3 columns. The header book is not repeated there,
        // so row 0 is the second book, which opens 1002.
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("灯火人间", texts(grid.getChildAt(0)).get(0));
        assertFalse(texts(grid).contains("城南旧事"));
        assertEquals("1002", clickedBook(0).getUrl());
    }

    @Test
    public void lateRecommendAnswerStillFillsTheRecommendTab() {
        // The answer comes 1500 ms late, and the tab must still fill once it arrives.
        backend.delay(RECOMMEND, 1500);
        startWithRemote();
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals("灯火人间", texts(grid.getChildAt(0)).get(0));
        assertEquals("城南旧事", ((TextView) activity.findViewById(R.id.recommnt_name)).getText().toString());
    }

    @Test
    public void failedRecommendAnswerLeavesTheOtherTabsWorking() {
        // A 404 from recommend shows a toast that starts with the status code, and the novels tab
        // still loads its categories and books.
        backend.override(RECOMMEND, exchange -> BackendServer.send(exchange, 404, "{}"));
        startWithRemote();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("404"));
        tab(1);
        waitFor(() -> texts(grid).contains("城南旧事"));
        assertEquals(Arrays.asList("都市", "玄幻", "历史"), texts(activity.findViewById(R.id.left_listview)));
        assertEquals("1001", clickedBook(0).getUrl());
    }

    @Test
    public void onlyTheSelectedTabIsHighlighted() {
        startWithRemote();
        waitFor(() -> grid.getChildCount() > 0);
        tab(1);
        GridView tabs = (GridView) activity.findViewById(R.id.top_gridview);
        for (int i = 0; i < 4; i++) {
            // Only tab 1 has a background whose current drawable is non-null; the other three
            // return null.
            assertEquals(i == 1, tabs.getChildAt(i).getBackground().getCurrent() != null);
        }
    }

    @Test
    public void novelsTabShowsEveryBookOfTheSelectedCategory() {
        start();
        tab(1);
        ListView categories = (ListView) activity.findViewById(R.id.left_listview);
        assertEquals(Arrays.asList("都市", "玄幻", "历史"), texts(categories));
        categories.requestFocus();
        // DPAD_DOWN from the first category selects the second, whose three books replace the grid
        // in a 4-column layout.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> texts(grid).contains("九天神域"));
        assertEquals(Arrays.asList("九天神域", "剑起苍穹", "灵山问道"), names());
        assertEquals(4, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("1015", clickedBook(0).getUrl());
    }

    @Test
    public void freeTabShowsOnlyFreeBooks() {
        start();
        tab(2);
        // The free tab holds 7 books, each with paytype "1", read from the adapter rather than
        // from the attached rows.
        waitFor(() -> grid.getAdapter().getItemCount() == 7);
        for (int i = 0; i < 7; i++) {
            assertEquals("1", ((com.norbeto.novel.adapter.RecycleViewAdapter) grid.getAdapter()).getGoods(i).getPaytype());
        }
        assertEquals("城南旧事", names().get(0));
    }

    /**
     * Collects the name of each attached row only, so the result can be shorter than the adapter's
     * count.
     */
    private List<String> names() {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void shelfOpensSavedChapterAndDeletesThatBook() {
        saveShelf("1001", "1003");
        start();
        tab(3);
        waitFor(() -> names().equals(Arrays.asList("book 1001", "book 1003")));
        grid.getChildAt(0).findViewById(R.id.root_view).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), reader.getComponent().getClassName());
        // Here the book id and index arrive as string extras, with FROMCOLLECTION marking a start
        // from the shelf.
        assertEquals("1001", reader.getStringExtra(Constant.BOOKID));
        assertEquals("1", reader.getStringExtra(Constant.INDEX));
        assertTrue(reader.getBooleanExtra(Constant.FROMCOLLECTION, false));

        View second = grid.getChildAt(1).findViewById(R.id.root_view);
        second.requestFocus();
        press(activity, KeyEvent.KEYCODE_MENU);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps the book, so the menu key is pressed again to reopen
        // it for ok.
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(ask.isShowing());
        press(activity, KeyEvent.KEYCODE_MENU);
        ask.findViewById(R.id.ok).performClick();
        assertFalse(ask.isShowing());
        waitFor(() -> names().equals(Arrays.asList("book 1001")));
        // The deletion also reaches the stored shelf, which no longer contains 1003.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getString(Constant.COLLECTION, "").contains("1003"));
    }

    @Test
    public void shelfSideListSwitchesToApps() {
        saveShelf("1001");
        start();
        tab(3);
        waitFor(() -> names().equals(Arrays.asList("book 1001")));
        ListView side = (ListView) activity.findViewById(R.id.app_left_listview);
        assertEquals(Arrays.asList("我的书架", "热门应用"), texts(side));
        side.requestFocus();
        // DPAD_DOWN moves the side list to its second entry, which replaces the books with 3 app
        // rows.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> grid.getChildCount() == 3
                && grid.getChildAt(0).findViewById(R.id.app_root_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyCategoryAndRecommendAnswersLeaveAnEmptyHome() {
        backend.override("/iptvservice/service/queryActivityShopGoodsCategory.ac",
                exchange -> BackendServer.send(exchange, 200, "{\"content\":[]}"));
        backend.override(RECOMMEND, exchange -> BackendServer.send(exchange, 200, "[]"));
        startWithRemote();
        // Nothing becomes visible to wait for, so the test lets 800 ms pass before checking that
        // the header, categories and grid stay empty.
        settle(800);
        assertEquals("", ((TextView) activity.findViewById(R.id.recommnt_name)).getText().toString());
        tab(1);
        assertEquals(0, ((ListView) activity.findViewById(R.id.left_listview)).getCount());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void comingBackKeepsOneShelfReceiverAndLeavingStopsTheClock() {
        String clock = MainActivity.TimeThread.class.getName();
        // Counts the threads named after TimeThread before the activity exists, so only the ones
        // it adds are compared.
        long clocks = threads(clock);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        grid = (RecyclerView) controller.get().findViewById(R.id.recyclerview);
        waitFor(() -> grid.getChildCount() > 0);
        Intent shelf = new Intent(Constant.COLLECTION_ACTION);
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(shelf).size();
        controller.pause().stop().restart().start().resume();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(shelf).size());
        // After the restart there is exactly one clock thread more than before, so coming back
        // does not start a second one.
        assertEquals(clocks + 1, threads(clock));
        controller.pause().stop().destroy();
        // Destroying the activity must end its clock thread and bring the count back to where it
        // started.
        waitFor(() -> threads(clock) == clocks);
    }
}
