package app.core;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.activity.QuickActivity;
import com.netease.android.cloudgame.config.CustomizeSettings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.mibetix.MiniV1Config;
import standin.StandInServer;

/** Post-consent init and mini config v1: it runs once per process, at the start once consent is on record. */
@RunWith(RobolectricTestRunner.class)
public class PostConsentInitTest {
    private static StandInServer server;

    /** Before the Application starts: its start runs the post-consent init once consent is on record. */
    @BeforeClass
    public static void startServer() {
        server = StandInServer.start(0).pointAppHere();
        server.state().setting("mini_start_game", "ticket_resolution_enable", "true");
        server.state().microConfigsV1.put("free_model", "true");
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

    @Test
    public void theStartSyncsGroupSettingsAndTheQuickScreenV1Configs() throws InterruptedException {
        Robolectric.buildActivity(QuickActivity.class).setup();
        waitFor(() -> MiniV1Config.INSTANCE.isFreeModel()
                && CustomizeSettings.INSTANCE.getString("mini_start_game", "ticket_resolution_enable") != null);

        assertTrue(MiniV1Config.INSTANCE.isFreeModel());
        assertEquals("true", CustomizeSettings.INSTANCE.getString("mini_start_game", "ticket_resolution_enable"));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
