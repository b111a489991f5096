/*
 * Reads server error bodies and, when the error code is 1812, schedules an upgrade check on the
 * main thread. There, an EmptyHolder event is posted through the shared event bus only if the app
 * is in the foreground and more than alertInterval milliseconds have passed since lastAlertTime. A
 * burst of failing requests therefore yields at most one event per interval.
 */
package app.core;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.event.EventBus;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.core.activity.ActivityFinishGuard;
import app.log.Logger;
import app.mini.ui.EmptyHolder;

import org.json.JSONObject;

// 接口返回客户端版本需要升级时，若app在前台且距上次提示超过30秒，则触发升级检查
public final class ClientVersionMonitor implements SimpleHttp.ErrorBodyHandler {

    public final String tag = "ClientVersionMonitor";

    /**
     * Epoch milliseconds of the last posted event. It starts at zero, so the first foreground
     * check passes, and it is read and written only inside the main-thread runnable.
     */
    public long lastAlertTime;
    /**
     * 30 000 ms. The test below uses a strict greater-than, so a response exactly 30 s after the
     * last alert is still suppressed.
     */
    public final long alertInterval = 30 * 1000;

    public ClientVersionMonitor() {
    }

    @Override
    public boolean handleResponse(String json) {
        // Returns true only for errcode 1812, which tells the caller this handler consumed the
        // body. An empty body, invalid JSON or a missing errcode (getInt throws and the error is
        // logged) all return false.
        if (json == null || json.length() == 0) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(json);
            int errcode = object.getInt("errcode");
            if (errcode == 1812) {
                Logger.warn(tag, errcode + ", client version need upgrade!");

                CGApp app = CGApp.INSTANCE;
                CGApp.getMainHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        final ClientVersionMonitor clientVersionMonitor = ClientVersionMonitor.this;
                        if (clientVersionMonitor == null) {
                            throw null;
                        }
                        ActivityFinishGuard app = ActivityFinishGuard.INSTANCE;
                        boolean appForeground = ActivityFinishGuard.foreground;

                        final long now = System.currentTimeMillis();
                        Logger.info(clientVersionMonitor.tag, "client check upgrade, foreground: " + appForeground + ", alert interval: " + (now - clientVersionMonitor.lastAlertTime));
                        // Example: with the last alert at 100 000 ms, a check at 125 000 gives 25
                        // 000, which is not above 30 000, so nothing is posted. At 131 000 the
                        // event is posted and lastAlertTime becomes 131 000.
                        if (appForeground && now - clientVersionMonitor.lastAlertTime > clientVersionMonitor.alertInterval) {
                            Logger.info(clientVersionMonitor.tag, "do check upgrade");
                            clientVersionMonitor.lastAlertTime = now;

                            EventBus eventBus = EventBusHolder.instance;
                            EmptyHolder holder = new EmptyHolder();
                            ((EventBus2) eventBus).post(holder);
                        }
                    }
                });
                return true;
            }
        } catch (Exception e) {
            Logger.exception(tag, e);
        }
        return false;
    }

}
