package app.plugin;

import static org.junit.Assert.assertEquals;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.netease.android.cloudgame.activity.MiniActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import app.network.ApiPaths;
import app.plugin.obrevo.ObreVoPlugin;
import obrevo.game.GameService;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;
import ui.contract.SpeedTestContract;

/** Remote plug-in download (H-11, H-36): the crash plug-in's file comes from the plug-in host and its install goes on to the package step. */
@RunWith(RobolectricTestRunner.class)
public class PluginDownloadTest {
    private StandInServer server;

    @Before
    public void signIn() throws InterruptedException {
        server = StandInServer.start(0).pointAppHere();
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        ServiceLocator.get(PlatformContract.class).login(activity, r -> { });
        PluginInitTest.waitFor(() -> ServiceLocator.get(AccountContract.class).isAccountReady());
    }

    @After
    public void stopServer() {
        ServiceLocator.get(PlatformContract.class).logout();
        server.stop();
    }

    @Test
    public void servedPluginFileIsDownloadedAndReadAsAPackage() throws Exception {
        byte[] file = "not a package".getBytes(StandardCharsets.UTF_8);
        server.state().pluginFiles.put("wl_catchcrash.apk", file);
        ObreVoPlugin plugin = (ObreVoPlugin) ServiceLocator.get(SpeedTestContract.class);
        plugin.requestSpeedTest(ApiPaths.buildUrl("/api/v2/wl-params?game_code=g1"), new SpeedTestContract.SpeedTestCallback() {
            @Override public void onProgress(int code) { }
            @Override public void onComplete(SpeedTestContract.SpeedTestResult r) { }
        });
        AgilePluginManager manager = GameService.getInstance().pluginManager;
        PluginInitTest.waitFor(() -> manager.getPlugin("wl_catchcrash") != null
                && manager.getPlugin("wl_catchcrash").getInstallState() == AgilePlugin.STATE_INSTALL_FAIL);

        // The download succeeded (a failed one ends at -106); the package step cannot read the file.
        assertEquals(-104, manager.getPlugin("wl_catchcrash").getInstallResult().errorCode);
    }
}
