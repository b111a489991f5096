package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.fenlalia.CrashCatchPlugin;
import app.network.ApiPaths;
import app.plugin.obrevo.ObreVoPlugin;
import obrevo.game.GameService;
import com.netease.android.cloudgame.activity.MiniActivity;
import org.robolectric.Robolectric;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;
import ui.contract.SpeedTestContract;

/** Partner SDK start (H-1, H-18, H-19): the params reply inits the SDK, plug-ins register, the crash plug-in install reports. */
@RunWith(RobolectricTestRunner.class)
public class PluginInitTest {
    private StandInServer server;

    @Before
    public void signIn() throws InterruptedException {
        server = StandInServer.start(0).pointAppHere();
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        ServiceLocator.get(PlatformContract.class).login(activity, r -> { });
        waitFor(() -> ServiceLocator.get(AccountContract.class).isAccountReady());
    }

    @After
    public void stopServer() {
        ServiceLocator.get(PlatformContract.class).logout();
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void paramsInitTheSdkRegisterThePluginsAndTheCrashPluginInstallReportsItsFailure() throws Exception {
        ObreVoPlugin plugin = (ObreVoPlugin) ServiceLocator.get(SpeedTestContract.class);
        AtomicReference<Object> result = new AtomicReference<>();
        plugin.requestSpeedTest(ApiPaths.buildUrl("/api/v2/wl-params?game_code=g1"), new SpeedTestContract.SpeedTestCallback() {
            @Override public void onProgress(int code) { result.set(code); }
            @Override public void onComplete(SpeedTestContract.SpeedTestResult r) { result.set(r.json); }
        });
        AgilePluginManager manager = GameService.getInstance().pluginManager;
        waitFor(() -> plugin.ready && manager.getPlugin("wl_catchcrash") != null
                && manager.getPlugin("wl_catchcrash").getInstallState() == AgilePlugin.STATE_INSTALL_FAIL);
        AgilePlugin crash = manager.getPlugin("wl_catchcrash");

        // Registered from assets/agileplugin.json; the stand-in's plug-in host has no file for it.
        assertNull(manager.mInitPluginException);
        assertEquals(-106, crash.getInstallResult().errorCode);
        // The crash SDK's settings stay queued for a later install.
        CrashCatchPlugin bridge = GameService.getInstance().gameBridge;
        assertNull(bridge.crashCatch);
        assertTrue(bridge.delayedTasks.size() >= 6);
    }
}
