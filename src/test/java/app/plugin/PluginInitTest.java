/*
 * The partner SDK start-up is traced here from the wl-params reply: the SDK is initialised,
 * plug-ins register from assets, and the crash and game plug-in installs fail with errors that
 * reach their waiting callers and local broadcasts. Each test signs in through a MiniActivity and
 * waits for the account before starting. Each test settles, logs out and stops the server
 * afterwards. waitFor is shared with PluginDownloadTest, which depends on its looper idling.
 * Callbacks and broadcasts land on other threads or the main looper, so results are gathered in
 * atomic references and copy-on-write lists.
 */
package app.plugin;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.fenlalia.CrashCatchPlugin;
import app.fenlalia.PluginInfo;
import app.network.ApiPaths;
import app.plugin.obrevo.ObreVoPlugin;
import obrevo.game.GameService;
import com.eldanex.bridge.listener.ResutCallBackListener;
import com.eldanex.gamesdk.WLCGConfig;
import com.eldanex.gamesdk.entity.WLPluginInstallResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.android.cloudgame.activity.MiniActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;
import ui.contract.SpeedTestContract;

/**
 * Partner SDK start: the params reply inits the SDK, plug-ins register, the
 * crash plug-in install reports; the game plug-in's failed install fails the SDK calls waiting on it
 * and is broadcast locally.
 */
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
    public void stopServer() throws InterruptedException {
        settle();
        ServiceLocator.get(PlatformContract.class).logout();
        settle();
        server.stop();
    }

    /**
     * Polls up to 500 rounds of a 20 ms sleep, about ten seconds, and returns without failing if
     * the condition never holds. Work posted to the main looper runs only when the test idles it,
     * so every round does.
     */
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
        List<Intent> events = new CopyOnWriteArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is registered before the request so no install event can be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { events.add(intent); }
        }, new IntentFilter("wlcg_event_action"));
        AtomicReference<String> nodeListError = new AtomicReference<>();
        // The call is made before the params request. Its callback records either the code and
        // message or the literal "succes".
        WLCGConfig.getNodeList("g1", new ResutCallBackListener() {
            @Override public void error(int errorCode, String errorMsg) { nodeListError.set(errorCode + " " + errorMsg); }
            @Override public void succes(String r) { nodeListError.set("succes"); }
        });
        plugin.requestSpeedTest(ApiPaths.buildUrl("/api/v2/wl-params?game_code=g1"), new SpeedTestContract.SpeedTestCallback() {
            @Override public void onProgress(int code) { result.set(code); }
            @Override public void onComplete(SpeedTestContract.SpeedTestResult r) { result.set(r.json); }
        });
        AgilePluginManager manager = GameService.getInstance().pluginManager;
        // plugin.ready is required as well, so the checks below run only after the params reply
        // has been handled.
        waitFor(() -> plugin.ready && manager.getPlugin("wl_catchcrash") != null
                && manager.getPlugin("wl_catchcrash").getInstallState() == AgilePlugin.STATE_INSTALL_FAIL);
        AgilePlugin crash = manager.getPlugin("wl_catchcrash");

        // Registered from assets/agileplugin.json; the stand-in's plug-in host has no file for it.
        assertNull(manager.mInitPluginException);
        assertEquals(-106, crash.getInstallResult().errorCode);
        // The crash SDK's settings stay queued for a later install.
        CrashCatchPlugin bridge = GameService.getInstance().gameBridge;
        assertNull(bridge.crashCatch);
        // At least six settings calls stay in delayedTasks because the crash SDK never became
        // available.
        assertTrue(bridge.delayedTasks.size() >= 6);

        // The game plug-in (not in the registry here) fails too (120): the SDK call queued before it gets the error.
        waitFor(() -> nodeListError.get() != null);
        assertTrue(nodeListError.get(), nodeListError.get().startsWith("120 Plug-in install failed ("));
        // Its result goes out as a local install event (type 100) carrying the agile install result.
        waitFor(() -> gameInstallEvent(events) != null);
        // The event info is JSON whose extraMsg field is itself a JSON string, hence the second
        // parse.
        JsonObject info = JsonParser.parseString(gameInstallEvent(events).getStringExtra("wlcg_event_info")).getAsJsonObject();
        JsonObject extra = JsonParser.parseString(info.get("extraMsg").getAsString()).getAsJsonObject();
        assertEquals(PluginInfo.PLUGIN_NAME, extra.get("pluginName").getAsString());
    }

    @Test
    public void crashPluginInstallTellsTheListenerGivenToInitPluginOfItsFailureAfterTheLastRetry() throws Exception {
        ObreVoPlugin plugin = (ObreVoPlugin) ServiceLocator.get(SpeedTestContract.class);
        plugin.requestSpeedTest(ApiPaths.buildUrl("/api/v2/wl-params?game_code=g1"), new SpeedTestContract.SpeedTestCallback() {
            @Override public void onProgress(int code) { }
            @Override public void onComplete(SpeedTestContract.SpeedTestResult r) { }
        });
        waitFor(() -> GameService.getInstance().pluginManager.getPlugin("wl_catchcrash") != null);
        AtomicReference<WLPluginInstallResult> result = new AtomicReference<>();

        // compareAndSet keeps only the first result delivered to the listener.
        new CrashCatchPlugin().initPlugin(r -> result.compareAndSet(null, r));
        // The stand-in's plug-in host has no file for it: three retries a second apart, then the failure.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(120, result.get().installResultCode);
        assertEquals(-106, result.get().errorCode);
        // A count above 3 covers the first attempt plus the three retries.
        assertTrue(result.get().installCount > 3);
    }

    /**
     * Returns the first event of type 100 with code 120 whose info names the game plug-in, or null
     * if none exists. The 0 defaults make an intent missing either extra fail the match, and a
     * null info is skipped.
     */
    private static Intent gameInstallEvent(List<Intent> events) {
        for (Intent e : events) {
            String info = e.getStringExtra("wlcg_event_info");
            if (e.getIntExtra("wlcg_event_type", 0) == 100 && e.getIntExtra("wlcg_event_code", 0) == 120
                    && info != null && info.contains("\"pluginName\":\"" + PluginInfo.PLUGIN_NAME + "\"")) {
                return e;
            }
        }
        return null;
    }
}
