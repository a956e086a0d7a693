/*
 * Drives the free-beta home activity under Robolectric against the stub back end held in the
 * inherited backend field, and checks what each of its three tabs shows and what each click
 * starts. Most tests call start() first, which builds the activity and waits for the recommend
 * list and the first device access record. They then switch tabs through tab() and read the shared
 * book list from books(). Clicks are checked by taking the next started intent from the activity's
 * shadow, so each intent is consumed once. Shelf tests write the saved collection to shared
 * preferences before the activity is built.
 */
package com.norbeto.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbeto.novel.model.Goods;
import com.norbeto.novel.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.backend.BackendServer;

public class MainActivityFreeBetaTest extends AppTestBase {

    private MainActivityFreeBeta activity;

    private void start() {
        // setup() takes the activity from create through visible. The wait then covers both the
        // asynchronous recommend answer and the access record that
        // homeShowsRecommendAndSendsDeviceRecord reads.
        activity = Robolectric.buildActivity(MainActivityFreeBeta.class).setup().get();
        waitFor(() -> recommend().getChildCount() > 0 && !backend.accessRecords.isEmpty());
    }

    private RecyclerView recommend() {
        return (RecyclerView) activity.findViewById(R.id.recomment_recyclerview);
    }

    private RecyclerView books() {
        return (RecyclerView) activity.findViewById(R.id.novel_recyclerview);
    }

    /**
     * Sets the selection directly rather than pressing keys. The wait also needs the book list to
     * be visible, since tabs 1 and 2 both show their content in that list.
     */
    private void tab(int index) {
        GridView tabs = (GridView) activity.findViewById(R.id.top_gridview);
        tabs.requestFocus();
        tabs.setSelection(index);
        waitFor(() -> tabs.getSelectedItemPosition() == index && books().getVisibility() == View.VISIBLE);
    }

    private Goods openedBook() {
        // getNextStartedActivity removes the intent it returns, so two clicks in a row are checked
        // one by one, and a null here means no activity was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivityBeta_old.class.getName(), started.getComponent().getClassName());
        return (Goods) started.getSerializableExtra("goods");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsRecommendAndSendsDeviceRecord() {
        start();
        assertEquals(Arrays.asList("推荐", "书库", "我的"), texts(activity.findViewById(R.id.top_gridview)));
        assertEquals("城南旧事", text(R.id.name));
        assertTrue(text(R.id.author).startsWith("作者："));
        assertTrue(text(R.id.desc).contains("城南旧事"));
        // The tag's background is checked by the drawable resource it was created from.
        assertEquals(R.drawable.icon_free, shadowOf(activity.findViewById(R.id.tag).getBackground()).getCreatedFromResId());
        assertEquals("灯火人间", texts(recommend().getChildAt(0)).get(0));
        // The header opens the first recommended book, 1001, and the first row of the list opens
        // the second, 1002, so the header book is not the first row.
        activity.findViewById(R.id.recommend_layout_new_rl).performClick();
        assertEquals("1001", openedBook().getUrl());
        recommend().getChildAt(0).findViewById(R.id.root_view).performClick();
        assertEquals("1002", openedBook().getUrl());
        // The first stored access record must carry the source and appversion fields checked here.
        assertEquals("10001", backend.accessRecords.get(0).get("source"));
        assertEquals("1.0", backend.accessRecords.get(0).get("appversion"));
    }

    @Test
    public void stacksLoadTheNextPageAtTheEndAndRestartOnAnotherCategory() {
        start();
        tab(1);
        // The first category loads 14 books. After DPAD_DOWN moves to the second category the
        // count drops to 3, which shows that the list is replaced rather than appended to.
        waitFor(() -> books().getAdapter() != null && books().getAdapter().getItemCount() == 14);
        ListView categories = (ListView) activity.findViewById(R.id.left_listview);
        categories.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> books().getAdapter().getItemCount() == 3
                && ((TextView) books().getChildAt(0).findViewById(R.id.name)).getText().toString().equals("九天神域"));
        books().getChildAt(0).findViewById(R.id.root_view).performClick();
        assertEquals("1015", openedBook().getUrl());
    }

