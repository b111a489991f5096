/*
 * Drives the game plug-in's update check and remote plug-in load against a StandInServer whose
 * state holds the served plug-in files and the version list. Before each test the setup starts the
 * server, registers the game plug-in, fakes free space, collects every "wlcg_event_action"
 * broadcast into events and signs in. startSdk then waits for the install and gives it a base
 * package read from the agileplugin.json asset. listWhole or servePatch adds one version entry
 * built on bean(), and startSdkAndWaitForUpdateResult runs the checker and parses the first
 * update-result event's JSON. Results carry updateResultCode 220, and their errorCode shows where
 * the update stopped.
 */
package app.plugin;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calbetra.agileplugin.AgilePlugin;
import com.eldanex.gameplugin.GamePluginStandIn;
import com.eldanex.gamesdk.WLCGConfig;
import com.eldanex.gamesdk.entity.RemotePluginInfo;
import com.eldanex.gamesdk.entity.WLPatchPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginInstallResult;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginUpdateResult;
import com.eldanex.gamesdk.utils.WLCGSdkSingleTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.android.cloudgame.activity.MiniActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.fenlalia.PluginInfo;
import app.fenlalia.RemotePluginLoader;
import app.fenlalia.PluginUpdateHandler;
import app.module.ModuleMarkerC;
import app.module.ServiceRegistry;
import app.module.impl.PluginUpdateChecker;
import app.network.ApiPaths;
import app.plugin.localupdate.MockAliLogicRunnable;
import app.plugin2.PluginCachePaths;
import hpatchz.HPatchz;
import obrevo.game.GameService;
import app.plugin.obrevo.ObreVoPlugin;
import standin.StandInServer;
import v.c.plugin.storage.PathManager;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;
import ui.contract.SpeedTestContract;

