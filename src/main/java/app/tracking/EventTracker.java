/*
 * Queues analytics events to EventRepo, each carrying the caller's parameters plus user, channel,
 * OAID, session and device fields and the project and log-hub settings fixed at construction. The
 * constructor applies flag defaults, binds the application, sets the shared upload flag, registers
 * the lazily built lifecycle callback when activity or page tracking is on, and starts a delayed
 * launch report. The launch event goes out once per tracker, from that thread or the first track
 * call, whichever comes first.
 */
package app.tracking;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.netease.gpdd.flerken.LifecycleCallback;
import com.netease.gpdd.flerken.LifecycleCallbackProvider;
import com.netease.gpdd.flerken.UiHandlerProvider;
import com.netease.gpdd.flerken.db.DBHelper;
import com.netease.gpdd.flerken.repo.EventRepo;

import app.tracking.model.Event;
import app.tracking.util.AppContext;
import app.util.StringUtils2;

import kotlin.Lazy;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventTracker {
    public final String flerkenProject;
    public final String flerkenProjectSecret;
    public final String logHubApi;
    public final String logHubAuth;
    public final String logHubToken;
    public final boolean trackActivities;
    public final boolean trackAppLaunch;
    public final boolean trackActivityPages;
    public final boolean reportToServer;
    public final String deviceId;
    public final Lazy uiHandler$delegate;
    public final Lazy lifecycleCallback$delegate;
    public final Object lock;
    public String sessionId;
    public String userId;
    public String channel;
    public String oaid;
    public boolean launchReported;

    public EventTracker(Context context, String flerkenProject, String flerkenProjectSecret, String logHubApi, String logHubAuth,
            String logHubToken, boolean trackActivities, boolean trackAppLaunch, boolean trackActivityPages,
            boolean reportToServer, String deviceId, String reserved, int defaultsMask) {
        // a set bit in defaultsMask means the flag takes its default value
        if ((defaultsMask & 0x40) != 0) {
            // Each set bit forces its flag whatever was passed: 0x300 makes trackActivityPages
            // false and reportToServer true, while the other two keep the passed values.
            trackActivities = true;
        }
        if ((defaultsMask & 0x80) != 0) {
            trackAppLaunch = true;
        }
        if ((defaultsMask & 0x100) != 0) {
            trackActivityPages = false;
        }
        if ((defaultsMask & 0x200) != 0) {
            reportToServer = true;
        }
        this.flerkenProject = flerkenProject;
        this.flerkenProjectSecret = flerkenProjectSecret;
        this.logHubApi = logHubApi;
        this.logHubAuth = logHubAuth;
        this.logHubToken = logHubToken;
        this.trackActivities = trackActivities;
        this.trackAppLaunch = trackAppLaunch;
        this.trackActivityPages = trackActivityPages;
        this.reportToServer = reportToServer;
        this.deviceId = deviceId;
        uiHandler$delegate = StringUtils2.lazy(UiHandlerProvider.INSTANCE);
        lifecycleCallback$delegate = StringUtils2.lazy(new LifecycleCallbackProvider(this));
        this.lock = new Object();
        this.sessionId = newSessionId();
        Context applicationContext = context.getApplicationContext();
        // The application context must be an Application, as it is cast here and again when
        // registering the lifecycle callback.
        AppContext.setApp((Application) applicationContext);
        // EventRepo.reportToServerEnabled is shared by every tracker; setting it wakes the
        // uploader. A tracker built with reporting off turns reporting off for all.
        EventRepo.INSTANCE.setReportToServerEnabled(this.reportToServer);
        DBHelper.databaseName = null;
        // Lifecycle callbacks are registered only when activity or page tracking is on.
        if (this.trackActivities || this.trackActivityPages) {
            ((Application) applicationContext)
                    .registerActivityLifecycleCallbacks((LifecycleCallback) lifecycleCallback$delegate.getValue());
        }
        if (this.trackAppLaunch) {
            new Thread(new LaunchTask(this)).start();
        }
    }

    public static final Handler getUiHandler(EventTracker tracker) {
        // The handler is built on the first call through the lazy holder and reused afterward.
        return (Handler) tracker.uiHandler$delegate.getValue();
    }

    // Reports the launch event once.
    public final void reportAppLaunch() {
        // The unlocked read only skips the lock once the flag is set; the locked recheck decides
        // which caller sends.
        if (trackAppLaunch && !this.launchReported) {
            boolean alreadyReported;
            synchronized (lock) {
                alreadyReported = this.launchReported;
                if (!alreadyReported) {
                    // The flag must be set before track is called, because track calls back into
                    // this method; the nested call then returns at once, and the launch event is
                    // queued ahead of the event that triggered it.
                    this.launchReported = true;
                }
            }
            if (!alreadyReported) {
                track("FLERKEN_launch_app", null);
            }
        }
    }

    public final void track(String name, Map<String, ? extends Object> params) {
        try {
            reportAppLaunch();
            String eventId = UUID.randomUUID().toString();
            // Caller parameters are copied first, so one named uid, __channel, __oaid, session_id
            // or __device_id is overwritten by the tracker's own value.
            Map eventParams = params != null ? params : StringUtils2.emptyMap();
            JSONObject object = new JSONObject(eventParams);
            Object uid = this.userId;
            // Unset user, channel and OAID are written as JSON null so the key stays present,
            // while a null device ID is left out.
            object.put("uid", uid == null ? JSONObject.NULL : uid);
            Object channelValue = this.channel;
            object.put("__channel", channelValue == null ? JSONObject.NULL : channelValue);
            Object oaidValue = this.oaid;
            object.put("__oaid", oaidValue == null ? JSONObject.NULL : oaidValue);
            object.put("session_id", this.sessionId);
            String deviceIdValue = this.deviceId;
            if (deviceIdValue != null) {
                object.put("__device_id", deviceIdValue);
            }
            String paramsJson = object.toString();
            Event event = new Event(eventId, logHubApi, logHubAuth, logHubToken, flerkenProject, flerkenProjectSecret,
                    name, paramsJson);
            EventRepo.INSTANCE.enqueue(event);
        } catch (JSONException e) {
            // The JSONException leaves undeclared and unwrapped.
            throw sneakyThrow(e);
        }
    }

    public final String newSessionId() {
        return UUID.randomUUID().toString();
    }

    // A new user starts a new session.
    public final void setUserId(String userId) {
        // Objects.equals treats two nulls as equal, so repeating the same user keeps the session,
        // while null to "u1" or "u1" to "u2" gets a fresh one.
        if (Objects.equals(this.userId, userId)) {
            return;
        }
        sessionId = newSessionId();
        this.userId = userId;
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
