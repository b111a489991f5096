/*
 * Tests the push service and the entry points around it under Robolectric, against a local server
 * that start() opens and stop() closes for each test. startService writes a uid and token into the
 * account preferences, then creates and starts the service with no intent extras. The tests then
 * pass JSON messages to broadcastMessage and check two things: how many notifications were posted,
 * and what text a registered callback received. Further tests cover the upload-log job, the
 * permission prompt, the push screen's action codes, the page bridge and the message list order.
 * The await helper idles the main looper between polls so that posted work gets to run.
 */
package app.push;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static com.netease.android.cloudgame.gaming.core.launcher.GameStartTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.netease.android.cloud.push.AlarmReceiver;
import com.netease.android.cloud.push.AwakePushJobService;
import com.netease.android.cloud.push.PushActivity;
import com.netease.android.cloud.push.PushService;
import com.netease.android.cloud.push.R;
import com.netease.android.cloud.push.UploadLogJobService;
import com.netease.android.cloud.push.data.ResponseUploadLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.cloud.client.core.plugin.account.data.PushMessage;
import com.netease.android.cloudgame.plugin.account.presenter.PushNotifyPresenter;

import app.gaming.bridge.PushBridge;
import app.gaming.bridge.WebBridge;
import app.network.ApiPaths;
import app.plugin.account.AccountPref;
import standin.StandInServer;

