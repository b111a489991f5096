package com.netease.android.cloudgame.gaming.core.launcher;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.gaming.core.launcher.LaunchPiecesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.dialog.BadNetworkDownloadDialog;
import com.netease.android.cloudgame.gaming.view.dialog.GameBadNetworkDialog;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudgame.gaming.view.dialog.GameMobileNetworkRemindDialog;
import com.netease.android.cloudgame.mini.UserInfoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.widget.CheckBox;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import app.core.activity.ActivityFinishGuard;
import app.game.status.GamePlayingService;
import com.netease.android.cloudgame.commonui.dialog.BaseDialog;
import app.ui.dialog.CommonDialog2;
import app.gaming.queue.GameQueueResultDialog;
import app.lib.core.common.speed.SpeedTester;
import app.gaming.launch.PrestartPrefs;
import app.mibetix.MiniV1Config;
import app.network.NetworkMonitor2;
import app.mini.download.MiniDownloadFactory;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import standin.ServerState;
import standin.StandInServer;
import start.Services;
import ui.contract.AccountContract;
import ui.contract.PaymentContract;
import ui.contract.PlatformContract;

/**
 * The start from the launcher: the start, the prompts (trial, PC power), the
 * speed test, the queue, and the game screen with its RuntimeRequest and its prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private StandInServer server;
    private MiniActivity activity;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0).pointAppHere();
        // AppCore starts its activity tracker once per process, at the first consent, while the
        // first screen is being created: here each test's application gets it before its screen.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ActivityFinishGuard.INSTANCE);
        activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        // The launcher lives as long as the process: its push handler listens to the last test's socket.
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).pushHandler = null;
        ServiceLocator.get(PlatformContract.class).login(activity, r -> { });
        // The session starts the push service, whose socket brings the queue's moves.
        Services services = new Services(RuntimeEnvironment.getApplication());
        // Each round runs the service starts again, until the account reports signed in and the
        // server counts at least one push client.
        waitFor(() -> {
            services.runStarts();
            return AccountPref.getInstance().isLoggedIn() && server.pushClients() > 0;
        });
    }

    @After
    public void stopServer() throws InterruptedException {
        settle();
        // Logging out and refreshing the account leaves the next test's sign-in starting from a
        // signed-out state; the second settle covers the work those calls start.
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        settle();
        server.stop();
    }

    /** Clicks the first text view under view whose text is text; false when there is none. */
    public static boolean click(View view, String text) {
        // Depth-first search; contentEquals compares the characters of any CharSequence, so styled
        // text matches too. A match returns performClick's result, so a matching view without a
        // click listener gives false and the search moves on to later views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void click(Dialog dialog, int textId) {
        // Asserting here makes a missing button fail the test at the click, not at a later wait.
        assertTrue(click(dialog.getWindow().getDecorView(), dialog.getContext().getString(textId)));
    }

    /** The launcher's start that the entry screens' start controls make (the quick view's entry once signed in). */
    private void startGame() {
        // The arguments are the game code, "pc" and the source screen name.
        ServiceLocator.get(PaymentContract.class).openWebView(activity, "qrsj_mini_cn_1", "pc", "game_detail_ui");
    }

    /** Starts the game from the launcher and confirms the trial prompt. */
    private void tapStart() throws InterruptedException {
        startGame();
        // The trial prompt shows asynchronously, so it is awaited before its confirm button is
        // clicked.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        click(ShadowDialog.getLatestDialog(), R.string.gaming_confirm_start);
    }

    private RuntimeRequest gameScreenOpened() throws InterruptedException {
        // peek leaves the intent queued while polling, and get then takes it off, so a later call
        // sees only a newer start. The request travels serialized in the "request" extra.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), next.getComponent().getClassName());
        return (RuntimeRequest) next.getSerializableExtra("request");
    }

    @Test
    public void tapStartTestsTheNetworkAndOpensTheGameWithItsTicket() throws InterruptedException {
        tapStart();

        RuntimeRequest request = gameScreenOpened();
        assertEquals("qrsj_mini_cn_1", request.gameCode);
        assertEquals(server.state().userId, request.userId);
        assertTrue(request.socketUrl.startsWith(server.gatewayUrl()));
        // Exactly one ticket and one network test were made for this start, and the launcher ends
        // in SUCCESS.
        assertEquals(1, server.state().tickets.size());
        assertEquals(1, server.state().networkTests);
        assertEquals(GameLauncher.LauncherStatus.SUCCESS, ((GameLauncher.LauncherRegistry) GameLauncher.instance).status);
    }

    @Test
    public void fullServerQueuesWithAMovingRankUntilATicketComes() throws InterruptedException {
        // One player ahead, moving each second: the dialog first shows the current rank, then rank
        // 1, then closes; a second start then opens the game.
        server.state().queueAhead = 1;
        server.state().queueStepSeconds = 1;
        tapStart();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameQueueResultDialog);
        GameQueueResultDialog queue = (GameQueueResultDialog) ShadowDialog.getLatestDialog();
        assertTrue(queue.binding.queueInfo.getText().toString().contains("No. " + queue.queueStatus.rankNumber));
        waitFor(() -> queue.queueStatus.rankNumber == 1);
        waitFor(() -> !queue.isShowing());

        startGame();
        assertEquals("qrsj_mini_cn_1", gameScreenOpened().gameCode);
    }

    @Test
    public void leavingTheQueueTakesTheUserOutOfIt() throws InterruptedException {
        server.state().queueAhead = 5;
        tapStart();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameQueueResultDialog);
        GameQueueResultDialog queue = (GameQueueResultDialog) ShadowDialog.getLatestDialog();

        // Leaving takes two steps: the queue dialog's button, then the OK of the dialog it opens.
        // The server then clears its queued entry and the queue dialog is gone.
        queue.binding.sureBtn.performClick();
        click(ShadowDialog.getLatestDialog(), com.netease.android.cloudgame.libapp.R.string.common_ok);

        waitFor(() -> server.state().queued == null);
        assertTrue(!queue.isShowing());
    }

    @Test
    public void highTierGameWithoutPowerOffersToBuyItAndStops() throws InterruptedException {
        // A game tagged pchigh, for a user whose cloud PC lock status is true: the start stops at
        // a dialog offering to unlock, and no ticket is issued.
        JsonArray tags = new JsonArray();
        tags.add("pchigh");
        server.state().gameTags.put("qrsj_mini_cn_1", tags);
        server.state().userValues.put("user_cloud_pc_lock_status", new JsonPrimitive(true));

        startGame();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog2);
        CommonDialog2 dialog = (CommonDialog2) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gaming_pc_high_game_unlock_immediate), dialog.positiveText.toString());
        assertTrue(server.state().tickets.isEmpty());
    }

    @Test
    public void slowNetworkShowsTheBadNetworkDialogAndRetryStartsTheGame() throws InterruptedException {
        // 100 000 bytes per second over a 600 ms bandwidth test is expected to count as too slow,
        // so the bad-network dialog shows and no game screen opens.
        server.state().speedTestBytesPerSecond = 100_000;
        SpeedTester.durations.bandwidthMs = 600;
        tapStart();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameBadNetworkDialog);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // The retry runs with the server's speed setting changed and is expected to open the game.
        server.state().speedTestBytesPerSecond = 0;
        click(ShadowDialog.getLatestDialog(), R.string.gaming_network_test_retry);

        assertEquals("qrsj_mini_cn_1", gameScreenOpened().gameCode);
    }

    @Test
    public void slowNetworkWithTheOfficeSwitchDownloadsTheClientAndInstallsIt() throws InterruptedException {
        // Both office switches on, plus the full client's package and download URL, make a slow
        // network lead to the download dialog.
        for (String on : new String[]{"download_office_switch", "speed_test_download_office_switch"}) {
            MiniV1Config.INSTANCE.saveString("mini", on, "true");
        }
        MiniV1Config.INSTANCE.saveString("mini", "apk_package", "com.example.fullgame");
        MiniV1Config.INSTANCE.saveString("mini", "apk_game_office_url", server.baseUrl() + "/download/full.apk");
        android.content.pm.PackageInfo apk = new android.content.pm.PackageInfo();
        apk.packageName = "com.example.fullgame";
        // The shadow package manager is told that an archive at the download handler's file path
        // is com.example.fullgame, so the downloaded file reads as the configured package.
        String file = new MiniDownloadFactory().createHandler(false).getFile().getAbsolutePath();
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(file, apk);
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.state().speedTestBytesPerSecond = 100_000;
        SpeedTester.durations.bandwidthMs = 600;
        // The launcher lives as long as the process: an earlier test's measure is not this network's.
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).lastBps = 0;
        tapStart();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BadNetworkDownloadDialog);
        // After the download dialog an install intent follows, with the apk MIME type and a
        // content URI.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
    }

    @Test
    public void aStateResetAfterSignInRunsTheSilentLatencyTest() throws InterruptedException {
        GameLauncher.LauncherRegistry launcher = (GameLauncher.LauncherRegistry) GameLauncher.instance;
        // The launcher lives as long as the process: an earlier test's start has measured already.
        launcher.latencyStarted = false;
        // The cached latency results are cleared too, so detection has to run again in this test.
        launcher.latencyTester.latencyCache.clear();
        launcher.latencyTester.udpResults.clear();
        // reset_state in the v1 configs, read when the user info is fetched, is expected to start
        // the silent latency test, which reaches isLatencyDetected without issuing a ticket.
        server.state().microConfigsV1.put("reset_state", "true");

        ((UserInfoView) activity.findViewById(com.netease.android.cloudgame.libapp.R.id.entry_user_info)).fetchUserInfo();

        waitFor(launcher::isLatencyDetected);
        assertTrue(server.state().tickets.isEmpty());
    }
    /**
     * AVC High profile at level 4.1, the profile level given to the test's hardware decoder.
     */
    private static MediaCodecInfo.CodecProfileLevel avcHigh41() {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        return level;
    }

    @Test
    public void onMobileDataTheStartAsksFirstThenOffersTheQualityAndStartsLow() throws InterruptedException {
        // The host's clock starts at 1970, the day of an unset "no remind" date; the app stores the
        // real clock's day, so the host's clock is set to it.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The traffic reminder and the speed test tips are switched on, and the test waits for the
        // mini configs to be fetched before the start.
        MiniV1Config.INSTANCE.saveString("mini", "traffic_remind_switch", "true");
        server.state().microConfigsV2.put("speed_test_tips_switch", "true");
        boolean[] synced = {false};
        com.netease.android.cloudgame.config.MibeTix.INSTANCE.fetchConfigs("mini", () -> synced[0] = true);
        waitFor(() -> synced[0]);
        // A 1080p, 30 fps AVC format describes what the hardware decoder below supports, with
        // surface output.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // A device that decodes 1080p: the list the app read at its start is read again.
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("hw.avc").setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{avcHigh41()})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        // Mobile data becomes the active network, which the app learns through the broadcast
        // below.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The system's broadcast of the change, as the receiver that AppCore registers gets it.
        NetworkMonitor2.connectivityReceiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Expected order: first the mobile-data reminder, where no remind today is ticked and the
        // start confirmed; then the trial prompt; then a dialog with a remember box, whose cancel
        // leads to a low-quality start.
        startGame();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameMobileNetworkRemindDialog);
        Dialog mobile = ShadowDialog.getLatestDialog();
        // Unlike the dialog helper's click, this one is not asserted, so a missing no-remind
        // control shows up only in the date check below.
        click(mobile.getWindow().getDecorView(), activity.getString(R.string.gaming_no_remind_today));
        click(mobile, R.string.gaming_confirm_start);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        click(ShadowDialog.getLatestDialog(), R.string.gaming_confirm_start);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.remember_cb) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();

        assertEquals("low", gameScreenOpened().quality);
        // The no-remind choice saved today's date in the prestart prefs.
        assertTrue(android.text.format.DateUtils.isToday(PrestartPrefs.prefs.getLong("gaming_no_remind_date", 0L)));
        // Told "not today": the next start only toasts.
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).updateStatus(GameLauncher.LauncherStatus.INIT, null);
        ShadowToast.reset();
        startGame();
        waitFor(() -> activity.getString(R.string.gaming_toast_tips_when_mobile_network).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTicketHeldForAnotherGameIsDestroyedBeforeTheStart() throws InterruptedException {
        // A 1280x720 ticket for another game is issued on the server and pushed as queue_success,
        // so the playing service holds it before the start.
        ServerState.Ticket held = server.state().issueTicket("other_game", null, 1280, 720);
        GamePlayingService status = ServiceLocator.getNamed("gaming", GamePlayingService.class);
        server.push("queue_success", server.state().ticketJson(held, server.gatewayUrl()));
        waitFor(() -> status.getTicketLiveData().getValue() != null);

        tapStart();

        assertEquals("qrsj_mini_cn_1", gameScreenOpened().gameCode);
        // One ticket remains and it is for the started game, so the held one was destroyed rather
        // than kept beside it.
        assertEquals(1, server.state().tickets.size());
        assertEquals("qrsj_mini_cn_1", server.state().tickets.values().iterator().next().gameCode);
    }
}
