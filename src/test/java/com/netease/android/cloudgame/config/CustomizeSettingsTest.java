package com.netease.android.cloudgame.config;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.application.CGApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Settings sync: the server's customize-settings reply lands in the namespace's prefs. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeSettingsTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
        System.setProperty("cloudgame.server", server.baseUrl());
        if (CGApp.application == null) {
            CGApp.application = RuntimeEnvironment.getApplication();
        }
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }

    @Test
    public void syncedValueIsReadBackAsANumber() throws InterruptedException {
        server.state().setting("gaming", "pc_max_loading_time", "45");

        CustomizeSettings.INSTANCE.syncSettings("gaming", "pc_max_loading_time");

        assertEquals(45L, waitForLong("gaming", "pc_max_loading_time"));
    }

    @Test
    public void severalKeysAreStoredEachUnderItsName() throws InterruptedException {
        server.state().setting("mini", "a", "1");
        server.state().setting("mini", "b", "2");

        // Keys go comma-separated in one call; the test waits only for b, then reads a at once,
        // relying on one reply storing both.
        CustomizeSettings.INSTANCE.syncSettings("mini", "a,b");

        assertEquals(2L, waitForLong("mini", "b"));
        assertEquals(1L, CustomizeSettings.INSTANCE.getLong("mini", "a", -1));
    }

    @Test
    public void aValueThatIsNoWholeNumberGivesTheDefault() throws InterruptedException {
        server.state().setting("gaming", "ratio", "3.5");

        CustomizeSettings.INSTANCE.syncSettings("gaming", "ratio");

        // Waiting on getString keeps a pending sync apart from a failed parse: once "3.5" is
        // stored, getLong cannot read it as a whole number and returns the caller's default, 7.
        waitFor(() -> CustomizeSettings.INSTANCE.getString("gaming", "ratio") != null);
        assertEquals(7L, CustomizeSettings.INSTANCE.getLong("gaming", "ratio", 7));
    }

    @Test
    public void theCallersSuccessListenerIsToldTheReply() throws Exception {
        server.state().setting("gaming", "fps", "60");
        java.util.concurrent.atomic.AtomicReference<String> reply = new java.util.concurrent.atomic.AtomicReference<>();

        // This overload takes true and null as extra arguments, plus a success listener that
        // receives the raw reply; that reply is JSON whose val holds the stored text.
        CustomizeSettings.INSTANCE.syncSettings("gaming", "fps", true, reply::set, null);

        waitFor(() -> reply.get() != null);
        assertEquals("60", new org.json.JSONObject(reply.get()).getString("val"));
    }

    private long waitForLong(String namespace, String key) throws InterruptedException {
        // -1 marks a value not yet stored, so a setting whose real value is -1 would make this
        // wait run to its limit.
        waitFor(() -> CustomizeSettings.INSTANCE.getLong(namespace, key, -1) != -1);
        return CustomizeSettings.INSTANCE.getLong(namespace, key, -1);
    }

    /** The reply comes on OkHttp's thread and is handed to the main looper: run both until done. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 seconds; on timeout it returns quietly and the
        // caller's assertion reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
