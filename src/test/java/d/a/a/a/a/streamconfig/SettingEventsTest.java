/*
 * Plays a PC cloud game against the local test server and checks the events the session runtime
 * posts on the app's event bus. The test registers itself before each test as a subscriber to
 * three topics, and every payload goes into one list in arrival order that the asserts index into.
 * playPcGame signs in, has the server issue a ticket, and builds the runtime activity the launcher
 * starts. It then waits until the RTC reporter names the server, so commands and frames are sent
 * only once the session is connected. Teardown unregisters and logs out before the server stops.
 */
package d.a.a.a.a.streamconfig;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.mini.MiniLauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.gaming.Input.KeyBoardType;
import com.netease.android.cloudgame.gaming.Input.MouseType;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.pc.RuntimeActivity;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.netstats.GamingRuntime;
import app.gaming.netstats.StatsReporter;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import gaming.util.GamingUtil;
import standin.ServerState;
import standin.StandInServer;
import ui.contract.PlatformContract;

/** In-game setting events that the PC session runtime posts: keyboard, pay request and frame-rate flags. */
@RunWith(RobolectricTestRunner.class)
public class SettingEventsTest {
    private StandInServer server;
    /**
     * Payloads in the order the bus delivered them; the tests read positions 0 and 1 and cast each
     * to its expected type.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * The topic string must match what the runtime posts. A mismatch leaves the list empty, and
     * the waits below never see their count.
     */
    @Subscribe("keyboard")
    public void on(InputConfig config) {
        events.add(config);
    }

    @Subscribe("payment")
    public void on(TextHolder request) {
        events.add(request);
    }

    @Subscribe("fps")
    public void on(FlagPair flags) {
        events.add(flags);
    }

    @Before
    public void start() {
        server = StandInServer.start(0).pointAppHere();
        // Registered before any game starts so that no event posted during setup is missed.
        EventBusHolder.bus.register(this);
    }

    @After
    public void stop() throws InterruptedException {
        settle();
        EventBusHolder.bus.unregister(this);
        // Logging out keeps the signed-in account from carrying into the next test. The second
        // settle lets that finish while the server still answers.
        ServiceLocator.get(PlatformContract.class).logout();
        settle();
        server.stop();
    }

    /** The PC game the launcher opens, signed in at the stand-in gateway. */
    private GamingRuntime playPcGame() throws InterruptedException {
        MiniActivity launcher = Robolectric.buildActivity(MiniActivity.class).setup().get();
        // The login result is ignored; the next line polls the account pref until sign-in
        // completes.
        ServiceLocator.get(PlatformContract.class).login(launcher, r -> { });
        waitFor(() -> AccountPref.getInstance().isLoggedIn());
        // The server issues a 1280x720 ticket for the PC game. Its JSON, which includes the
        // gateway URL, is parsed into the response the launcher would receive.
        ServerState.Ticket ticket = server.state().issueTicket("cloud_pc_demo", null, 1280, 720);
        TicketResponse response = new Gson().fromJson(server.state().ticketJson(ticket, server.gatewayUrl()), TicketResponse.class);
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).launchRuntime(launcher, response);
        // Launching records the next activity start on the launcher, and that intent is used to
        // build the runtime screen.
        RuntimeActivity screen = Robolectric.buildActivity(RuntimeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        GamingRuntime runtime = (GamingRuntime) GamingUtil.getRuntime(screen);
        // Gives the runtime the same 1280x720 size that the ticket asked for.
        runtime.getConfig().setDisplaySize(1280, 720);
        // A server name beginning with the test server's prefix shows the RTC session reached it.
        waitFor(() -> runtime.rtcReporter.serverName != null && runtime.rtcReporter.serverName.startsWith("standin-1"));
        return runtime;
    }

    @Test
    public void serverCommandsAskForTheSimpleKeyboardAndPassThePayRequestOn() throws InterruptedException {
        playPcGame();

        // Command 1 asks for the simple keyboard with no mouse. Command 109 carries a pay request
        // whose text is the rest of the line, here goods_1.
        server.gatewayInput("1");
        server.gatewayInput("109 goods_1");
        waitFor(() -> events.size() == 2);

        InputConfig keyboard = (InputConfig) events.get(0);
        assertEquals(KeyBoardType.SIMPLE_KEYBOARD, keyboard.keyboardType);
        assertEquals(MouseType.NONE, keyboard.mouseType);
        assertEquals("goods_1", ((TextHolder) events.get(1)).text);
    }

    @Test
    public void theFirstSizedFrameAfterTheFirstFramePostsTheFrameRateFlags() throws InterruptedException {
        GamingRuntime runtime = playPcGame();
        // The frame carries a rate of 30 and a codec but no size yet.
        StatsReporter.OverlayRenderer frame = new StatsReporter.OverlayRenderer(runtime.rtcReporter);
        frame.stats.fpsReceived = 30;
        frame.stats.codecName = "H264";

        // A frame without width and height posts nothing, which the empty list confirms.
        runtime.rtcReporter.consumeFrame(frame);
        assertTrue(events.isEmpty());
        frame.stats.frameWidth = "1280";
        frame.stats.frameHeight = "720";
        runtime.rtcReporter.consumeFrame(frame);

        FlagPair flags = (FlagPair) events.get(0);
        // The interactive flag is true exactly when the runtime's tryFps equals the 30 fps
        // reported, whatever tryFps holds.
        assertEquals(runtime.tryFps == 30, flags.interactive);
    }
}
