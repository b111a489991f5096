package com.netease.android.cloudgame.config;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.netease.android.cloudgame.activity.QuickActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.mibetix.LoginDisableChecker;
import app.plugin.ServiceLocator;
import standin.StandInServer;
import ui.contract.PlatformContract;

/** Config sync from the quick screen: mini config v2 after sign-in, the login-disable check. */
@RunWith(RobolectricTestRunner.class)
public class MiniConfigTest {
    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0).pointAppHere();
        // Clearing this prefs file and committing synchronously means each test's QuickActivity
        // starts from an empty store rather than from what an earlier test saved.
        RuntimeEnvironment.getApplication().getSharedPreferences("enhance_sp_privacy", 0).edit().clear().commit();
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }

    @Test
    public void signingInOnTheQuickScreenFetchesV2Configs() throws InterruptedException {
        server.state().microConfigsV2.put("blu_ray_switch", "true");
        server.state().microConfigsV2.put("vip_time_name", "Gold");
        QuickActivity quick = Robolectric.buildActivity(QuickActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Sign-in runs through the platform contract with an ignored callback; isBluRayEnabled
        // turning true shows the v2 configs arrived, and vip_time_name comes from the same reply.
        ServiceLocator.get(PlatformContract.class).login(quick, ok -> { });
        waitFor(MibeTix.INSTANCE::isBluRayEnabled);

        assertTrue(MibeTix.INSTANCE.isBluRayEnabled());
        assertEquals("Gold", MibeTix.INSTANCE.getVipTimeName());
    }

    @Test
    public void loginIsDisabledOnlyForAGameListedExactly() throws InterruptedException {
        // Items are compared whole and untrimmed: with a space after the comma the item is "
        // qrsj_mini_cn_1", which no longer equals the code, so login stays enabled.
        assertEquals(Boolean.TRUE, checkLoginDisabled("other,qrsj_mini_cn_1"));
        assertEquals(Boolean.FALSE, checkLoginDisabled("other, qrsj_mini_cn_1"));
    }

    private Boolean checkLoginDisabled(String list) throws InterruptedException {
        server.state().setting("disable_login", "guest", list);
        AtomicReference<String> synced = new AtomicReference<>();
        // The success listener, not the prefs, signals that the sync finished. The checker then
        // runs on this thread and must report through disabled::set before run returns, since the
        // result is read right after.
        CustomizeSettings.INSTANCE.syncSettings("disable_login", "guest", false, synced::set, null);
        waitFor(() -> synced.get() != null);
        AtomicReference<Boolean> disabled = new AtomicReference<>();
        new LoginDisableChecker(disabled::set).run();
        return disabled.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 seconds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
