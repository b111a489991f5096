/*
 * The shared base for the session tests, which brings up the StandInServer and a signed-in
 * HomeActivity before each test and tears both down after it. signIn runs first, as the @Before
 * step. A test must then call startSession before it uses screen, game, posted or called, because
 * startSession confirms the start dialog and waits for the WLGameFragment and the game plug-in's
 * video. posted is registered on the event bus in startSession and unregistered in stopServer.
 * stopServer logs out and stops the server so that the next test starts signed out.
 */
package app.plugin.obrevo;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.gaming.core.launcher.GameStartTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;
import android.view.WindowManager;

import com.google.gson.JsonParser;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.plugin.obrevo.handler.WLUserIdleHandler;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.event.EventBusHolder;
import app.event.EventBusImpl;
import app.event.Subscribe;
import app.gaming.netstats.StatsReporter;
import app.gaming.notify.QuitPrompt;
import d.a.a.a.a.streamconfig.FlagPair;
import d.a.a.a.a.streamconfig.StreamConfigMarkerC;
import android.os.Looper;


import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.core.activity.ActivityFinishGuard;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import standin.StandInServer;
import com.eldanex.gameplugin.GamePluginStandIn;
import start.Services;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/**
 * Opens the launcher (the home screen), whose quick view signs in and offers the start, and starts a
 * "wl_" game there on the partner SDK's game screen with the stand-in game plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WLSessionTestBase {
    StandInServer server;
    HomeActivity home;
    private ActivityController<HomeActivity> homeScreen;

    /**
     * Polls up to 1500 times, 20 ms apart, and idles the main looper before each sleep so posted
     * work can run. That gives about 30 seconds of sleeping in all. The final assert fails the
     * test if the condition never came true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0).pointAppHere();
        // The wl_ media region is set before the home screen opens, so the start the launcher
        // offers is already configured with it.
        server.state().mediaRegion = "wl_local";
        // The game plug-in is registered before the home screen is built, so the session can find
        // it when it starts.
        GamePluginStandIn.register(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ActivityFinishGuard.INSTANCE);
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).pushHandler = null;
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
        Services services = new Services(RuntimeEnvironment.getApplication());
        // runStarts is repeated on every poll until the account is logged in and the server sees
        // at least one push client.
        waitFor(() -> {
            services.runStarts();
            return AccountPref.getInstance().isLoggedIn() && server.pushClients() > 0;
        });
    }

    @After
    public void stopServer() throws InterruptedException {
        // Pending work settles first, so nothing still running posts to the bus or the server
        // during teardown.
        settle();
        ((EventBusImpl) EventBusHolder.bus).unregister(posted);
        // The home screen hosts game screens while it lives: the next test's launcher must not find it.
        if (homeScreen != null) {
            homeScreen.destroy();
        }
        // Logging out and refreshing the account leaves the next test's home screen to sign in
        // again.
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        settle();
        // The server stops last, after the second settle, once the logout has gone through.
        server.stop();
    }


    /** Events the session posts to the game screen's views. */
    public static final class Posted {
        /**
         * Events may be posted from other threads while a test reads them, and the copy-on-write
         * list lets last iterate without locking.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        /**
         * Each handler is chosen by its parameter type, and every one of them only appends the
         * event to events.
         */
        @Subscribe("quit prompt")
        public void on(QuitPrompt.QuitOptions o) { events.add(o); }

        @Subscribe("idle tip")
        public void on(WLUserIdleHandler.IdleEvent e) { events.add(e); }

        @Subscribe("stream menu")
        public void on(StreamConfigMarkerC e) { events.add(e); }

        @Subscribe("high fps")
        public void on(FlagPair e) { events.add(e); }

        <T> T last(Class<T> type) {
            // Scans from the end, so it returns the newest event of the given type, or null when
            // none was posted.
            for (int i = events.size() - 1; i >= 0; i--) {
                if (type.isInstance(events.get(i))) {
                    return type.cast(events.get(i));
                }
            }
            return null;
        }
    }

    /**
     * There is one Posted per test instance, and startSession registers it.
     */
    final Posted posted = new Posted();
    /**
     * screen and game are null until startSession has set them.
     */
    WLGameFragment screen;
    GamePluginStandIn game;

    /** Confirms the start the signed-in launcher offers for the "wl_" game; the home screen shows the fragment of its route. */
    void startSession() throws Exception {
        ((EventBusImpl) EventBusHolder.bus).register(posted);
        // The signed-in launcher offers the start as a GameConfirmDialog, which is clicked by its
        // gaming_confirm_start text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(click(confirm.getWindow().getDecorView(), confirm.getContext().getString(R.string.gaming_confirm_start)));

        // The game screen is the first fragment of the home screen's fragment manager.
        waitFor(() -> home.getSupportFragmentManager().getFragments().get(0) instanceof WLGameFragment);
        screen = (WLGameFragment) home.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> screen.getView() != null);
        // game is taken only once the plug-in instance exists and has its video, so the calls made
        // after this point are recorded on it.
        waitFor(() -> GamePluginStandIn.current != null && GamePluginStandIn.current.video != null);
        game = GamePluginStandIn.current;
    }

    /**
     * Matches a whole recorded call exactly, arguments included, unlike the prefix count in
     * WLSessionPartsTest.
     */
    boolean called(String call) {
        return game.calls.contains(call);
    }
}
