/*
 * Downloads and installs for the mini game are exercised here against a local HTTP server and
 * Robolectric shadows: the full-game and attract-flow APK handlers, the queued lite-video
 * downloader, the channel-stamping installer, relaunching an installed game, and the
 * download-space check. Listener callbacks from the APK handlers become short strings in the
 * shared events list, and lite-video results are collected through DownloadListener2. The work
 * finishes on other threads, so each test polls with waitFor until the expected result shows. A
 * fresh server is started before each test, and it is stopped only after settle() returns.
 */
package app.mini.download;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.mini.MiniLauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.netease.android.cloudgame.config.MibeTix;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.plugin.export.interfaces.DownloadSpaceType;
import com.netease.android.cloudgame.plugin.export.interfaces.PatchUtil;
import com.netease.android.cloudgame.utils.MiniUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.gaming.netstats.MobileRunningContext;
import app.lanlatia.LanlaTiaWriter;
import app.mibetix.MiniLocalStore;
import app.mibetix.MiniV1Config;
import app.util.AttractFlowDownloadUtils;
import standin.StandInServer;
import unnamed.ReportClickListener;

/** Mini downloads: game and attract-flow APKs, lite videos, install, channel stamp, storage checks. */
@RunWith(RobolectricTestRunner.class)
public class MiniDownloadTest {
    private StandInServer server;
    private Application app;
    /**
     * Callbacks append to this list while the polling test thread reads it, so a copy-on-write
     * list lets the two overlap without locking. Insertion order is kept, which the check on index
     * 0 relies on.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() {
        server = StandInServer.start(0).pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        server.stop();
    }

    /**
     * Every MiniDownloadListener callback is reduced to one word. onError keeps only its code, so
     * a test can wait for an exact string such as "error 4". The progress values are dropped.
     */
    private MiniDownloadFactory.MiniDownloadListener recorder() {
        return new MiniDownloadFactory.MiniDownloadListener() {
            public void onError(int code, String message) { events.add("error " + code); }
            public void onSuccess() { events.add("success"); }
            public void onDownloading(long current, long total) { events.add("progress"); }
            public void onResume() { events.add("resume"); }
            public void onInstalled() { events.add("installed"); }
            public void onStart(MiniDownloadData info) { events.add("start"); }
            public void onPrepared() { events.add("prepared"); }
            public void onPaused(long current, long total) { events.add("paused"); }
        };
    }

    /**
     * Makes the shadow package manager report that the archive at this file's absolute path holds
     * the given package. The tests use it to make the downloaded file's package match or differ
     * from the one that was requested.
     */
    private void archiveHolds(File file, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The shadow keys the entry by path, so it can be registered before any file exists at
        // that path. It must be registered before start, because the check runs only once the
        // download ends.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
    }

    /**
     * The value is put into the server's config map, and then the "mini" group is fetched. The
     * method blocks until the fetch callback flips the flag, so the value is in place before the
     * caller goes on.
     */
    private void syncMiniConfig(String key, String value) throws Exception {
        server.state().microConfigsV2.put(key, value);
        // A one-element array because a lambda can only capture an effectively final variable.
        boolean[] done = {false};
        MibeTix.INSTANCE.fetchConfigs("mini", () -> done[0] = true);
        waitFor(() -> done[0]);
    }

    @Test
    public void fullGameApkDownloadsAndIsMarkedComplete() throws Exception {
        // createHandler(false) gives the ordinary game handler; the attract-flow test passes true.
        MiniDownloadFactory.MiniDownloader handler = new MiniDownloadFactory().createHandler(false);
        handler.addListener(recorder());
        archiveHolds(handler.getFile(), "com.example.fullgame");

        handler.start(app, new MiniDownloadData("com.example.fullgame", server.baseUrl() + "/download/full.apk", "m1"), false, true);

        waitFor(() -> events.contains("success"));
        assertEquals("start", events.get(0));
        // The cast reaches the handler's task field. A limit of Long.MAX_VALUE means this
        // full-game download runs without a rate limit.
        assertEquals(Long.MAX_VALUE, ((MiniDownloadFactory.MiniDownloadHandler) handler).task.downloadRateLimit);
        assertTrue(handler.getFile().length() > 0);
        assertTrue(handler.isDownloadComplete());
    }

