/*
 * Robolectric tests for the reading activity. readerIntent builds the launch intent with generated
 * chapter ids, open waits until the title shows the wanted chapter, and menu presses MENU and
 * clicks a button in the popup. The tests cover paging at the first and last chapter, text
 * settings that are saved in preferences, the font size limits, and the back dialog that writes
 * the shelf JSON read by shelf.
 */
package com.norbeto.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbeto.novel.model.CollectionItem;
import com.norbeto.novel.utils.CollectionDialog;
import com.norbeto.novel.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContentActivityTest extends AppTestBase {

    private ContentActivity activity;

    /**
     * Chapter ids are the book id times 1000 plus 1..chapters, so book 1001 with 30 chapters gets
     * 1001001 to 1001030. The index is zero-based: index 4 opens the fifth chapter.
     */
    static Intent readerIntent(String book, int index, int chapters) {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 1; i <= chapters; i++) {
            ids.add(String.valueOf(Integer.parseInt(book) * 1000 + i));
        }
        return new Intent().putExtra(Constant.BOOKID, book).putExtra(Constant.CHAPTERINFO, ids)
                .putExtra(Constant.INDEX, index).putExtra(Constant.BOOKNAME, "城南旧事")
                .putExtra(Constant.BOOKICON, "http://covers.reader-store.example/cover/" + book + ".png")
                .putExtra(Constant.PAYTYPE, "1").putExtra(Constant.PROGRESS, "1");
    }

    private void open(Intent intent, String title) {
        activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        // The title is set only once the chapter text arrives from the backend.
        waitFor(() -> title(title));
    }

    private boolean title(String title) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString().equals(title);
    }

    private TextView content() {
        return (TextView) activity.findViewById(R.id.content_tv);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void menu(int button) {
        press(activity, KeyEvent.KEYCODE_MENU);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(button).performClick();
        // Lets the click's effects run on the main looper before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void readsAndPagesAtTheEdges() {
        open(readerIntent("1001", 0, 30), "城南旧事 第1章");
        // The text is long enough to overflow the screen, which the scroll steps below rely on.
        assertTrue(content().getText().length() > 500);
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        // UP at the top of the first chapter has no earlier chapter to go to, so it only shows a
        // toast.
        assertEquals("当前已是第一页!", ShadowToast.getTextOfLatestToast());

        ScrollView scroll = (ScrollView) activity.findViewById(R.id.scrollview);
        // The content must be taller than the scroll view, or scrolling to the bottom would be a
        // no-op.
        assertTrue(scroll.getChildAt(0).getHeight() > scroll.getHeight());
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        // DOWN at the bottom loads the next chapter and resets the scroll to the top.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> title("城南旧事 第2章"));
        assertEquals(0, scroll.getScrollY());
        // UP at the top of chapter 2 goes back to chapter 1.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        waitFor(() -> title("城南旧事 第1章"));
    }

    @Test
    public void lastChapterSaysSo() {
        // Index 29 of 30 chapters is the last one.
        open(readerIntent("1001", 29, 30), "城南旧事 第30章");
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.scrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Gives any load time to happen, so the unchanged title proves that no chapter was loaded.
        settle(300);
        assertEquals("当前已是最后一页!", ShadowToast.getTextOfLatestToast());
        assertTrue(title("城南旧事 第30章"));
    }

    @Test
    public void menuSettingsApplyAndAreKept() {
        open(readerIntent("1001", 0, 30), "城南旧事 第1章");
        menu(R.id.size_up);
        assertEquals(16f, content().getTextSize(), 0.01);
        menu(R.id.linespacingextra3);
        menu(R.id.bg_setting4);
        assertEquals(R.drawable.content_bg_new_black,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.root_view)).getDrawable()).getCreatedFromResId());
        assertEquals(0xFFFFFFFF, content().getCurrentTextColor());
        // The size is saved as a float string, so 16 is stored as "16.0".
        assertEquals("16.0", prefs().getString(Constant.CONTENT_SIZE, ""));

        // Reopening shows that size, spacing and colour are read back from preferences.
        open(readerIntent("1001", 0, 30), "城南旧事 第1章");
        assertEquals(16f, content().getTextSize(), 0.01);
        // Line spacing option 3 maps to the mid dimension.
        assertEquals(activity.getResources().getDimension(R.dimen.mid), content().getLineSpacingExtra(), 0.01);
        assertEquals(0xFFFFFFFF, content().getCurrentTextColor());
    }

    @Test
    public void fontSizeStaysWithin10And40() {
        // 40 is the upper limit: size up at 40 shows a toast and leaves the size at 40. Size down
        // at 10 does the same at the lower limit.
        prefs().edit().putString(Constant.CONTENT_SIZE, "40").commit();
        open(readerIntent("1001", 0, 30), "城南旧事 第1章");
        menu(R.id.size_up);
        assertEquals("已放到最大字体!", ShadowToast.getTextOfLatestToast());
        assertEquals(40f, content().getTextSize(), 0.01);
        prefs().edit().putString(Constant.CONTENT_SIZE, "10").commit();
        open(readerIntent("1001", 0, 30), "城南旧事 第1章");
        menu(R.id.size_down);
        assertEquals("已放到最小字体!", ShadowToast.getTextOfLatestToast());
        assertEquals(10f, content().getTextSize(), 0.01);
    }

    private List<CollectionItem> shelf() {
        String json = prefs().getString(Constant.COLLECTION, "");
        // No saved shelf gives an empty list rather than a parse error.
        return json.isEmpty() ? new ArrayList<>() : Arrays.asList(new com.google.gson.Gson().fromJson(json, CollectionItem[].class));
    }

    @Test
    public void backAsksAndSureSavesTheBook() throws Exception {
        open(readerIntent("1001", 4, 30), "城南旧事 第5章");
        // Back on a book not yet on the shelf asks with a CollectionDialog.
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CollectionDialog);
        ask.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        List<CollectionItem> shelf = shelf();
        assertEquals(1, shelf.size());
        assertEquals("1001", shelf.get(0).getBookid());
        // The index is saved as a string and keeps the zero-based value 4.
        assertEquals("4", shelf.get(0).getIndex());
        assertEquals(30, shelf.get(0).getChapterids().size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constant.COLLECTION_ACTION.equals(i.getAction())));
        // Analytics records are written asynchronously, so this waits for one with the expected
        // fields.
        waitFor(() -> records(activity).stream().anyMatch(r -> r.startsWith("52&") && r.contains("&107&&202&")));
    }

    @Test
    public void backCancelLeavesWithoutSaving() {
        open(readerIntent("1001", 4, 30), "城南旧事 第5章");
        activity.onBackPressed();
        // Cancel still finishes the activity but leaves the shelf empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shelf().isEmpty());
    }

    @Test
    public void savedBookKeepsIndexSilentlyAndResumesThere() {
        // A saved entry at index 2 means the book is already on the shelf.
        prefs().edit().putString(Constant.COLLECTION,
                "[{\"bookid\":\"1001\",\"index\":\"2\",\"chapterids\":[],\"name\":\"城南旧事\",\"payType\":\"1\"}]").commit();
        open(readerIntent("1001", 6, 30), "城南旧事 第7章");
        activity.onBackPressed();
        // For a shelved book, back saves the new index without asking.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("6", shelf().get(0).getIndex());
        // With FROMCOLLECTION set, the reader ignores index 0 and resumes at the saved index 6,
        // the seventh chapter.
        open(readerIntent("1001", 0, 30).putExtra(Constant.FROMCOLLECTION, true), "城南旧事 第7章");
        assertFalse(activity.isFinishing());
    }
}