/** The push service's rules and the entries nothing in the app calls. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    private StandInServer server;
    private Application app;

    @Before
    public void start() {
        server = StandInServer.start(0).pointAppHere();
        app = RuntimeEnvironment.getApplication();
        ApiPaths.format(""); // the app started before the server: read the settings again
    }

    @After
    public void stop() throws InterruptedException {
        // Settled before the server stops, so this test's requests land first.
        settle();
        server.stop();
    }

    /** The push service as a restart finds it: no extras, the account stored. */
    private PushService startService(String token) {
        AccountPref.getInstance().reload();
        // commit writes synchronously, so the uid and token are already stored when the service is
        // created on the next line.
        AccountPref.getInstance().prefs.edit().putString("uid", "10001").putString("token", token).commit();
        // Flags 0 and start id 1, with no intent, so the service has only the stored account to go
        // on.
        return Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void theKeepAliveAlarmReconnectsADroppedConnection() {
        // The token is one the server issued through its guest login.
        PushService service = startService(server.state().login("guest"));
        await(() -> server.pushClients() == 1);
        // Connecting also scheduled an alarm and a job for AwakePushJobService; get(0) expects
        // that job to be the first one pending.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertEquals(AwakePushJobService.class.getName(), app.getSystemService(JobScheduler.class)
                .getAllPendingJobs().get(0).getService().getClassName());

        // Dropping the connection from the client side brings the server's count to 0; firing
        // AlarmReceiver with an empty intent must then bring it back to 1.
        service.pushImpl.stop();
        await(() -> server.pushClients() == 0);
        new AlarmReceiver().onReceive(app, new Intent());
        await(() -> server.pushClients() == 1);
        // Shut down so the connection does not outlive the test.
        PushService.shutdown(service);
    }

    @Test
    public void withoutATokenNothingConnectsOrIsScheduled() {
        // An empty token must leave the alarm manager with nothing scheduled.
        PushService service = startService("");
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        PushService.shutdown(service);
    }

    @Test
    public void messagesWaitForTheFirstClientAndTheSwitchSilencesThem() throws Exception {
        PushService service = startService("");
        String message = "{\"op\":\"message\",\"data\":{\"message\":{\"id\":\"m2\",\"title\":\"T\",\"content\":\"C\"}}}";
        // With the switch off, the message below posts no notification. No callback is registered
        // yet, so the message is held.
        service.binder.setEnhanceNotifyEnabled(false);
        service.broadcastMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications());

        StringBuilder got = new StringBuilder();
        // Registering the first callback delivers the held message unchanged, which the assertion
        // below compares.
        service.binder.registerCallback(new app.core.remote.PushCallback.Stub() {
            @Override
            public void onMessage(String msg) {
                got.append(msg);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, got.toString());
        // Turned back on once the check is done.
        service.binder.setEnhanceNotifyEnabled(true);
    }

    @Test
    public void aPlayingStatusWithoutAGamesListIsPassedOnWithoutANotification() throws Exception {
        PushService service = startService("");
        // A games_playing_status with empty data has no games list: the callback gets the raw text
        // and no notification is posted.
        String status = "{\"op\":\"games_playing_status\",\"data\":{}}";
        StringBuilder got = new StringBuilder();
        service.binder.registerCallback(new app.core.remote.PushCallback.Stub() {
            @Override
            public void onMessage(String msg) {
                got.append(msg);
            }
        });
        service.broadcastMessage(status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(status, got.toString());
        assertEquals(0, notifications());
    }

    @Test
    public void eachMessageNotificationOpensItsOwnMessage() {
        PushService service = startService("");
        service.broadcastMessage("{\"op\":\"message\",\"data\":{\"message\":{\"id\":\"m1\",\"title\":\"T1\",\"content\":\"C\"}}}");
        service.broadcastMessage("{\"op\":\"message\",\"data\":{\"message\":{\"id\":\"m2\",\"title\":\"T2\",\"content\":\"C\"}}}");
        // Both notifications are posted. Each content intent must carry the msg_id of its own
        // message, matched by title: T1 to m1, anything else to m2.
        shadowOf(Looper.getMainLooper()).idle();

        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            String id = "T1".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()) ? "m1" : "m2";
            assertEquals(id, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("msg_id"));
        }
        assertEquals(2, notifications());
    }

    @Test
    public void anUploadLogJobSendsTheLogsOnlyForAValidWindow() {
        ResponseUploadLog request = new ResponseUploadLog();
        request.setUserId("10001");
        // Start 200 and end 100 is an end before the start, so nothing is sent. Times are in
        // seconds, hence the division by 1000 below.
        request.setStartTime(200);
        request.setEndTime(100);
        // onStartJob returns false for both windows. Only the second window, from 200 to now,
        // reaches the server, which must then hold exactly one client log for user 10001.
        assertFalse(new UploadLogJobService().onStartJob(job(request.parseBundle())));
        request.setEndTime(System.currentTimeMillis() / 1000);
        assertFalse(new UploadLogJobService().onStartJob(job(request.parseBundle())));

        await(() -> server.state().clientLogs.size() == 1);
        assertEquals("10001", server.state().clientLogs.get(0).get("user_id").getAsString());
    }

    private static JobParameters job(PersistableBundle extras) {
        // Only job id 1 and the extras are filled in; every other argument is null, zero or false.
        return new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null);
    }

    @Test
    public void thePermissionPromptOpensSettingsOnceAndIsNotShownAgain() {
        // With notifications disabled, the prompt starts PushActivity, whose intent is read on the
        // next line.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        PushNotifier.showNotifyPermissionPrompt(app);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, prompt).setup().get();

        // Pressing the dialog's acknowledge button starts the app notification settings screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.common_i_know));

        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // A second call starts nothing, so the prompt is shown once only.
        PushNotifier.showNotifyPermissionPrompt(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUnknownActionOrAQueueSuccessWithoutDataClosesTheScreen() {
        // Action code 4 is unhandled and code 3 comes without data; either way the activity
        // finishes during setup.
        Intent unknown = new Intent(app, PushActivity.class).putExtra("Action_Code", 4);
        assertTrue(Robolectric.buildActivity(PushActivity.class, unknown).setup().get().isFinishing());
        Intent empty = new Intent(app, PushActivity.class).putExtra("Action_Code", 3);
        assertTrue(Robolectric.buildActivity(PushActivity.class, empty).setup().get().isFinishing());
    }

    @Test
    public void thePageBridgeNotifiesAndRelaysMessagesOnlyOnceAsked() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PushBridge bridge = new PushBridge();
        // The bridge needs a WebBridge laid out on a live page before push can run.
        bridge.webView = new WebBridge(page);
        page.setContentView(bridge.webView);

        // The notify action posts exactly one notification.
        bridge.push("{\"action\":\"notify\",\"title\":\"Live\",\"body\":\"Now\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications());
        // A result of "{}" leaves receiving false; only the handleMsg action below turns it on.
        bridge.onResult(null, "{}");
        assertFalse(bridge.receiving);
        bridge.push("{\"action\":\"handleMsg\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bridge.receiving);
    }

    @Test
    public void theMessageListPutsTheNewestFirst() throws Exception {
        // The no-argument constructor is not public, so it is opened through reflection.
        Constructor<PushNotifyPresenter> make = PushNotifyPresenter.class.getDeclaredConstructor();
        make.setAccessible(true);
        PushNotifyPresenter list = make.newInstance();
        PushMessage[] m = new PushMessage[3];
        for (int i = 0; i < 3; i++) {
            m[i] = new PushMessage();
            // Ids are 9, 10 and 2. The expected order 10, 9, 2 (m[1], m[0], m[2]) is numeric
            // descending; text order would put 9 before 2 before 10.
            m[i].id = String.valueOf(new int[]{9, 10, 2}[i]);
        }
        list.setDataList(Arrays.asList(m));
        assertEquals(Arrays.asList(m[1], m[0], m[2]), list.getDataList());
    }

    private int notifications() {
        // Counts every notification posted so far in the test.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }


    private static void await(BooleanSupplier done) {
        // Polls up to 500 times with 10 ms sleeps, idling the main looper on each pass. The final
        // assertion fails if the condition still does not hold.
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
