/*
 * Checks GHCAclickAgent's record file and uploads. Session and event calls write AES-encrypted
 * records, one Base64 line each, to the file named by fileName. A file left from earlier is
 * uploaded to the back end and deleted, or kept when the back end refuses it. The file also
 * round-trips Aes.encrypt and checks that new sessions after the upload interval leave no extra
 * writer threads. Records are read back through AppTestBase.records.
 */
package com.solnezo.tvbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.norbeto.novel.AppTestBase;
import com.norbeto.novel.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

public class GHCAclickAgentTest extends AppTestBase {

    /**
     * A leftover file name in the same form fileName is asserted to have: 32 hex digits, then
     * digits, then ".txt".
     */
    private static final String EARLIER = "0123456789abcdef0123456789abcdef1700000000.txt";

    private Activity activity() {
        return Robolectric.buildActivity(MainActivity.class).create().get();
    }

    private void earlierFile(Context context) throws Exception {
        try (FileOutputStream out = context.openFileOutput(EARLIER, Context.MODE_PRIVATE)) {
            // The content mixes CR LF and LF endings. The test expects the uploaded MD5 to be
            // taken over "first line\nsecond line".
            out.write("first line\r\nsecond line\n".getBytes("UTF-8"));
        }
    }

    private HashMap<String, String> book() {
        HashMap<String, String> map = new HashMap<>();
        map.put("key_book_id", "1001");
        return map;
    }

    @Test
    public void recordsAreEncryptedIntoTheFileAndEarlierFilesUploaded() throws Exception {
        Activity activity = activity();
        earlierFile(activity);
        GHCAclickAgent.onResume(activity, book());
        GHCAclickAgent.onEvent(activity, "107", book());
        GHCAclickAgent.onPause(activity);
        // Writing and uploading happen on other threads. The test waits until a record starting
        // with 23 is present and the earlier file has been deleted.
        waitFor(() -> records(activity).stream().anyMatch(r -> r.startsWith("23&"))
                && !new File(activity.getFilesDir(), EARLIER).exists());
        File current = new File(activity.getFilesDir(), GHCAclickAgent.fileName + ".txt");
        assertTrue(current.exists());
        assertTrue(GHCAclickAgent.fileName.matches("[0-9a-f]{32}\\d+"));
        List<String> records = records(activity);
        // The first record must start with 11 and end with the package name. A 22 record carries
        // the book map as key_book_id=1001, and a 52 record carries the event id 107.
        assertTrue(records.get(0), records.get(0).startsWith("11&"));
        assertTrue(records.get(0).endsWith("&com.norbeto.novel"));
        assertTrue(records.stream().anyMatch(r -> r.startsWith("22&") && r.endsWith("&key_book_id=1001")));
        assertTrue(records.stream().anyMatch(r -> r.startsWith("52&") && r.contains("&107&")));

        // Reads the latest upload the back end recorded. Its uuid must be the earlier file's name
        // without ".txt".
        Map<String, String> upload = backend.uploads.get(backend.uploads.size() - 1);
        assertEquals(EARLIER.replace(".txt", ""), upload.get("uuid"));
        assertEquals(MD5.GetMD5Code("first line\nsecond line"), upload.get("md5"));
    }

    @Test
    public void fileIsKeptWhenTheUploadIsRefused() throws Exception {
        java.util.concurrent.atomic.AtomicInteger refused = new java.util.concurrent.atomic.AtomicInteger();
        // Every upload is answered with code "1". The counter lets the test wait until at least
        // one upload was tried.
        backend.override("/ebook/dcservice", exchange -> {
            refused.incrementAndGet();
            BackendServer.send(exchange, 200, "{\"code\":\"1\"}");
        });
        Activity activity = activity();
        earlierFile(activity);
        GHCAclickAgent.onResume(activity, book());
        waitFor(() -> refused.get() > 0);
        // Half a second more of looper runs gives any deletion after the refused answer time to
        // happen before the file is checked.
        settle(500);
        assertTrue(new File(activity.getFilesDir(), EARLIER).exists());
    }

    @Test
    public void encryptionRoundTripsAndNullStaysNull() throws Exception {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(Aes.key.getBytes("UTF-8"), "AES"));
        String encrypted = Aes.encrypt("52&1&107&&202", Aes.key);
        // NO_WRAP keeps each encrypted record on one line, which the one-record-per-line file
        // needs.
        assertFalse(encrypted.contains("\n"));
        assertEquals("52&1&107&&202", new String(cipher.doFinal(java.util.Base64.getDecoder().decode(encrypted)), "UTF-8"));
        assertEquals(null, Aes.encrypt(null, Aes.key));
    }

    @Test
    public void aNewSessionAfterAnHourKeepsOneWriter() {
        Activity activity = activity();
        GHCAclickAgent.onResume(activity);
        String writer = GHCAclickAgent.class.getName() + "$";
        long writers = threads(writer);
        for (int session = 0; session < 2; session++) {
            // Before each onResume, sets isUploadTime in "config" to two hours before now, so each
            // call sees more than an hour since the stored time.
            SharedPreferenceUtil.saveLong(activity, "isUploadTime", System.currentTimeMillis() / 1000 - 7200, "config");
            GHCAclickAgent.onResume(activity);
        }
        // Waits until the count of threads running the agent's inner-class code returns to the
        // count taken after the first onResume. The two later sessions must not leave additional
        // writers.
        waitFor(() -> threads(writer) == writers);
    }
}
