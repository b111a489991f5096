/*
 * Robolectric tests for launch steps that run with no signed-in user: the pre-start from the mini
 * screen, the attract-flow dialog in its link and download modes, the download prompt shown when
 * time sales are off, and the start progress overlay. Before each test, startServer starts a local
 * HTTP server and points the app at it. Tests write config values into the server's state and then
 * call MibeTix.fetchConfigs. waitFor then polls until the fetched values take effect. After each
 * test, stopServer settles pending requests and dialogs before stopping the server, so nothing
 * carries over into the next test.
 */
package com.netease.android.cloudgame.gaming.core.launcher;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.libapp.R;

import com.netease.android.cloudgame.config.MibeTix;
import com.netease.android.cloudgame.gaming.view.dialog.AttractFlowDownloadDialog;
import com.netease.android.cloudgame.gaming.view.dialog.MiniDownloadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.content.pm.PackageInfo;
import android.widget.ProgressBar;

import app.gaming.launch.PrestartPrefs;
import app.util.AttractFlowDownloadUtils;
import standin.StandInServer;

/** Launch pieces that need no signed-in user: pre-start, the attract-flow dialog and its
 * download,
 * the download-game prompt, the progress overlay. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPiecesTest {
    /**
     * Started on port 0, so any free port is used, and replaced for each test; tests fill its
     * state with configs before the app fetches them.
     */
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0).pointAppHere();
    }

    @After
    public void stopServer() throws InterruptedException {
        // settle must come before stop, so requests still in flight are answered by this server
        // rather than left to fail or to land in the next test's set-up.
        settle();
        server.stop();
    }

    /**
     * Polls the condition while running the paused main looper, so callbacks that background work
     * posts to the main thread get a chance to run; the test fails if the condition is still false
     * at the end.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1500 rounds of 20 ms sleep, about 30 seconds plus the time spent idling, before
        // the final check.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout becomes an assertion failure rather than
        // a silent pass.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void launcherScreenPreStartsTheGameBeforeSignIn() throws Exception {
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();

        // Clicking the login button with no user signed in; the test expects a pre-start id to be
        // stored and the pre_started flag to be set afterwards.
        activity.findViewById(R.id.mini_go_login).performClick();

        // Waited for rather than checked at once, because the id appears only after work that runs
        // off the click.
        waitFor(() -> PrestartPrefs.getPrestartId() != null);
        assertTrue(PrestartPrefs.prefs.getBoolean("pre_started", false));
    }

    @Test
    public void attractFlowDialogOpensTheConfiguredLinkWithTheUser() throws Exception {
        // These configs turn the attract flow on for android-mobile-apk with the jump_url link
        // type, so the dialog's button opens a link rather than starting a download.
        server.state().microConfigsV2.put("attract_flow_switch", "true");
        server.state().microConfigsV2.put("attract_flow_platforms", "android-mobile-apk");
        server.state().microConfigsV2.put("attract_flow_types", "attract_flow,pay");
        server.state().microConfigsV2.put("attract_flow_android_jump_link_type", "jump_url");
        server.state().microConfigsV2.put("attract_flow_b_download_link", server.baseUrl() + "/game?from=mini");
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        MibeTix.INSTANCE.fetchConfigs("mini", null);
        // Configs arrive asynchronously; showing the dialog before isJumpLinkUrl turns true would
        // test the app's defaults instead of the server's values.
        waitFor(MibeTix.INSTANCE::isJumpLinkUrl);

        AttractFlowUtil.INSTANCE.showAttractFlowDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(com.netease.android.cloudgame.gaming.R.id.right_btn).getVisibility());
        // The left button is the one expected to open the configured link.
        dialog.findViewById(com.netease.android.cloudgame.gaming.R.id.left_btn).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The configured link already has a query, so the user id is expected to follow as
        // &micro_user_id=.
        assertTrue(view.getDataString().startsWith(server.baseUrl() + "/game?from=mini&micro_user_id="));
        // Dismissed and idled here, so the dialog's own close work runs inside this test.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attractFlowDownloadFetchesTheApkAndOffersItsInstall() throws Exception {
        server.state().microConfigsV2.put("attract_flow_switch", "true");
        server.state().microConfigsV2.put("attract_flow_platforms", "android-mobile-apk");
        server.state().microConfigsV2.put("attract_flow_types", "attract_flow");
        // The download link type, together with a package name and an apk link, makes the left
        // button start a download instead of opening a link.
        server.state().microConfigsV2.put("attract_flow_android_jump_link_type", "download");
        server.state().microConfigsV2.put("attract_flow_a_pkg_name", "com.example.attract");
        server.state().microConfigsV2.put("attract_flow_a_download_link", server.baseUrl() + "/download/attract.apk");
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        MibeTix.INSTANCE.fetchConfigs("mini", null);
        waitFor(MibeTix.INSTANCE::isJumpLinkDownload);
        PackageInfo apk = new PackageInfo();
        apk.packageName = "com.example.attract";
        // Registers archive info for the path that AttractFlowDownloadUtils.getFile gives, naming
        // the configured package, so the package manager reports the downloaded file as that
        // package.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(AttractFlowDownloadUtils.getFile().getAbsolutePath(), apk);

        AttractFlowUtil.INSTANCE.showAttractFlowDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(com.netease.android.cloudgame.gaming.R.id.left_btn).performClick();
        // After the click, the latest dialog is expected to be the download dialog, which replaces
        // the attract dialog.
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof AttractFlowDownloadDialog);
        View install = download.findViewById(com.netease.android.cloudgame.gaming.R.id.center_btn);
        // The wait ends once the install button is enabled; at that point the progress bar is
        // expected to stand at its maximum.
        waitFor(install::isEnabled);
        ProgressBar bar = download.findViewById(com.netease.android.cloudgame.gaming.R.id.progress_bar);
        assertEquals(bar.getMax(), bar.getProgress());
        install.performClick();

        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // A content scheme is expected rather than a file path.
        assertEquals("content", installer.getData().getScheme());
    }

    @Test
    public void outOfTimeWithoutTimeSalesOffersTheGameDownload() throws Exception {
        // With support_time_switch off, the obtain-time step is expected to offer the game
        // download instead of time sales.
        server.state().microConfigsV2.put("support_time_switch", "false");
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        MibeTix.INSTANCE.fetchConfigs("mini", null);
        waitFor(() -> !MibeTix.INSTANCE.isSupportTimeEnabled());
        GameLauncher.CancelHandle handle = new GameLauncher.CancelHandle();
        boolean[] cancelled = {false};
        // Records a cancel, so the test can see that closing the prompt cancels the launch through
        // the handle.
        handle.delegate = () -> cancelled[0] = true;

        ((GameLauncher.LauncherRegistry) GameLauncher.instance).showObtainTime(activity, handle);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MiniDownloadDialog);
        // Dismissing the download dialog is what should reach the handle's cancel delegate, once
        // the looper runs.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cancelled[0]);
    }

    @Test
    public void progressOverlayShowsWhileTheLauncherStarts() {
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        // Added under the activity's content root, so it is attached and can change its visibility
        // in response to launcher status.
        GameStartView view = new GameStartView(activity, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        GameLauncher.LauncherRegistry launcher = (GameLauncher.LauncherRegistry) GameLauncher.instance;

        // After PENDING_TICKET and 1.6 s of looper time, the overlay is expected to be visible,
        // with progress past 70.
        launcher.updateStatus(GameLauncher.LauncherStatus.PENDING_TICKET, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.progressBar.getProgress() > 70);

        // A failure is expected to hide the overlay at once, without idling the looper.
        launcher.fail("no server");
        assertEquals(View.GONE, view.getVisibility());
    }
}