    @Test
    public void apkOfAnotherPackageFailsItsCheck() throws Exception {
        MiniDownloadFactory.MiniDownloader handler = new MiniDownloadFactory().createHandler(false);
        handler.addListener(recorder());
        archiveHolds(handler.getFile(), "com.example.other");

        handler.start(app, new MiniDownloadData("com.example.fullgame", server.baseUrl() + "/download/full.apk", "m1"), true, true);

        // The recorder formats onError as "error " plus the code, so this waits for code 4, which
        // is what the package mismatch produces.
        waitFor(() -> events.contains("error 4"));
        // A file that fails the package check is deleted instead of kept.
        assertFalse(handler.getFile().exists());
    }

    @Test
    public void attractFlowApkDownloadsWithItsCompleteFlag() throws Exception {
        MiniDownloadFactory.MiniDownloader handler = new MiniDownloadFactory().createHandler(true);
        handler.addListener(recorder());
        // The attract-flow file location comes from AttractFlowDownloadUtils, so the archive info
        // is registered on that path.
        archiveHolds(AttractFlowDownloadUtils.getFile(), "com.example.attract");

        handler.start(app, new MiniDownloadData("com.example.attract", server.baseUrl() + "/download/attract.apk", null), false, true);

        waitFor(() -> events.contains("success"));
        // Completion is also persisted in MiniLocalStore under attractFlowCompleteKey, and an
        // unset key reads as false.
        assertTrue(MiniLocalStore.INSTANCE.getBooleanOrFalse(AttractFlowDownloadUtils.attractFlowCompleteKey));
        assertTrue(handler.isDownloadComplete());
    }

