package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.activity.ActivityFinishGuard;
import app.network.ApiPaths;
import app.plugin.ServiceLocator;
import standin.ServerState;
import standin.StandInServer;
import start.Services;
import ui.contract.AccountContract;
import ui.contract.PlatformContract;

/**
 * Push (jobs J-1, J-4 to J-8): signing in starts the push service on the stand-in's push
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
    public void stop() {
        ServiceLocator.get(PlatformContract.class).logout();
        ServiceLocator.get(AccountContract.class).refresh();
        server.stop();
    }

    @Test
    public void whatTheServerPushesReachesTheHomeTheNotificationsAndTheLogServer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        signIn(home);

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
        // AppCore watches the screens once a process; each test has a new Application
        app.registerActivityLifecycleCallbacks(ActivityFinishGuard.instance);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        server.state().issueTicket("g1", ServerState.REGION, 1280, 720);
        signIn(home);

        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("Action_Code", 0));
        PushActivity dialog = Robolectric.buildActivity(PushActivity.class, open).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, notifications().size());

        push("ticket_destroyed", "{}");
        await(dialog::isFinishing);
    }

    /** Signs the test user in as the app does; the session it opens starts the push service. */
    private void signIn(Activity activity) {
        ServiceLocator.get(PlatformContract.class).login(activity, r -> { });
        await(() -> {
            services.runStarts();
            return server.pushClients() > 0;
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
