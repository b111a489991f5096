package com.netease.android.cloudgame.gaming.core.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.libapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.gaming.launch.PrestartPrefs;
import standin.StandInServer;

/** Launch pieces that need no signed-in user: pre-start (C-9), the progress overlay (C-20). */
@RunWith(RobolectricTestRunner.class)
public class LaunchPiecesTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0).pointAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void launcherScreenPreStartsTheGameBeforeSignIn() throws Exception {
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();

        activity.findViewById(R.id.mini_go_login).performClick();

        waitFor(() -> PrestartPrefs.getPrestartId() != null);
        assertTrue(PrestartPrefs.prefs.getBoolean("pre_started", false));
    }

    @Test
    public void progressOverlayShowsWhileTheLauncherStarts() {
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        GameStartView view = new GameStartView(activity, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        GameLauncher.LauncherRegistry launcher = (GameLauncher.LauncherRegistry) GameLauncher.instance;

        launcher.updateStatus(GameLauncher.LauncherStatus.PENDING_TICKET, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.progressBar.getProgress() > 70);

        launcher.fail("no server");
        assertEquals(View.GONE, view.getVisibility());
    }
}
