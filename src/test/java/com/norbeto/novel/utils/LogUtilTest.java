/*
 * Checks that LogUtil lines reach PrintFileService only when the service is enabled. It also
 * checks that the service writes lines at or above the set level to a dated file in the external
 * cache directory. Robolectric records started services instead of running them, so runService
 * replays every recorded start into one service instance.
 */
package com.norbeto.novel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norbeto.novel.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

public class LogUtilTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Turns the service off after each test, so the next test does not start with it enabled.
     */
    @After
    public void off() {
        PrintFileService.setEnable(app, false);
    }

    /** Hands each log line that LogUtil sent to the one service, as the system would. */
    private void runService() {
        ServiceController<PrintFileService> service = Robolectric.buildService(PrintFileService.class).create();
        Intent intent;
        // Takes recorded start intents until none is left, giving each a rising start id from 1 as
        // the system would.
        for (int id = 1; (intent = shadowOf(app).getNextStartedService()) != null; id++) {
            assertEquals(PrintFileService.class.getName(), intent.getComponent().getClassName());
            service.withIntent(intent).startCommand(0, id);
        }
    }

    private File[] logs() {
        // Matches eight digits, an underscore and six digits, with an optional dash and number,
        // then ".log".
        return app.getExternalCacheDir().listFiles((dir, name) -> name.matches("\\d{8}_\\d{6}(-\\d+)?\\.log"));
    }

    @Test
    public void linesAtOrAboveTheLevelGoToADatedFile() throws Exception {
        LogUtil.initLogLevel(app, LogUtil.INFO);
        PrintFileService.setEnable(app, true);
        // At level INFO the debug line is dropped, so only the info and warning lines may appear.
        LogUtil.d("Reader", "not written");
        LogUtil.i("Reader", "opened 1001");
        LogUtil.w("Reader", "slow answer");
        runService();
        waitFor(() -> logs().length == 1 && new String(Files.readAllBytes(logs()[0].toPath()), "UTF-8").contains("slow answer"));
        String text = new String(Files.readAllBytes(logs()[0].toPath()), "UTF-8");
        // Each line is a date and time, the level letter, the package with a process id in
        // brackets, then tag->message, ended by CR LF.
        assertTrue(text.matches("(?s)\\d{4}-\\d\\d-\\d\\d [0-9:.]+ I/com.norbeto.novel\\(\\d+\\): Reader->opened 1001\r\n.* W/.*slow answer\r\n"));
        assertTrue(!text.contains("not written"));
    }

    @Test
    public void offWritesNothing() {
        LogUtil.initLogLevel(app, LogUtil.VERBOSE);
        PrintFileService.setEnable(app, false);
        // With the service off, neither an error line nor an info line starts it, even at VERBOSE.
        LogUtil.e("Reader", "error line", null);
        LogUtil.i("Reader", "info line");
        assertNull(shadowOf(app).getNextStartedService());
    }
}
