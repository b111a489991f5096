package app.plugin;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginUpdateInfo;
import com.google.gson.JsonObject;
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

/** Remote plug-in download and update check: the crash plug-in's file comes from the plug-in host and its install goes on to the package step. */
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
    public void stopServer() throws InterruptedException {
        settle();
        ServiceLocator.get(PlatformContract.class).logout();
        settle();
        server.stop();
    }

    @Test
    public void servedPluginFileIsDownloadedAndReadAsAPackage() throws Exception {
        byte[] file = "not a package".getBytes(StandardCharsets.UTF_8);
        server.state().pluginFiles.put("wl_catchcrash.apk", file);
        AgilePlugin crash = installCrashPlugin();

        // The download succeeded (a failed one ends at -106); the package step cannot read the file.
        assertEquals(-104, crash.getInstallResult().errorCode);
    }

    /** The plug-in manager's blocking update check: the offered version is downloaded, MD5-checked and prepared. */
    @Test
    public void updateCheckDownloadsTheOfferedVersionUpToItsPackage() throws Exception {
        server.state().pluginFiles.put("wl_catchcrash.apk", "not a package".getBytes(StandardCharsets.UTF_8));
        byte[] newer = "version 99, not a package either".getBytes(StandardCharsets.UTF_8);
        server.state().pluginFiles.put("wl_catchcrash_99.apk", newer);
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("version", 99);
        upgrade.addProperty("downloadUrl", "https://plugin-host.example/plugins/wl_catchcrash_99.apk");
        upgrade.addProperty("downloadMd5", PluginUpdateTest.md5(newer));
        upgrade.addProperty("size", newer.length);
        server.state().pluginUpgrades.put("wl_catchcrash", upgrade);
        AgilePlugin crash = installCrashPlugin();

        PluginUpdateInfo result = crash.update();

        // The package step reads the downloaded file's package info, which it has not.
        assertEquals(-1, result.resultCode);
        assertEquals(-203, result.errorCode);
    }

    private static AgilePlugin installCrashPlugin() throws InterruptedException {
        ObreVoPlugin plugin = (ObreVoPlugin) ServiceLocator.get(SpeedTestContract.class);
        plugin.requestSpeedTest(ApiPaths.buildUrl("/api/v2/wl-params?game_code=g1"), new SpeedTestContract.SpeedTestCallback() {
            @Override public void onProgress(int code) { }
            @Override public void onComplete(SpeedTestContract.SpeedTestResult r) { }
        });
        AgilePluginManager manager = GameService.getInstance().pluginManager;
        PluginInitTest.waitFor(() -> manager.getPlugin("wl_catchcrash") != null
                && manager.getPlugin("wl_catchcrash").getInstallState() == AgilePlugin.STATE_INSTALL_FAIL);
        return manager.getPlugin("wl_catchcrash");
    }
}
