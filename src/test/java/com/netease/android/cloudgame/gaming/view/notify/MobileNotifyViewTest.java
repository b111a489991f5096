/*
 * Robolectric tests for the game screen's notify overlay, MobileNotifyView, driven only from
 * outside it: messages the local gateway sends, objects posted on the app's event bus, pushed
 * messages, connectivity broadcasts and touches. openGame registers a popup collector on the bus,
 * starts the server, signs in and opens the game screen. stop settles, unregisters the collector,
 * destroys the screen, logs out and settles again before stopping the server. Tests then read the
 * overlay's fields, such as the quit prompt, retry count, reconnect banner, centre toast, net bars
 * and notice handlers, or the popups collected from the bus.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.gaming.core.launcher.LaunchPiecesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.gson.JsonObject;

import com.netease.android.cloud.push.data.ResponseSupport1080;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.Instant;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;

import org.robolectric.shadows.ShadowNetworkInfo;

import app.network.NetworkMonitor2;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.gaming.netstats.QuitDialogHelper;
import app.gaming.netstats.StatsReporter;
import app.gaming.notify.QuitPrompt;
import app.gaming.notify.ReconnectOverlay;
import d.a.a.a.a.streamconfig.StreamConfigMarkerA;
import gaming.util.GamingUtil;
import ui.popup.config.IntBoolPair;
import ui.popup.config.PopupConfig;
import app.plugin.ServiceLocator;
import gaming.mobile.MobileGameScreenTest;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/**
 * The game screen's notify overlay: quit codes and errors from the gateway, queued prompts
 * and the quit confirm, the reconnect banner, pushed centre messages,
 * the net stats and weak-net bars, the queue privilege popup, the free-time
 * notice and the lite-video save tip.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileNotifyViewTest {
    private StandInServer server;
    /**
     * Kept so teardown can pause, stop and destroy the screen, and so the notice test can close it
     * and open it again.
     */
    private ActivityController<MobileActivity> screen;
    private MobileActivity game;
    /**
     * The overlay under test, found by id in the opened screen; it must be looked up again
     * whenever the screen is reopened.
     */
    private MobileNotifyView notify;
    /** The popups posted on the bus during the test. */
    private final java.util.List<PopupConfig> popups = new java.util.ArrayList<>();
    /**
     * An anonymous subscriber on the "popup" topic that stores each posted PopupConfig, so tests
     * can check popups that never appear in the overlay's views.
     */
    private final Object popupCollector = new Object() {
        @app.event.Subscribe("popup")
        public void on(PopupConfig popup) {
            popups.add(popup);
        }
    };

    @Before
    public void openGame() throws InterruptedException {
        ((EventBus2) EventBusHolder.bus).register(popupCollector);
        server = StandInServer.start(0).pointAppHere();
        MobileGameScreenTest.signIn();
        screen = MobileGameScreenTest.openGame(server);
        game = screen.get();
        notify = game.findViewById(R.id.gaming_mobile_notify_view);
    }

    @After
    public void stop() throws InterruptedException {
        // Runs while the collector and screen are still in place, so answers that are still
        // pending are delivered here.
        settle();
        ((EventBus2) EventBusHolder.bus).unregister(popupCollector);
        // Destroying the screen, then logging out and refreshing the account, leaves no signed-in
        // user; the second settle lets the requests these steps start finish before the server
        // stops.
        screen.pause().stop().destroy();
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        settle();
        server.stop();
    }

    /**
     * Builds a one-property gateway body, for example code("code", 403) gives {"code":403}.
     */
    private static JsonObject code(String key, int code) {
        JsonObject o = new JsonObject();
        o.addProperty(key, code);
        return o;
    }

    /**
     * Waits until the overlay holds a quit prompt that is showing and returns it; fails after
     * waitFor's timeout if none appears.
     */
    private QuitPrompt shownPrompt() throws InterruptedException {
        waitFor(() -> notify.quitDialog != null && notify.quitDialog.isShowing());
        return notify.quitDialog;
    }

    @Test
    public void aTimeoutCloseFromTheGatewayAsksToQuitAndSureLeavesTheGame() throws InterruptedException {
        // A close with code 403 is expected to map to the timeout quit reason.
        server.gatewaySend("close", code("code", 403));

        QuitPrompt prompt = shownPrompt();
        assertEquals(game.getString(R.string.gaming_quit_reason_timeout), prompt.messageView.getText().toString());
        prompt.sureButton.performClick();
        waitFor(game::isFinishing);
    }

    @Test
    public void retryErrorsSuspendTheGameThreeTimesAndTheFourthEndsItAs1501() throws InterruptedException {
        // Three error messages with errcode 1512; the overlay is expected to count them in
        // retryCount without showing a quit prompt.
        for (int i = 0; i < 3; i++) {
            server.gatewaySend("error", code("errcode", 1512));
        }
        waitFor(() -> notify.retryCount == 3);
        assertTrue(notify.quitDialog == null || !notify.quitDialog.isShowing());

        // The fourth one goes past the three retries, and the prompt is expected to report code
        // 1501, not 1512.
        server.gatewaySend("error", code("errcode", 1512));

        assertEquals(game.getString(R.string.gaming_quit_reason_unknown, 1501), shownPrompt().messageView.getText().toString());
    }

    @Test
    public void promptsWaitTheirTurnAndTheQuitConfirmReleasesThenLeaves() throws InterruptedException {
        // Queues a switch-reason prompt first, so the quit confirm asked for next has to wait
        // behind it; pendingQueue holding one entry shows that it did.
        new QuitPrompt.QuitOptions(R.string.gaming_quit_reason_switch).withCancel(R.string.common_cancel).enqueue();
        QuitDialogHelper.instance.showQuitDialog(GamingUtil.getRuntime(game), game, true, true);
        QuitPrompt prompt = notify.quitDialog;
        assertEquals(game.getString(R.string.gaming_quit_reason_switch), prompt.messageView.getText().toString());
        assertEquals(1, prompt.pendingQueue.size());

        // Cancelling the prompt now showing releases the next one in the same dialog: the
        // disconnect-titled quit confirm with the short play time tip.
        prompt.cancelButton.performClick();

        assertEquals(game.getString(R.string.gaming_quit_title_dc), prompt.titleView.getText().toString());
        assertTrue(prompt.messageView.getText().toString().contains(game.getString(R.string.gaming_quit_short_play_time_tip)));
        prompt.sureButton.performClick();
        waitFor(game::isFinishing);
    }

    @Test
    public void theReconnectBannerRestartsTheSessionAfterThreeSeconds() throws InterruptedException {
        // The auth count before the banner appears; a later, higher count shows that the session
        // connected again.
        int auths = server.state().gatewayAuths;
        ((EventBus2) EventBusHolder.bus).post(new ReconnectOverlay.ReconnectState(R.string.gaming_input_lost));
        assertEquals(View.VISIBLE, notify.reconnectHandler.reconnectView.getVisibility());
        assertEquals(game.getString(R.string.gaming_input_lost), notify.reconnectHandler.reconnectText.getText().toString());

        // After three seconds of looper time the banner is expected to hide and a new gateway auth
        // to follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.GONE, notify.reconnectHandler.reconnectView.getVisibility());
        waitFor(() -> server.state().gatewayAuths > auths);
    }

    @Test
    public void pushedInGameMessagesShowInTheCentreOneAfterAnother() throws Exception {
        // As the push connection hands on a decoded "user_is_support_1080" message.
        ((EventBus2) EventBusHolder.bus).post(new ResponseSupport1080().fromJson(message("first")));
        ((EventBus2) EventBusHolder.bus).post(new ResponseSupport1080().fromJson(message("second")));

        // The first message is shown and the second waits in the toast's queue.
        waitFor(() -> notify.centerToast != null && notify.centerToast.messageQueue.size() == 1);
        assertEquals("first", notify.centerToast.titleText.getText().toString());
        // Four seconds of looper time take the first message off, and the second is expected to
        // take its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("second", notify.centerToast.titleText.getText().toString());
    }

    @Test
    public void aPushedMessageShorterThanTheFadeShowsAndFadesAtOnce() throws Exception {
        ((EventBus2) EventBusHolder.bus).post(new ResponseSupport1080().fromJson(message("brief").put("duration", 1000)));

        // The text is set during post, with no idling; with a duration of 1000 ms, two seconds of
        // looper time are enough for the container to be gone.
        assertEquals("brief", notify.centerToast.titleText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, notify.centerToast.container.getVisibility());
    }

    /**
     * Builds the push payload for op user_is_support_1080 with the text as msg, scene 0 and the
     * platforms list [3].
     */
    private static JSONObject message(String text) throws JSONException {
        JSONObject data = new JSONObject().put("msg", text).put("scene", 0).put("platforms", new JSONArray().put(3));
        return new JSONObject().put("op", "user_is_support_1080").put("data", data);
    }

    @Test
    public void theNetStatSwitchShowsTheStatsAndBadSamplesAfterTheFirstFrameRaiseTheWeakNetBar() throws InterruptedException {
        // The weak-net bar shows at most once per 5 minutes from the clock's start.
        SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-16T12:00:00Z").toEpochMilli());
        // The runtime's reporter; passing stats to dispatchStats has the same effect as stats
        // coming from the stream.
        StatsReporter reporter = (StatsReporter) GamingUtil.getRuntime(game).getRtcReporter();
        StatsReporter.OverlayRenderer stats = new StatsReporter.OverlayRenderer(reporter);
        // A valid sample with 120 ms latency, expected to count as a bad sample and to show in the
        // delay text.
        stats.stats.valid = true;
        stats.stats.latencyMs = 120;
        ((EventBus2) EventBusHolder.bus).post(new NotifyDialogView.NetStateEvent(true));
        ((EventBus2) EventBusHolder.bus).post(new StreamConfigMarkerA());
        // The net-stat switch and the first-frame marker are posted first, and 10 s pass, so the
        // sample arrives after the first frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        reporter.dispatchStats(stats);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, notify.netStatusView.netStatLayout.getVisibility());
        assertTrue(notify.netStatusView.delayText.getText().toString().contains("120"));
        assertEquals(View.VISIBLE, notify.mobileNotify.weakNetLayout.getVisibility());
        // Five more seconds of looper time are expected to hide the weak-net bar again, while the
        // stats stay on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, notify.mobileNotify.weakNetLayout.getVisibility());
    }

    @Test
    public void theNoticesOfQueuePrivilegeFreeTimeAndLiteVideoSaving() throws InterruptedException {
        JsonObject privilege = new JsonObject();
        privilege.addProperty("count", 2);
        privilege.addProperty("duration", 1.5);
        privilege.addProperty("expire_time", 1800000000L);
        // A queue privilege of 2 jumps is stored for the user; the screen is then reopened, so the
        // new start reads it from the server.
        server.state().userValues.put("user_queue_privilege_dict", privilege);
        screen.pause().stop().destroy();
        // Cleared so that only popups from the reopened screen are checked.
        popups.clear();
        screen = MobileGameScreenTest.openGame(server);
        game = screen.get();
        notify = game.findViewById(R.id.gaming_mobile_notify_view);
        waitFor(() -> !popups.isEmpty());
        assertTrue(popups.get(0).content.toString().startsWith("You have 2 queue jumps of "));

        ((EventBus2) EventBusHolder.bus).post(new FreeTimeLimitHandler.FreeTimeLimitEvent(true));
        // A FreeTimeLimitEvent with true is expected to show the free-time notice, whose text
        // reads 300.
        waitFor(() -> notify.freeTimeLimitHandler.binding.root.getVisibility() == View.VISIBLE);
        assertEquals("300", notify.freeTimeLimitHandler.binding.htmlText.getText().toString());

        ((EventBus2) EventBusHolder.bus).post(new IntBoolPair(40, true));
        // The pair (40, true) shows the save tip with progress 40; the pair (0, false) hides it,
        // and neither needs the looper to run.
        assertEquals(game.getString(R.string.gaming_lite_video_save_progress, 40), notify.liteVideoTipsHandler.binding.gamingMobileSaveLiteVideosText.getText().toString());
        assertEquals(View.VISIBLE, notify.liteVideoTipsHandler.binding.getRoot().getVisibility());
        ((EventBus2) EventBusHolder.bus).post(new IntBoolPair(0, false));
        assertEquals(View.GONE, notify.liteVideoTipsHandler.binding.getRoot().getVisibility());
    }

    @Test
    public void tenMinutesWithoutATouchEndTheGameWithTheIdleTip() throws InterruptedException {
        // After 9 idle minutes a touch resets the idle clock. Another 9 minutes stay under the
        // limit, and 2 more, 11 minutes since the touch, are expected to bring up the idle quit
        // prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(notify.quitDialog == null || !notify.quitDialog.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        assertEquals(game.getString(R.string.gaming_idle_quit_game_tip), shownPrompt().messageView.getText().toString());
    }

    @Test
    public void aSwitchToMobileDataDuringTheGameRemindsThePlayer() throws InterruptedException {
        // Connects on Wi-Fi and then on mobile data, sending a connectivity broadcast after each,
        // so the monitor sees a change from Wi-Fi to mobile.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            NetworkMonitor2.connectivityReceiver.onReceive(game, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The reminder is expected as a popup posted on the bus, so it is looked for among the
        // collected popups by its text.
        waitFor(() -> popups.stream().anyMatch(p -> game.getString(R.string.gaming_mobile_network_remind).equals(String.valueOf(p.content))));
    }
}