    @Test
    public void liteVideoIsSavedToDownloadsAndScanned() throws Exception {
        // The lite-video downloader is the DownloadController returned by getLogQueue.
        DownloadController<String> downloader = new MobileRunningContext().getLogQueue();
        File[] saved = new File[1];
        VideoData video = new VideoData(server.baseUrl() + "/download/clip.mp4", 10, true, true);
        video.handler = new DownloadListener2() {
            public void onFail(int code, long retry) { }
            public void onStart() { }
            public void onSuccess(File file) { saved[0] = file; }
        };

        // Handing the VideoData to setListener is what queues the download.
        downloader.setListener(video);

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Three things must all hold: the success callback has run, a file of the same name exists
        // in the public Downloads directory, and at least one broadcast has been sent.
        waitFor(() -> saved[0] != null && new File(downloads, saved[0].getName()).isFile()
                && !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // Only the names are compared, because the scan targets the copy in Downloads, not
        // necessarily the file that onSuccess reported.
        assertEquals(saved[0].getName(), new File(scan.getData().getPath()).getName());
    }

    /**
     * Queues two lite videos on a slow download host, the second while the first still downloads,
     * and returns the list their successes are added to.
     */
    private List<File> queueTwoSlowVideos(boolean saveGallery) throws InterruptedException {
        // At 100 bytes a second the first download is still running after the 1.1 second sleep
        // below, so the second really does queue behind it.
        server.state().downloadBytesPerSecond = 100;
        DownloadController<String> downloader = new MobileRunningContext().getLogQueue();
        List<File> saved = new CopyOnWriteArrayList<>();
        // One listener serves both videos, so the list fills in completion order.
        DownloadListener2 recorder = new DownloadListener2() {
            public void onFail(int code, long retry) { }
            public void onStart() { }
            public void onSuccess(File file) { saved.add(file); }
        };
        VideoData first = new VideoData(server.baseUrl() + "/download/first.mp4", 10, true, saveGallery);
        VideoData second = new VideoData(server.baseUrl() + "/download/second.mp4", 10, true, saveGallery);
        first.handler = recorder;
        second.handler = recorder;

        downloader.setListener(first);
        // The downloader takes one request a second; the first is still downloading then.
        Thread.sleep(1100);
        downloader.setListener(second);
        return saved;
    }

    @Test
    public void aLiteVideoQueuedBehindAnotherKeepsItsUnfinishedRecordWhileItDownloads() throws Exception {
        List<File> saved = queueTwoSlowVideos(false);

        waitFor(() -> saved.size() == 1);
        // The unfinished-record string still names second.mp4 while it downloads. The "" default
        // makes a missing record fail the check.
        assertTrue(MiniV1Config.INSTANCE.getString("mini_store", "lite_video_unfinished", "").contains("second.mp4"));
        waitFor(() -> saved.size() == 2);
    }

    @Test
    public void aFailedCopyToDownloadsLeavesTheQueuedLiteVideoDownloading() throws Exception {
        // Replacing the Downloads directory with a plain file makes every copy into it fail. The
        // result of delete() is ignored because the directory may not exist yet, but createNewFile
        // must succeed.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.delete();
        assertTrue(downloads.createNewFile());
        List<File> saved = queueTwoSlowVideos(true);

        // The first video's copy fails while the second downloads; the second stays the one running.
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.gaming_lite_video_save_failure)));
        // When the failure toast shows, only the first download has succeeded.
        assertEquals(1, saved.size());
        assertTrue(MiniV1Config.INSTANCE.getString("mini_store", "lite_video_unfinished", "").contains("second.mp4"));
        waitFor(() -> saved.size() == 2);
    }

    @Test
    public void attractFlowInstallStampsTheChannelAndOpensTheInstaller() throws Exception {
        // Both attract-flow settings are synced from the server before installing, one fetch each.
        syncMiniConfig("attract_flow_switch", "true");
        syncMiniConfig("attract_flow_platforms", "android-mobile-apk");
        // A minimal zip with a single classes.dex entry is enough to carry a zip comment for the
        // channel stamp.
        File apk = AttractFlowDownloadUtils.getAttractFlowApkFile();
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
        }

        MiniUtils.INSTANCE.installApkWithChannel(app, apk, "com.netease.android.cloudgame", null);

        // The channel is stamped into the APK's zip comment as JSON, and readApkComment reads it
        // back.
        assertTrue(LanlaTiaWriter.readApkComment(apk).contains("\"micro_game_code\":\"qrsj_mini_cn_1\""));
        // The installer is opened with a VIEW intent of the APK MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void installedGameIsLaunchedInsteadOfInstalled() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.fullgame";
        shadowOf(app.getPackageManager()).installPackage(game);
        // The launcher query for this package needs a ResolveInfo to return, or the shadow finds
        // no activity to start.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.fullgame");
        android.content.pm.ResolveInfo entry = new android.content.pm.ResolveInfo();
        entry.activityInfo = new android.content.pm.ActivityInfo();
        entry.activityInfo.packageName = "com.example.fullgame";
        entry.activityInfo.name = "com.example.fullgame.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, entry);

        // The APK file is never created, so the test passes only if the installed-package branch
        // is taken.
        MiniUtils.INSTANCE.relaunchOrInstall(app, new File("unused.apk"), "com.example.fullgame");

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertNotNull(launch);
        assertEquals("com.example.fullgame", launch.getPackage());
    }

    @Test
    public void fullPackageDownloadIsDisabledOnlyWhenSwitchedOffAndShortOfSpace() {
        // 1 << 20 is 1,048,576 blocks for the total, free and available counts of the external
        // files directory.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20);
        assertEquals(DownloadSpaceType.ONLY_GAME, PatchUtil.refreshDownloadSpaceType());
        // The switch alone leaves the result at ONLY_GAME.
        MiniV1Config.INSTANCE.saveString("mini", "disable_download_full_package", "1");
        assertEquals(DownloadSpaceType.ONLY_GAME, PatchUtil.refreshDownloadSpaceType());
        // Long.MAX_VALUE / 2 is 4,611,686,018,427,387,903 bytes, more than any available space, so
        // with the switch already on both conditions hold and the type becomes DISABLE_DOWNLOAD.
        MiniV1Config.INSTANCE.saveString("mini", "limit_available_memory", String.valueOf(Long.MAX_VALUE / 2));
        assertEquals(DownloadSpaceType.DISABLE_DOWNLOAD, PatchUtil.refreshDownloadSpaceType());
    }

    @Test
    public void startNoticeTapSendsItsEvent() {
        ReportClickListener.REPORT_CLICK.onClick(null);
        ReportClickListener.NOOP_CLICK.onClick(null);

        // Counting exactly one matching log line under the "Reporter" tag shows that REPORT_CLICK
        // sends the event and NOOP_CLICK does not.
        long sent = ShadowLog.getLogsForTag("Reporter").stream()
                .filter(l -> l.msg.contains("mini_full_package_gamestart_notice_2")).count();
        assertEquals(1, sent);
    }
}