    private void saveShelf(String json) {
        // commit() writes synchronously, so the shelf is in place before the activity reads it;
        // call this before start().
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constant.COLLECTION, json).commit();
    }

    @Test
    public void myBooksOpenFreeAndOnlyPaidBooksThatAreBought() {
        // Book 1001 has payType 1 and reading index 3; book 1002 has payType 2 and index 5.
        saveShelf("[{\"bookid\":\"1001\",\"index\":\"3\",\"chapterids\":[\"1001001\"],\"name\":\"城南旧事\",\"payType\":\"1\"},"
                + "{\"bookid\":\"1002\",\"index\":\"5\",\"chapterids\":[\"1002001\"],\"name\":\"灯火人间\",\"payType\":\"2\"}]");
        start();
        tab(2);
        waitFor(() -> books().getChildCount() == 2);
        books().getChildAt(0).findViewById(R.id.root_view).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), reader.getComponent().getClassName());
        // The stored index string "3" arrives as an int extra; -1 would mean it was missing.
        assertEquals(3, reader.getIntExtra(Constant.INDEX, -1));

        books().getChildAt(1).findViewById(R.id.root_view).performClick();
        // Without a bought order the paid book only shows a toast, and no activity is queued.
        waitFor(() -> "请购买包月服务".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the goods map answers with an order, the same click opens the reader at the saved
        // index 5.
        backend.override("/iptvservice/pay/getUserGoodsMap.ac", exchange -> BackendServer.send(exchange, 200,
                "{\"content\":{\"resultCode\":200,\"resultData\":[{\"order_code\":\"ORD-1\"}]}}"));
        books().getChildAt(1).findViewById(R.id.root_view).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(5, shadowOf(activity).getNextStartedActivity().getIntExtra(Constant.INDEX, -1));
    }

    @Test
    public void menuKeyDeletesTheBookOfTheRow() {
        saveShelf("[{\"bookid\":\"1001\",\"index\":\"0\",\"chapterids\":[],\"name\":\"城南旧事\",\"payType\":\"1\"},"
                + "{\"bookid\":\"1002\",\"index\":\"0\",\"chapterids\":[],\"name\":\"灯火人间\",\"payType\":\"1\"},"
                + "{\"bookid\":\"1003\",\"index\":\"0\",\"chapterids\":[],\"name\":\"夜行列车\",\"payType\":\"1\"}]");
        start();
        tab(2);
        waitFor(() -> books().getChildCount() == 3);
        // Deletes row 2 (book 1003) and then row 0 (book 1001), leaving 1002 alone. left is taken
        // before each delete because the row count changes.
        for (int row : new int[] {2, 0}) {
            int left = books().getChildCount() - 1;
            books().getChildAt(row).findViewById(R.id.root_view).requestFocus();
            // The menu key on a focused row opens the confirm dialog, whose ok button deletes that
            // row's book.
            press(activity, KeyEvent.KEYCODE_MENU);
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            waitFor(() -> books().getChildCount() == left);
        }
        assertEquals("灯火人间", ((TextView) books().getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws InterruptedException {
        start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // 3100 ms passes the three-second window, so the second press only starts a new window.
        // The third press comes right after, falls inside it and finishes the activity.
        Thread.sleep(3100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyRecommendAnswerLeavesTheHomeWorking() {
        backend.override("/iptvservice/service/getPromotionNovelByEsIdAndPageNum.ac",
                exchange -> BackendServer.send(exchange, 200, "[]"));
        // Built directly because start() waits for recommend children, which an empty answer never
        // gives; here only the adapter is awaited.
        activity = Robolectric.buildActivity(MainActivityFreeBeta.class).setup().get();
        waitFor(() -> recommend().getAdapter() != null);
        tab(1);
        // The library tab still loads its 14 books after the empty recommend answer.
        waitFor(() -> books().getAdapter() != null && books().getAdapter().getItemCount() == 14);
    }

    @Test
    public void comingBackKeepsOneReceiverEach() {
        ActivityController<MainActivityFreeBeta> controller = Robolectric.buildActivity(MainActivityFreeBeta.class).setup();
        activity = controller.get();
        waitFor(() -> recommend().getChildCount() > 0);
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent shelf = new Intent(Constant.COLLECTION_ACTION);
        Intent update = new Intent(Constant.BROADCAST_MY);
        int receivers = app.getReceiversForIntent(shelf).size() + app.getReceiversForIntent(update).size();
        // The round trip through pause, stop, restart, start and resume must not add a second
        // receiver for either the shelf action or the update action.
        controller.pause().stop().restart().start().resume();
        assertEquals(receivers, app.getReceiversForIntent(shelf).size() + app.getReceiversForIntent(update).size());
    }
}
