package com.norbeto.novel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbeto.novel.net.ApiHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/**
 * Points the app's requests at the back-end stand-in, and runs the main looper until answers
 * arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer backend;

    @Before
    public void pointAtBackend() throws IOException {
        backend = startBackend();
        backend.clearOverrides();
    }

    public static synchronized BackendServer startBackend() throws IOException {
        if (backend == null) {
            backend = new BackendServer(new File(System.getProperty("backend.data", "stubs/data")));
        }
        ApiHelper.isProxy = true;
        ApiHelper.PROXYIP = "127.0.0.1";
        ApiHelper.PROXYPORT = backend.port();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        return backend;
    }

    /** Runs the main looper, with short sleeps for the network threads, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Runs the main looper for a while, so that answers that should not change the screen can arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The analytics records of the file being written, decrypted with the record key. */
    public static List<String> records(android.content.Context context) throws Exception {
        List<String> records = new ArrayList<>();
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                com.solnezo.tvbook.Aes.key.getBytes("UTF-8"), "AES"));
        File file = context.getFileStreamPath(com.solnezo.tvbook.GHCAclickAgent.fileName + ".txt");
        if (!file.exists()) {
            return records;
        }
        for (String line : new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").split("\n")) {
            if (!line.isEmpty()) {
                records.add(new String(cipher.doFinal(java.util.Base64.getDecoder().decode(line)), "UTF-8"));
            }
        }
        return records;
    }

    /** How many live threads are of the named class, or run its code. */
    public static long threads(String className) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals(className)
                || java.util.Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(className))).count();
    }

    /** A key press, down and up, as the remote control sends it. */
    public static void press(android.app.Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
