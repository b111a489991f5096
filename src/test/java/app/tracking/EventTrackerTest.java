/*
 * Tests the event tracker against one local server shared by the whole class. Uploaded events are
 * read from the server's logEvents, and stored rows from the events table. One test opens the
 * quick screen and waits for the launch event to be uploaded and its row deleted. Others build
 * trackers directly to check session ids, which fields win and what happens to a refused batch.
 * waitFor polls up to 1500 times with 20 ms sleeps while idling the main looper, and never fails
 * on its own; the assertions after it do.
 */
package app.tracking;

import static com.netease.android.cloudgame.mini.MiniLauncherTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.activity.QuickActivity;
import com.netease.gpdd.flerken.db.ConfigTable;
import com.netease.gpdd.flerken.db.EventTable;
import com.netease.gpdd.flerken.util.DeviceId;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.plugin.ServiceLocator;
import app.plugin.analytics.FlerkenPlugin;
import standin.StandInServer;

/** Event tracker, analytics store and upload, install id. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start(0).pointAppHere();
    }

    /** Each test's requests land before the next one starts. */
    @After
    public void settleRequests() throws InterruptedException {
        settle();
        // The refused batch stays stored, and each later upload pass would send it again.
        EventTable.INSTANCE.database().delete("events", null, null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theAnalyticsPluginUploadsTheLaunchEventAndDeletesItsRow() throws InterruptedException {
        Robolectric.buildActivity(QuickActivity.class).setup();
        // Waits for both conditions: the server has the event, and its local row is gone.
        waitFor(() -> event("FLERKEN_launch_app") != null && rows("FLERKEN_launch_app") == 0);

        EventTracker tracker = ServiceLocator.get(FlerkenPlugin.class).tracker;
        JsonObject launch = event("FLERKEN_launch_app");
        // The uploaded event carries the plugin tracker's session id, and the same install id that
        // DeviceId and ConfigTable report. uid is JSON null because no user was set.
        assertEquals(tracker.sessionId, launch.get("session_id").getAsString());
        assertEquals("cloudgame", launch.get("project").getAsString());
        assertEquals(DeviceId.INSTANCE.getInstallId(), launch.get("__installation_id").getAsString());
        assertEquals(DeviceId.INSTANCE.getInstallId(), ConfigTable.INSTANCE.getInstallId());
        assertTrue(launch.get("uid").isJsonNull());
        assertEquals(0, rows("FLERKEN_launch_app"));
    }

    @Test
    public void trackerFieldsWinOverCallerParamsAndAPassedDeviceIdIsKept() throws InterruptedException {
        // The api URL points at the local server's /logstore path. "dev-1" is the device id passed
        // in, and it is checked below.
        EventTracker tracker = new EventTracker(RuntimeEnvironment.getApplication(), "p", "s", server.baseUrl() + "/logstore",
                "u", "t", false, false, false, true, "dev-1", null, 0);
        String session = tracker.sessionId;
        // Setting a new user id starts a new session; setting the same id again keeps that
        // session.
        tracker.setUserId("42");
        assertNotEquals(session, tracker.sessionId);
        session = tracker.sessionId;
        tracker.setUserId("42");
        assertEquals(session, tracker.sessionId);

        // The caller's uid "caller" is overridden by the tracker's "42".
        tracker.track("fields", Collections.singletonMap("uid", "caller"));
        waitFor(() -> event("fields") != null);
        assertEquals("42", event("fields").get("uid").getAsString());
        assertEquals("dev-1", event("fields").get("__device_id").getAsString());
    }

    @Test
    public void aBatchTheLogHubRefusesStaysStoredWhileOthersAreSent() throws InterruptedException {
        String api = server.baseUrl() + "/logstore";
        // This tracker differs from the next one only by empty strings in place of "u" and "t".
        // Its batch is refused, so the event never reaches the server and its one row stays
        // stored.
        new EventTracker(RuntimeEnvironment.getApplication(), "p", "s", api, "", "", false, false, false, true, null, null, 0)
                .track("refused", null);
        new EventTracker(RuntimeEnvironment.getApplication(), "p", "s", api, "u", "t", false, false, false, true, null, null, 0)
                .track("accepted", null);
        // Waits on the accepted event only; the refused one is expected to stay stored.
        waitFor(() -> event("accepted") != null && rows("accepted") == 0);

        assertEquals(null, event("refused"));
        assertEquals(1, rows("refused"));
    }

    private static JsonObject event(String name) {
        for (JsonObject o : server.state().logEvents) {
            // Returns the first recorded event with that name, or null if there is none.
            if (name.equals(o.get("event").getAsString())) {
                return o;
            }
        }
        return null;
    }

    private static int rows(String name) {
        // try-with-resources closes the cursor after counting the rows with that event name.
        try (Cursor c = EventTable.INSTANCE.database().rawQuery("SELECT id FROM events WHERE name = ?", new String[] {name})) {
            return c.getCount();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
