/*
 * Checks the update flow started from the free edition home. The home starts
 * AutoCheckVersionService, and the test then runs that service by hand. Results are read from the
 * dialogs, started activities and broadcasts that Robolectric records. One case follows a newer
 * release through the dialog's OK button to an install intent whose file matches the served APK.
 * The other gives answers with a release that is not newer, or with no release at all, and expects
 * no dialog.
 */
package com.norbeto.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.norbeto.novel.server.AutoCheckVersionService;
import com.norbeto.novel.utils.Constant;
import com.norbeto.novel.utils.UpdateVersionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.backend.BackendServer;

public class UpdateVersionTest extends AppTestBase {

    /**
     * Kept so the test can read the activities this home starts, such as the install intent that
     * follows the OK click.
     */
    private MainActivityFreeBeta home;

    /** The free edition home starts the check, as it does on a box. */
    private void checkFromHome() {
        home = Robolectric.buildActivity(MainActivityFreeBeta.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started services instead of running them. The test therefore waits
        // for the start request, then creates and starts the service itself with that same intent.
        // Without the wait, getNextStartedService could return null.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(AutoCheckVersionService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(AutoCheckVersionService.class, check).create().startCommand(0, 1);
    }

    @Test
    public void newerReleaseIsShownDownloadedAndHandedToInstall() throws Exception {
        checkFromHome();
        // The dialog appears only after the service's request to the back end is answered, so the
        // looper is run until it does.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        UpdateVersionDialog dialog = (UpdateVersionDialog) ShadowDialog.getLatestDialog();
        assertEquals("1.1 版：书架可删除书籍，阅读器记住字号与背景。",
                ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Compares the downloaded file's bytes with the release file the back end serves. This
        // shows the whole body was written to the path the intent names.
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/release/novel-1.1.apk").toPath())),
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    @Test
    public void releaseThatIsNotNewerShowsNothing() {
        // With a served release version of "1", the test expects no update broadcast and no
        // dialog.
        backend.override("/iptvservice/release/getAppReleaseInfo", exchange -> BackendServer.send(exchange, 200,
                "{\"resultCode\":\"200\",\"msg\":\"ok\",\"content\":[{\"releaseVersion\":\"1\",\"url\":\"x\"}]}"));
        checkFromHome();
        settle(1500);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constant.BROADCAST_MY.equals(i.getAction())));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);

        // An answer without a release list also shows nothing, and the check ends.
        backend.override("/iptvservice/release/getAppReleaseInfo", exchange -> BackendServer.send(exchange, 200,
                "{\"resultCode\":\"1\",\"msg\":\"no release\"}"));
        org.robolectric.android.controller.ServiceController<AutoCheckVersionService> service =
                Robolectric.buildService(AutoCheckVersionService.class, new Intent()).create().startCommand(0, 2);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
    }
}
