/*
 * Checks the monitor that reacts to API error bodies. Starting QuickActivity lets the test server
 * record client version 1. Raising the server's minimum version to 2 makes the next group-settings
 * sync answer errcode 1812, which brings up the upgrade dialog with an empty negative-button text.
 * The test then feeds bodies straight to the handler installed on SimpleHttp.GroupRequest and
 * counts "onUpgrade" events on the bus. It shifts lastAlertTime back to get past the 30 second
 * throttle, and repeats once the activity has left the front.
 */
package app.core;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.activity.QuickActivity;
import com.netease.android.cloudgame.config.CustomizeSettings;
import com.netease.android.cloudgame.network.SimpleHttp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.event.EventBusHolder;
import app.event.Subscribe;
import app.mini.ui.EmptyHolder;
import app.upgrade.UpgradeTest;
import standin.StandInServer;

/** Client-too-old watcher: an API errcode 1812 opens the upgrade check while in front. */
@RunWith(RobolectricTestRunner.class)
public class ClientVersionMonitorTest {
    /**
     * Shared by every test in the class; it is started before the Application, so the app's
     * start-up requests reach it.
     */
    private static StandInServer server;
    /**
     * Counts the "onUpgrade" events delivered to this object once it is registered on the bus; it
     * is read only through events().
     */
    private int upgradeEvents;

    /** Before the Application starts, so that its start runs against the stand-in. */
    @BeforeClass
    public static void startServer() {
        server = StandInServer.start(0).pointAppHere();
    }

    /** Each test's requests land before the next one starts. */
    @After
    public void settleRequests() throws InterruptedException {
        settle();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Subscribe("onUpgrade")
    public void on(EmptyHolder event) {
        upgradeEvents++;
    }

    @Test
    public void tooOldClientGetsTheForcedUpgradeInFrontAtMostEvery30Seconds() {
        ActivityController<QuickActivity> quick = Robolectric.buildActivity(QuickActivity.class).setup();
        UpgradeTest.await(() -> server.state().clientVersionCode == 1);

        // A release that refuses this client: the next API call is answered 1812.
        server.state().latestVersionCode = 2;
        server.state().minVersionCode = 2;
        EventBusHolder.bus.register(this);
        CustomizeSettings.INSTANCE.syncGroup("toast_msg", null, 5000);
        assertEquals("", UpgradeTest.awaitDialog(quick.get()).negativeText);

        ClientVersionMonitor monitor = (ClientVersionMonitor) SimpleHttp.GroupRequest.errorBodyHandler;
        monitor.handleResponse("{\"errcode\":1812}");
        assertEquals(1, events());
        // Moving the last alert 30001 ms into the past puts it 1 ms beyond the 30 second window,
        // so the next 1812 alerts again; without the shift the count would stay 1.
        monitor.lastAlertTime -= 30_001;
        monitor.handleResponse("{\"errcode\":1812}");
        assertEquals(2, events());
        // An errcode other than 1812 is not taken: handleResponse returns false and posts no
        // event.
        assertFalse(monitor.handleResponse("{\"errcode\":1006}"));

        // Once the activity is paused and stopped the app is no longer in front, so a 1812 outside
        // the throttle window still posts nothing and the count stays 2.
        quick.pause().stop();
        monitor.lastAlertTime -= 30_001;
        monitor.handleResponse("{\"errcode\":1812}");
        assertEquals(2, events());
    }

    private int events() {
        // Runs the queued main-looper work first, so events posted by the handler are delivered
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        return upgradeEvents;
    }
}
