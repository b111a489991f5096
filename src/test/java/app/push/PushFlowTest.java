package app.push;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.android.cloud.push.NotifyActivity;
import com.netease.android.cloud.push.PushActivity;
import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.gaming.core.launcher.GameStartTest;
import com.netease.android.cloudgame.libapp.R;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.activity.ActivityFinishGuard;
import app.network.ApiPaths;
import app.plugin.account.AccountPref;
import app.plugin.ServiceLocator;
import standin.ServerState;
import standin.StandInServer;
import gaming.mobile.MobileFragment;
import start.Services;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/**
 * Push: signing in starts the push service on the stand-in's push
 * socket; what the server pushes reaches the screens, dialogs and notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushFlowTest {
    private StandInServer server;
    private Services services;
    private Application app;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0).pointAppHere();
        ApiPaths.format(""); // the app started before the server: read the settings again
        app = RuntimeEnvironment.getApplication();
        services = new Services(app);
    }

    @After
    public void stop() throws InterruptedException {
        settle();
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        settle();
        server.stop();
    }

    @Test
    public void whatTheServerPushesReachesTheHomeTheNotificationsAndTheLogServer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        signedIn();

        push("micro_guided_pay_toast", "{\"msg\":\"VIP time is over\",\"pay_type\":1,\"btn\":\"Buy\",\"guided_type\":2}");
        await(() -> home.mNotDisappearTopToastView.getVisibility() == View.VISIBLE);
        push("message", "{\"no_read_num\":1,\"message\":{\"id\":\"m1\",\"title\":\"Hi\",\"content\":\"Hello\"}}");
        await(() -> notifications().size() == 1);

        Notification n = notifications().get(0);
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotifyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("m1", tap.getStringExtra("msg_id"));
        assertTrue(Robolectric.buildActivity(NotifyActivity.class, tap).setup().get().isFinishing());

        ServerState state = server.state();
        push("queue_success", state.ticketJson(state.issueTicket("g2", ServerState.REGION, 1280, 720), null).toString());
        await(() -> notifications().size() == 2);
        push("upload_log", "{\"user_id\":\"10001\",\"start_time\":1,\"end_time\":" + System.currentTimeMillis() / 1000 + "}");
        await(() -> state.clientLogs.size() == 1);
    }

    @Test
    public void aTicketWaitingAtSignInOpensTheQueueDialogThatClosesWhenTheTicketGoes() {
        PushActivity dialog = queueDonePrompt("g1");
        assertEquals(1, notifications().size());

        push("ticket_destroyed", "{}");
        await(dialog::isFinishing);
    }

    @Test
    public void playNowHandsTheTicketToTheHomeScreenWhichStartsTheGameWithIt() {
        PushActivity dialog = queueDonePrompt("qrsj_mini_cn_1");
        String ticket = queuedTicket;

        assertTrue(GameStartTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialog.getString(R.string.push_game_queue_yes)));
        Intent back = shadowOf(dialog).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(ticket, ((TicketResponse) back.getSerializableExtra("ticket")).ticket);

        // the launcher's start with the ticket (from "queue_dialog") shows a new game screen in the home screen
        Object shown = home.get().getSupportFragmentManager().findFragmentById(R.id.base_fragment_layout_id);
        home.newIntent(back);
        await(() -> {
            Object now = home.get().getSupportFragmentManager().findFragmentById(R.id.base_fragment_layout_id);
            return now instanceof MobileFragment && now != shown;
        });
        // the game signed in with the queued ticket, which the server then takes back
        await(() -> server.state().gatewayAuths > 0 && server.state().tickets.isEmpty());
        assertEquals("qrsj_mini_cn_1", server.state().playing.gameCode);
    }

    private ActivityController<HomeActivity> home;
    /** The home screen's own start may take the ticket before the prompt is answered. */
    private String queuedTicket;

    /**
     * Opens the app on a ticket for gameCode waiting at the server: the home screen signs in, the
     * push sign-in finds the ticket and opens the queue-done prompt.
     */
    private PushActivity queueDonePrompt(String gameCode) {
        // AppCore watches the screens once a process; each test has a new Application
        app.registerActivityLifecycleCallbacks(ActivityFinishGuard.instance);
        queuedTicket = server.state().issueTicket(gameCode, ServerState.REGION, 1280, 720).id;
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        signedIn();

        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("Action_Code", 0));
        PushActivity dialog = Robolectric.buildActivity(PushActivity.class, open).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return dialog;
    }

    /** Waits for the sign-in that the home screen's quick view makes as it opens; the session starts the push service. */
    private void signedIn() {
        await(() -> {
            services.runStarts();
            return AccountPref.getInstance().isLoggedIn() && server.pushClients() > 0;
        });
    }

    /** Pushes {op, data} once a signed-in push client is there to get it. */
    private void push(String op, String data) {
        JsonObject d = JsonParser.parseString(data).getAsJsonObject();
        await(() -> server.pushClients() > 0);
        server.push(op, d);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