/**
 * Plug-in update and remote plug-in load: after the game plug-in's install, the update check reads the stand-in's version list, downloads the newer plug-in whole or as a patch, applies
 * the patch and hands the file to the local updater, up to the step that reads the plug-in's dex.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginUpdateTest {
    private StandInServer server;
    /**
     * A CopyOnWriteArrayList, so that updateResult and the waitFor predicates can iterate over the
     * events while the receiver adds to them, without a ConcurrentModificationException.
     */
    private final List<Intent> events = new CopyOnWriteArrayList<>();

    @Before
    public void signIn() throws InterruptedException {
        server = StandInServer.start(0).pointAppHere();
        Application app = RuntimeEnvironment.getApplication();
        GamePluginStandIn.register(app);
        // A fake StatFs for the root path, so that free-space checks during the update see
        // 1,000,000 blocks total, free and available rather than the real disk's figures.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        // Every broadcast with this action is kept. updateResult later picks the result among
        // them, and the debug-switch test scans them for the step event.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { events.add(intent); }
        }, new IntentFilter("wlcg_event_action"));
        // A set-up MiniActivity is needed because login takes an activity. The login callback is
        // ignored, and account readiness is polled instead.
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        ServiceLocator.get(PlatformContract.class).login(activity, r -> { });
        PluginInitTest.waitFor(() -> ServiceLocator.get(AccountContract.class).isAccountReady());
    }

    @After
    public void stopServer() throws InterruptedException {
        // The settle before logout lets the test's pending requests finish while the server still
        // runs. The second settle drains the logout's own requests before the server stops.
        settle();
        ServiceLocator.get(PlatformContract.class).logout();
        settle();
        server.stop();
    }

    @Test
    public void newerWholePluginIsDownloadedAndCheckedUpToItsDex() throws Exception {
        // The content is plain text rather than a real APK. Its MD5 is all the version entry
        // needs, and it is why the flow ends at reading the dex.
        byte[] apk = "plug-in version 8".getBytes(StandardCharsets.UTF_8);
        server.state().pluginFiles.put("obrevo_game_8.apk", apk);
        listWhole(md5(apk));

        JsonObject result = startSdkAndWaitForUpdateResult();

        // Downloaded and handed to the local updater: its name is read from the dex, which the JVM cannot load.
        assertEquals(result.toString(), 220, result.get("updateResultCode").getAsInt());
        assertEquals(-3005, result.get("errorCode").getAsInt());
    }

    @Test
    public void wholePluginTheHostDoesNotServeFailsAfterItsRetry() throws Exception {
        // No file is put in pluginFiles, so the server does not serve obrevo_game_8.apk. The MD5
        // of empty bytes only fills the field.
        listWhole(md5(new byte[0]));

        JsonObject result = startSdkAndWaitForUpdateResult();

        assertEquals(result.toString(), 220, result.get("updateResultCode").getAsInt());
        // 107 is the code the test expects once the download has failed after its retry.
        assertEquals(107, result.get("errorCode").getAsInt());
    }

    @Test
    public void patchIsDownloadedAppliedToTheBasePluginAndKept() throws Exception {
        byte[] merged = "plug-in version 8, patched".getBytes(StandardCharsets.UTF_8);
        // HPatchz.diff builds a patch from the base package's bytes to merged. Applying it to that
        // same base yields merged, whose MD5 the log check below looks for.
        byte[] patch = HPatchz.diff(basePlugin(), merged);
        servePatch(patch);

        JsonObject result = startSdkAndWaitForUpdateResult();

        // The merged file goes on to the whole-file updater, which stops at the dex as above.
        assertEquals(result.toString(), 220, result.get("updateResultCode").getAsInt());
        assertEquals(-3005, result.get("errorCode").getAsInt());
        // A log line under PluginInfo.TAG with the merged bytes' MD5 shows that the patch output
        // equals merged.
        String applied = "new md5=" + md5(merged);
        assertTrue(ShadowLog.getLogsForTag(PluginInfo.TAG).stream().anyMatch(l -> l.msg.contains(applied)));
        // The place where the test expects the downloaded patch to be kept: under the parent of
        // the app's cache dir, in the PATCH_CACHE folder.
        File kept = new File(GameService.getInstance().getApplication().getCacheDir().getParentFile(), PluginCachePaths.PATCH_CACHE + "/8/patch_cache.dat");
        // The kept file may still be written after the result event, so its length is polled until
        // it equals the patch's before the bytes are compared.
        PluginInitTest.waitFor(() -> kept.length() == patch.length);
        assertArrayEquals(patch, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void patchThatDoesNotApplyIsReportedAsAPatchError() throws Exception {
        // The bytes are not a diff, but servePatch lists their true MD5. Download and MD5 check
        // therefore pass, and only the apply fails, with the expected patch error -3104.
        servePatch("not a diff".getBytes(StandardCharsets.UTF_8));

        JsonObject result = startSdkAndWaitForUpdateResult();

        assertEquals(result.toString(), 220, result.get("updateResultCode").getAsInt());
        assertEquals(result.toString(), -3104, result.get("errorCode").getAsInt());
    }

    private static byte[] basePlugin() throws Exception {
        // The same asset that installBasePlugin sets as the plug-in's base package, so the diff in
        // the test starts from the bytes the updater patches.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("agileplugin.json")) {
            return in.readAllBytes();
        }
    }

    /** The installed game plug-in's base package is an asset of the host, its installed copy a file, with its version dir. */
    private static void installBasePlugin(AgilePlugin game) throws Exception {
        // basePlugin() reads these same asset bytes, so a patch made in the test applies to this
        // base.
        game.getPluginInfo().path = "asset://agileplugin.json";
        File installed = new File(game.getApkFilePath());
        installed.getParentFile().mkdirs();
        // The installed copy only has to exist. Its content is not the base package, which comes
        // from the asset path set above.
        Files.write(installed.toPath(), "installed".getBytes(StandardCharsets.UTF_8));
        PathManager.getInstance(game.getBaseApplication()).getVersionDir(game.getPluginName()).mkdirs();
    }

    private void listWhole(String md5) {
        JsonObject bean = bean();
        // Whole-package entries fill the package* fields, while servePatch fills the service*
        // fields instead. That is the only way the two kinds of entry differ here.
        bean.addProperty("packageAddress", "plugins/obrevo_game_8.apk");
        bean.addProperty("packageName", "obrevo_game_8.apk");
        bean.addProperty("packageMd5", md5);
        // Adding to pluginVersions puts the entry into the version list that the server answers
        // with.
        server.state().pluginVersions.add(bean);
    }

    private void servePatch(byte[] patch) throws Exception {
        // The bytes are held under the name in serviceAddress, which differs from the listed
        // serviceName.
        server.state().pluginFiles.put("hdiffpatch_1_to_8.bin", patch);
        JsonObject bean = bean();
        bean.addProperty("serviceAddress", "plugins/hdiffpatch_1_to_8.bin");
        bean.addProperty("serviceName", "obrevo_game_pluginPatch_1_to_8.bin");
        // The MD5 covers the exact served bytes, so the download's check passes even when the
        // content is not a valid diff.
        bean.addProperty("serviceMd5", md5(patch));
        server.state().pluginVersions.add(bean);
    }

    @Test
    public void remotePluginIsDownloadedRetriedAndCheckedUpToItsDex() throws Exception {
        byte[] apk = "remote plug-in".getBytes(StandardCharsets.UTF_8);
        server.state().pluginFiles.put("obrevo_game_9.apk", apk);
        // startSdk waits for the install and returns the PluginInfo task queue that the loader is
        // given.
        PluginInfo queue = startSdk();
        RemotePluginInfo info = new RemotePluginInfo();
        info.setPackageAddress("plugins/obrevo_game_9.apk");
        info.setPackageMd5(md5(apk));
        info.setPluginVersion("9");
        AtomicReference<WLPluginInstallResult> failed = new AtomicReference<>();

        new RemotePluginLoader(queue, new PluginInfo.RemotePluginCallback() {
            @Override public void onSuccess() { }
            @Override public void onFailure(WLPluginInstallResult result) { failed.set(result); }
        }).loadRemotePlugin(info, true);
        // Only onFailure sets the reference, so a success would never satisfy this wait.
        PluginInitTest.waitFor(() -> failed.get() != null);

        // Its MD5 matches; its name is read from the dex, so it fails the name check after its retries.
        assertEquals(-1013, failed.get().errorCode);
        // The message must name the plug-in it was meant to be, obrevo_game, and also contain
        // "[3]". extraMsg is passed first so that it shows when the assertion fails.
        assertTrue(failed.get().extraMsg, failed.get().extraMsg.contains("is not the plugin[obrevo_game]") && failed.get().extraMsg.contains("[3]"));
    }

    /** A caller's update (nothing in the app calls WLCGConfig.updatePlugin) gets its result. */
    @Test
    public void callersUpdateIsRefusedForAnotherPlugInAndFailsForAFileTheHostDoesNotServe() throws Exception {
        startSdk();
        List<WLPluginUpdateResult> results = new CopyOnWriteArrayList<>();
        WLPluginUpdate other = new WLPluginUpdate();
        other.setPluginName("other_game");
        // The first result is read right after the call returns, so a name mismatch is expected to
        // be answered synchronously, before any download.
        WLCGConfig.updatePlugin(other, results::add);
        assertEquals("pluginName not match:other_game", results.get(0).extraMsg);

        WLPluginUpdate whole = new WLPluginUpdate();
        whole.setPluginName(GamePluginStandIn.NAME);
        whole.setPluginPath(server.baseUrl() + "/plugins/obrevo_game_9.apk");
        // obrevo_game_9.apk is not put in pluginFiles in this test, so the server does not serve
        // it, and the update is expected to fail with 107 as in the whole-plug-in case. The
        // empty-bytes MD5 only fills the field.
        whole.setPluginMD5(md5(new byte[0]));
        WLCGConfig.updatePlugin(whole, results::add);
        // The second answer comes asynchronously, so the test waits until two results are in.
        PluginInitTest.waitFor(() -> results.size() == 2);
        assertEquals(220, results.get(1).updateResultCode);
        assertEquals(107, results.get(1).errorCode);
    }

    /** The local update's copy (reached by a rollback) with less than three times the plug-in's size free. */
    @Test
    public void localCopyWithoutThreeTimesThePlugInsSizeFreeReportsItsFailure() throws Exception {
        PluginInfo queue = startSdk();
        File large = new File(queue.application.getCacheDir(), "obrevo_game_large.apk");
        try (RandomAccessFile f = new RandomAccessFile(large, "rw")) {
            // The file's length is set to the directory's usable space, so whatever is left free
            // is less than three times its size.
            f.setLength(large.getParentFile().getUsableSpace());
        }
        WLPluginUpdate update = new WLPluginUpdate();
        update.setPluginName(GamePluginStandIn.NAME);
        update.setPluginPath(large.getAbsolutePath());
        List<WLPluginUpdateResult> results = new CopyOnWriteArrayList<>();
        try {
            // run() is called on the test thread, so results already holds the answer when it
            // returns. The finally removes the large file even if run throws.
            new MockAliLogicRunnable(queue.agilePlugin, update, results::add).run();
        } finally {
            large.delete();
        }

        assertEquals(220, results.get(0).updateResultCode);
        // -1000, together with the "not enough space" message, is the expected failure for the
        // copy.
        assertEquals(-1000, results.get(0).errorCode);
        assertTrue(results.get(0).extraMsg, results.get(0).extraMsg.contains("not enough space"));
    }

    /** The update tasks hand the updater a copy of the update; the copy keeps the tenant key. */
    @Test
    public void aCopiedWholeOrPatchUpdateKeepsItsTenantKey() {
        // Both update types are built and cloned separately, because each has its own cloneOne.
        WLPluginUpdate whole = new WLPluginUpdate();
        whole.setTenantKey("tenant-1");
        WLPatchPluginUpdate patch = new WLPatchPluginUpdate();
        patch.setTenantKey("tenant-1");
        assertEquals("tenant-1", whole.cloneOne().getTenantKey());
        assertEquals("tenant-1", patch.cloneOne().getTenantKey());
    }

    /** The SDK's debug switches (nothing in the app sets them): a test tenant's list, its check's steps told. */
    @Test
    public void debugSwitchesReadTheTestTenantsVersionListAndTellTheCheckSteps() throws Exception {
        WLCGSdkSingleTest debug = WLCGSdkSingleTest.getInstance();
        debug.setTestTenantKey("test-tenant");
        debug.setReportPluginUpdateCheckProgressEvent(true);
        try {
            // bean() lists this entry for tenantId standin-tenant, not test-tenant. That is why
            // the check skips the version and reports the step as code 300.
            listWhole(md5(new byte[0]));
            startUpdateCheck();
            // The list is read with the test tenant's key; its version, for another tenant, is skipped, and the step told.
            PluginInitTest.waitFor(() -> events.stream().anyMatch(e -> e.getIntExtra("wlcg_event_code", 0) == 300
                    && e.getStringExtra("wlcg_event_info").contains("[test-tenant]")));
        } finally {
            // Both switches are on a shared singleton, so the finally clears them, whatever the
            // outcome, to keep them out of later tests.
            debug.setTestTenantKey(null);
            debug.setReportPluginUpdateCheckProgressEvent(false);
        }
    }

    /** Runs the update check that an install starts, once the host has set its package name and environment. */
    private JsonObject startSdkAndWaitForUpdateResult() throws Exception {
        // startUpdateCheck returns before the check ends. The result arrives as a broadcast and is
        // polled for.
        startUpdateCheck();
        PluginInitTest.waitFor(() -> updateResult() != null);
        Intent result = updateResult();
        assertNotNull(result);
        // The result's details are a JSON string in the wlcg_event_info extra. They are parsed so
        // that the tests can read updateResultCode and errorCode.
        return JsonParser.parseString(result.getStringExtra("wlcg_event_info")).getAsJsonObject();
    }

    private static void startUpdateCheck() throws Exception {
        PluginInfo queue = startSdk();
        // Set to the same values that bean() writes into appPackName and env, so the listed
        // entries match this host.
        WLCGConfig.setAppPackageName(queue.application.getPackageName());
        WLCGConfig.setAppEnv("release");
        ((PluginUpdateChecker) ServiceRegistry.get(ModuleMarkerC.class))
                .requestPluginUpdate(queue.application, queue.agilePlugin, new PluginUpdateHandler(queue));
    }

    /** Starts the SDK (its own update check off) and waits for the game plug-in's install. */
    private static PluginInfo startSdk() throws Exception {
        // Auto update is off, so the first result event that updateResult finds belongs to the
        // check the test starts itself.
        WLCGConfig.setPluginAutoUpdate(false);
        ObreVoPlugin plugin = (ObreVoPlugin) ServiceLocator.get(SpeedTestContract.class);
        // A speed-test request for game g1 is what starts the SDK here. Both callbacks are
        // ignored, because only the install status is waited for.
        plugin.requestSpeedTest(ApiPaths.buildUrl("/api/v2/wl-params?game_code=g1"), new SpeedTestContract.SpeedTestCallback() {
            @Override public void onProgress(int code) { }
            @Override public void onComplete(SpeedTestContract.SpeedTestResult r) { }
        });
        // GameService's shared taskQueue is the PluginInfo whose application and agilePlugin the
        // other helpers use.
        PluginInfo queue = GameService.getInstance().taskQueue;
        PluginInitTest.waitFor(() -> queue.installStatus == 2);
        // installBasePlugin needs the installed agilePlugin for its paths, so it runs after the
        // wait.
        installBasePlugin(queue.agilePlugin);
        return queue;
    }

    private Intent updateResult() {
        for (Intent e : events) {
            // Type 200 with code 300 is an update step; the others are update results.
            if (e.getIntExtra("wlcg_event_type", 0) == 200 && e.getIntExtra("wlcg_event_code", 0) != 300) {
                return e;
            }
        }
        return null;
    }

    private JsonObject bean() {
        // Fields shared by both kinds of entry; listWhole and servePatch add the package or
        // service fields on top. Its appPackName and env match what startUpdateCheck sets, while
        // its tenantId differs from the debug test's test-tenant key.
        JsonObject bean = new JsonObject();
        bean.addProperty("id", "v8");
        bean.addProperty("version", "1");
        bean.addProperty("systemType", "1");
        bean.addProperty("status", 1);
        bean.addProperty("tenantId", "standin-tenant");
        bean.addProperty("appPackName", RuntimeEnvironment.getApplication().getPackageName());
        bean.addProperty("env", "release");
        return bean;
    }

    static String md5(byte[] bytes) throws Exception {
        // BigInteger drops leading zeros, so %032x pads the digest back to 32 lowercase hex
        // digits; a digest starting with byte 0x0a still prints as "0a...". Signum 1 keeps a first
        // byte of 0x80 or more from making the number negative.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
