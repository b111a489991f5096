/*
 * Exercises the PC game screen as the launcher opens it. Each test signs in on MiniActivity
 * against a StandInServer. openPcGame then asks the server for a ticket, passes its JSON as a
 * TicketResponse to the launcher registry and builds the RuntimeActivity from the intent that
 * launch records. Tests then work on the screen's GamingRuntime: gateway input is read back from
 * the server with commands, timed behaviour runs by advancing Robolectric's main looper clock, and
 * event-bus subscribers are registered around each check and removed in finally. PcMenuTest reuses
 * the static openPcGame and commands.
 */
package com.netease.android.cloudgame.pc;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.mini.MiniLauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.pc.virtualview.VirtualButton;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;
import com.netease.android.cloudgame.runtime.RuntimeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.event.EventBusHolder;
import app.gaming.bridge.PcCommandHandler;
import app.gaming.input.keymap.MouseTouchHandler;
import app.gaming.input.keymap.OnlyMouseLayout;
import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.Input.MouseType;
import d.a.a.a.a.streamconfig.InputConfig;
import d.a.a.a.a.streamconfig.InputSettingsHolder;
import app.event.Subscribe;
import app.gaming.netstats.GamingRuntime;
import app.gaming.notify.InputStateEvent;
import app.mibetix.MiniV1Config;
import app.network.NetworkMonitor2;
import ui.popup.config.PopupConfig;
import app.gaming.netstats.StatsReporter;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import ui.contract.FeatureController;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import gaming.menu.PermissionResultHandler;
import gaming.util.GamingUtil;
import standin.ServerState;
import standin.StandInServer;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/** The PC game screen, its session runtime and the menu's mobile data reminder, opened as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class PcGameTest {
    private StandInServer server;
    private MiniActivity launcher;

    @Before
    public void signIn() throws InterruptedException {
        server = StandInServer.start(0).pointAppHere();
        launcher = Robolectric.buildActivity(MiniActivity.class).setup().get();
        ServiceLocator.get(PlatformContract.class).login(launcher, r -> { });
        // The login callback is ignored; the setup waits for the account preference to turn
        // logged-in.
        waitFor(() -> AccountPref.getInstance().isLoggedIn());
    }

    @After
    public void stop() throws InterruptedException {
        settle();
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        settle();
        server.stop();
    }

    /** The launcher's last step with a PC ticket from the stand-in: the screen it starts. */
    private RuntimeActivity openPcGame() {
        return openPcGame(server, launcher, "cloud_pc_demo");
    }

    /** The launcher's last step with a ticket for the game from the stand-in. */
    static RuntimeActivity openPcGame(StandInServer server, MiniActivity launcher, String gameCode) {
        // The ticket is issued at 1280 by 720, the same size the session test later reports for
        // its display.
        ServerState.Ticket ticket = server.state().issueTicket(gameCode, null, 1280, 720);
        TicketResponse response = new Gson().fromJson(server.state().ticketJson(ticket, server.gatewayUrl()), TicketResponse.class);
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).launchRuntime(launcher, response);
        // Robolectric records the started activity instead of running it. The intent is therefore
        // taken from the launcher's shadow, checked to target RuntimeActivity with a pc request,
        // and built here by hand.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RuntimeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((RuntimeRequest) next.getSerializableExtra("request")).pc);
        return Robolectric.buildActivity(RuntimeActivity.class, next).setup().get();
    }

    private static GamingRuntime runtimeOf(RuntimeActivity activity) {
        return (GamingRuntime) GamingUtil.getRuntime(activity);
    }

    @Test
    public void pcScreenRunsTheSessionAndAVirtualKeyReachesTheGateway() throws InterruptedException {
        RuntimeActivity activity = openPcGame();
        GamingRuntime runtime = runtimeOf(activity);
        // The screen hosts a RuntimeFragment as its first fragment.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof RuntimeFragment);

        // The input surface reports its size, which opens the gateway socket.
        runtime.getConfig().setDisplaySize(1280, 720);
        // The server records a playing session for this game code once the gateway is reached.
        waitFor(() -> server.state().playing != null && "cloud_pc_demo".equals(server.state().playing.gameCode));
        // The gateway's offer went to the RTC session and its info names the container.
        waitFor(() -> "127.0.0.1".equals(runtime.rtcReporter.offerIp)
                && runtime.rtcReporter.serverName != null && runtime.rtcReporter.serverName.startsWith("standin-1"));

        android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.VirtualKeyCode, "65")
                .addAttribute(R.attr.VirtualKeyName, "a")
                .build();
        // The key is built from attributes alone, code 65 and name a, and is never attached to the
        // screen; dispatching touches to it is enough.
        VirtualButton key = new VirtualButton(activity, attrs);
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));

        // The prefix 10 matches both the 104 and the 105 command, so this waits until at least two
        // such commands have arrived.
        waitFor(() -> commands("10").size() >= 2);
        // Each starts with the key's code, its name and 0; the fields after that are not compared.
        assertTrue(commands("104 ").get(0).startsWith("104 65 a 0 "));
        assertTrue(commands("105 ").get(0).startsWith("105 65 a 0 "));

        // Touch as mouse: a tap on a pad over the screen is a left click.
        FrameLayout screen = activity.findViewById(android.R.id.content);
        FrameLayout pad = new FrameLayout(activity);
        screen.addView(pad, new FrameLayout.LayoutParams(-1, -1));
        // The pad is laid out by hand to the screen's size so that it has bounds holding the touch
        // at 40, 40.
        pad.layout(0, 0, screen.getWidth(), screen.getHeight());
        new MouseTouchHandler().attach(pad, MouseType.TOUCH_MOUSE);
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 40, 0));
        // The tap is a down and an up at one point with no time between them, and it shows up as
        // one command with prefix 100 and one with 101.
        waitFor(() -> !commands("100 0 0 0 0 ").isEmpty() && !commands("101 0 0 0 0 ").isEmpty());
    }

    private List<String> commands(String prefix) {
        return commands(server, prefix);
    }

    /** The commands the game sent over the stand-in gateway that start with the prefix, oldest first. */
    static List<String> commands(StandInServer server, String prefix) {
        // Holds the list's lock while copying, so the snapshot does not race writers that lock it
        // as well. An empty result means no matching command has arrived yet, and callers poll it
        // with waitFor.
        List<String> out = new ArrayList<>();
        synchronized (server.state().gatewayInputs) {
            for (String cmd : server.state().gatewayInputs) {
                if (cmd.startsWith(prefix)) {
                    out.add(cmd);
                }
            }
        }
        return out;
    }

    /** Collects the loading states the runtime posts. */
    public static final class LoadingStates {
        /**
         * Loading flags in the order they were posted; the last one is the current state.
         */
        final List<Boolean> states = new ArrayList<>();

        @Subscribe("loading state")
        public void on(InputStateEvent.State state) {
            states.add(state.loading);
        }
    }

    @Test
    public void loadingEndIsHeldUntilTheConfiguredLimit() {
        // With a limit of 2, the end of loading is still held after 1.5 s of looper time and has
        // been posted by 2.5 s. After that the timeout is no longer armed.
        MiniV1Config.INSTANCE.saveString("mini", "pc_max_loading_time", "2");
        GamingRuntime runtime = runtimeOf(openPcGame());
        LoadingStates seen = new LoadingStates();
        EventBusHolder.bus.register(seen);
        try {
            // start arms the timeout when a limit is set; scheduleLoading(false) then asks to end
            // loading, and that end is held back.
            runtime.delayLoader.start();
            runtime.scheduleLoading(false);
            // idleFor advances the paused main looper's clock and runs each task that falls due,
            // so the delay passes without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertFalse(seen.states.contains(Boolean.FALSE));

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(Boolean.FALSE, seen.states.get(seen.states.size() - 1));
            assertFalse(runtime.delayLoader.timeoutArmed);
        } finally {
            // The bus is a shared static, so the collector is removed even when an assertion
            // fails.
            EventBusHolder.bus.unregister(seen);
        }
    }

    @Test
    public void withoutALimitTheLoadingStateAppliesAtOnce() {
        // A limit of 0 leaves the timeout unarmed, and the end of loading is posted on the next
        // idle.
        MiniV1Config.INSTANCE.saveString("mini", "pc_max_loading_time", "0");
        GamingRuntime runtime = runtimeOf(openPcGame());
        LoadingStates seen = new LoadingStates();
        EventBusHolder.bus.register(seen);
        try {
            runtime.delayLoader.start();
            assertFalse(runtime.delayLoader.timeoutArmed);
            runtime.scheduleLoading(false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Boolean.FALSE, seen.states.get(seen.states.size() - 1));
        } finally {
            EventBusHolder.bus.unregister(seen);
        }
    }

    @Test
    public void serverCommandsReportTheFrameRateAndTheScreenshotLimit() {
        RuntimeActivity activity = openPcGame();
        FrameLayout screen = activity.findViewById(android.R.id.content);
        PcCommandHandler handler = new PcCommandHandler();

        // The handler parses a command string: 112 with 58 sets the server-generated frame rate in
        // the runtime's StatsReporter to 58.
        handler.handleCommand("112 58", screen);
        assertEquals(Long.valueOf(58), ((StatsReporter) runtimeOf(activity).getRtcReporter()).getPropValue(IRtcReporter.RtcProp.server_generate_fps));

        handler.handleCommand("108 limit_reached", screen);
        assertEquals(activity.getString(R.string.gaming_screen_shot_frequency_msg), ShadowToast.getTextOfLatestToast());

        // The same words after a leading x show no toast, so the count stays at one.
        handler.handleCommand("x 108 limit_reached", screen);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * A controller stub that is always available and ready. Only isRunning differs, and it decides
     * which branch of the permission handler runs.
     */
    private static FeatureController controller(boolean running) {
        return new FeatureController() {
            public boolean isAvailable() { return true; }
            public boolean isReady() { return true; }
            public boolean isRunning() { return running; }
            public void init(android.app.Activity activity) { }
            public void start() { }
        };
    }

    @Test
    public void micPermissionAnswerUnmutesOrTellsItIsForbidden() {
        RuntimeActivity activity = openPcGame();
        FrameLayout screen = activity.findViewById(android.R.id.content);
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        boolean[] retried = {false};

        // A running controller leads to the unmute toast and stores microphone_mute as false. The
        // read defaults to true, so false must have been written.
        new PermissionResultHandler(screen, false, () -> retried[0] = true).onControllerReady(controller(true));
        assertEquals(activity.getString(R.string.gaming_audio_unmute_mic), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSharedPreferences("gaming_keyboard_shortcut", 0).getBoolean("microphone_mute", true));

        // A controller that is not running gets the forbidden toast after the main looper runs,
        // and the retry callback is called.
        new PermissionResultHandler(screen, false, () -> retried[0] = true).onControllerReady(controller(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.gaming_audio_permission_forbid), ShadowToast.getTextOfLatestToast());
        assertTrue(retried[0]);
    }

    @Test
    public void onMobileDataTheMenuRemindsOfItsUseUntilWifi() {
        // The reminder text holds an {x} placeholder that the popups fill in: after 121 s the two
        // popups read 2 min and 3 min.
        MiniV1Config.INSTANCE.saveString("mini", "cellular_increase_switch", "1");
        MiniV1Config.INSTANCE.saveString("mini", "cellular_increase_remind_text", "{x} min of mobile data");
        List<String> popups = new ArrayList<>();
        Object collector = new Object() {
            @Subscribe("popup")
            public void on(PopupConfig popup) {
                popups.add(popup.content.toString());
            }
        };
        EventBusHolder.bus.register(collector);
        try {
            RuntimeActivity activity = openPcGame();
            // The receiver is called directly while Robolectric's default active network is in
            // place, which the reminder treats as mobile data here.
            NetworkMonitor2.connectivityReceiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
            assertEquals(java.util.Arrays.asList("2 min of mobile data", "3 min of mobile data"), popups);

            // Once the active network is Wi-Fi and the receiver has been told, 240 s more of
            // looper time leave exactly three popups in all.
            shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            NetworkMonitor2.connectivityReceiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
            assertEquals(3, popups.size());
        } finally {
            EventBusHolder.bus.unregister(collector);
        }
    }

    @Test
    public void mouseOnlyOverlayShowsForItsInputTypeAndBindsTheKeyPlans() {
        RuntimeActivity activity = openPcGame();
        OnlyMouseLayout overlay = new OnlyMouseLayout(activity.findViewById(android.R.id.content));

        // An input config with the mouse-only keyboard type shows the overlay, and one with the
        // key-and-mouse type hides it again.
        EventBusHolder.bus.post(new InputSettingsHolder(new InputConfig(KeyBoardType.ONLY_MOUSE, MouseType.TOUCH_MOUSE)));
        assertEquals(android.view.View.VISIBLE, overlay.getVisibility());
        // The runtime's stats keep the game code from the ticket request.
        assertEquals("cloud_pc_demo", runtimeOf(activity).getStats().request.gameCode);

        EventBusHolder.bus.post(new InputSettingsHolder(new InputConfig(KeyBoardType.KEY_MOUSE, MouseType.TOUCH_MOUSE)));
        assertEquals(android.view.View.GONE, overlay.getVisibility());
    }
}
