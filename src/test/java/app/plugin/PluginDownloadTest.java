/*
 * The crash plug-in's install and update run here against files served by a local server, along
 * with the plug-in version-parse failure and signature reading in PluginUtils. Before each test a
 * MiniActivity is built and the platform login awaited until the account is ready. After each test
 * pending work is settled, the account logged out, and the server stopped. installCrashPlugin
 * triggers the wl-params request that registers plug-ins, then waits until the wl_catchcrash
 * install has failed and returns that plug-in. The tests then read its error codes.
 */
package app.plugin;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInfo;
import com.calbetra.agileplugin.PluginInstallResult;
import com.calbetra.agileplugin.PluginUpdateInfo;
import com.google.gson.JsonObject;
import com.netease.android.cloudgame.activity.MiniActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

import app.dynamic.PluginUtils;
import app.network.ApiPaths;
import app.plugin.obrevo.ObreVoPlugin;
import install.steps.InstallStep;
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
        // The login callback is ignored; readiness is polled instead.
        ServiceLocator.get(PlatformContract.class).login(activity, r -> { });
        // This waitFor gives up after about ten seconds without failing, so a login that never
        // completes shows up in the tests' own assertions.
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
        // The bytes are served under the plug-in's file name, so the download gets through and
        // only reading the file as a package fails.
        server.state().pluginFiles.put("wl_catchcrash.apk", file);
        AgilePlugin crash = installCrashPlugin();

        // The download succeeded (a failed one ends at -106); the package step cannot read the file.
        assertEquals(-104, crash.getInstallResult().errorCode);
    }

    /** The plug-in manager's blocking update check: the offered version is downloaded, MD5-checked and prepared. */
    @Test
    public void updateCheckDownloadsTheOfferedVersionUpToItsPackage() throws Exception {
        // The base file is served too, so the first install gets as far as the package step.
        server.state().pluginFiles.put("wl_catchcrash.apk", "not a package".getBytes(StandardCharsets.UTF_8));
        byte[] newer = "version 99, not a package either".getBytes(StandardCharsets.UTF_8);
        server.state().pluginFiles.put("wl_catchcrash_99.apk", newer);
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("version", 99);
        // The file name in this URL is the key the server serves the newer bytes under.
        upgrade.addProperty("downloadUrl", "https://plugin-host.example/plugins/wl_catchcrash_99.apk");
        // The digest is computed from the served bytes, so the MD5 check passes and the update
        // reaches the package step.
        upgrade.addProperty("downloadMd5", PluginUpdateTest.md5(newer));
        upgrade.addProperty("size", newer.length);
        server.state().pluginUpgrades.put("wl_catchcrash", upgrade);
        AgilePlugin crash = installCrashPlugin();

        PluginUpdateInfo result = crash.update();

        // The package step reads the downloaded file's package info, which it has not.
        assertEquals(-1, result.resultCode);
        assertEquals(-203, result.errorCode);
    }

    @Test
    public void aPlugInWhoseVersionIsNoNumberFailsItsInstallAndUpdateAndFreesTheInstallLock() {
        PluginInfo info = new PluginInfo();
        info.name = "wl_dotted";
        info.version = "1.0";
        // The plug-in is built directly, with a null first argument and no manager, so only its
        // own install and update code runs.
        AgilePlugin dotted = new AgilePlugin(null, RuntimeEnvironment.getApplication(), info.name, info);
        AtomicReference<PluginInstallResult> installed = new AtomicReference<>();

        // The result is read right after install returns, so the failure must already have been
        // reported through the callback by then.
        dotted.install(InstallStep.INSTALL_COMPLETE, installed::set);
        PluginUpdateInfo updated = dotted.update();

        // Reading the version "1.0" as a number fails both, and each releases the lock it took.
        assertEquals(-1000, installed.get().errorCode);
        assertEquals(-1000, updated.errorCode);
        // An unheld lock shows that neither failing call left the shared install-and-update lock
        // taken.
        assertFalse(dotted.mInstallAndUpdateLock.isLocked());
    }

    /** The package step takes a package's signer only from its verified entries. */
    @Test
    public void aSignedPackageReadsAsItsSignerAndAsUnsignedOnceAnEntryChangesAfterSigning() throws Exception {
        File dir = Files.createTempDirectory("signed").toFile();
        File keys = new File(dir, "keys.p12");
        // keytool from the running JDK generates an RSA key under alias "plugin". waitFor blocks
        // until the keystore file exists, and the file is then loaded as PKCS12.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
                "-storepass", "secret", "-alias", "plugin", "-keyalg", "RSA", "-dname", "CN=Plugin").start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret".toCharArray());
        X509Certificate cert = (X509Certificate) store.getCertificate("plugin");
        Properties config = new Properties();
        // The test config gives the path of the app's resource APK, which serves as a real package
        // to sign.
        config.load(getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
        File unsigned = copyWithDex(new File(config.getProperty("android_resource_apk")), new File(dir, "unsigned.apk"), "dex 1");
        File signed = new File(dir, "signed.apk");
        try (ZipFile zip = new ZipFile(unsigned); FileOutputStream out = new FileOutputStream(signed)) {
            // JarSigner signs every entry of the unsigned copy into signed.apk, writing its
            // signature files under the signer name CERT.
            new JarSigner.Builder((PrivateKey) store.getKey("plugin", "secret".toCharArray()),
                    CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(cert)))
                    .signerName("CERT").build().sign(zip, out);
        }
        // Replacing classes.dex after signing keeps the signature files, but that entry's digest
        // no longer matches.
        File changed = copyWithDex(signed, new File(dir, "changed.apk"), "dex 2");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

        // The signer is compared as the DER encoding of the generated certificate.
        assertArrayEquals(new Signature[]{new Signature(cert.getEncoded())},
                PluginUtils.getPackageInfoWithSignatures(pm, signed.getPath()).signatures);
        assertNull(PluginUtils.getPackageInfoWithSignatures(pm, changed.getPath()).signatures);
    }

    /**
     * Copies every entry except classes.dex by name, then appends a classes.dex holding the given
     * text, so the result has exactly one such entry and it comes last. Only names are carried
     * over; entry metadata is not copied.
     */
    private static File copyWithDex(File from, File to, String dex) throws Exception {
        try (ZipFile zip = new ZipFile(from); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(to))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (!entry.getName().equals("classes.dex")) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    zip.getInputStream(entry).transferTo(out);
                }
            }
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(dex.getBytes(StandardCharsets.UTF_8));
        }
        return to;
    }

    private static AgilePlugin installCrashPlugin() throws InterruptedException {
        ObreVoPlugin plugin = (ObreVoPlugin) ServiceLocator.get(SpeedTestContract.class);
        // Requesting the speed test with the wl-params URL is what registers the plug-ins and
        // starts the crash plug-in install.
        plugin.requestSpeedTest(ApiPaths.buildUrl("/api/v2/wl-params?game_code=g1"), new SpeedTestContract.SpeedTestCallback() {
            @Override public void onProgress(int code) { }
            @Override public void onComplete(SpeedTestContract.SpeedTestResult r) { }
        });
        AgilePluginManager manager = GameService.getInstance().pluginManager;
        // The plug-in may be registered before its install has finished, so both conditions are
        // polled.
        PluginInitTest.waitFor(() -> manager.getPlugin("wl_catchcrash") != null
                && manager.getPlugin("wl_catchcrash").getInstallState() == AgilePlugin.STATE_INSTALL_FAIL);
        return manager.getPlugin("wl_catchcrash");
    }
}
