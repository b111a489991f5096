/*
 * Contract for one remote game session runtime, implemented by GamingRuntime. A caller attaches an
 * RtcClient and calls start with a RuntimeRequest, where true means the request was accepted. It
 * then moves the session through pause, suspend, scheduleRelease, releaseAndRun and release.
 * Accessors hand out the connection, request and helper objects, and several of them may be null
 * before the session runs. Methods marked @UiThread expect callers on the main thread, and in
 * GamingRuntime logNow and logDelayed send space-joined log lines over the input channel.
 */
package app.gaming.netstats;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;

import app.gaming.input.KeyEventHandler;
import app.gaming.keymapping.KeyMappingSelectPresenter;
import app.gaming.session.SessionInfo;
import app.gaming.websocket.WsManager;
import app.mini.download.DownloadController;
import app.rtc.client.RtcClient;

public interface GamingContext {

    @UiThread
    void attachSession(@NonNull RtcClient session);

    WsManager getConnection();

    @NonNull
    InputMode getConfig();

    @Nullable
    KeyEventHandler getRuntimePlugin();

    boolean isEnabled();

    @Nullable
    @UiThread
    RuntimeRequest getRequest();

    @Nullable
    DownloadController<String> getLogQueue();

    @NonNull
    @UiThread
    FpsSupport getQualityMonitor();

    @NonNull
    @UiThread
    IRtcReporter getRtcReporter();

    @NonNull
    @UiThread
    KeyMappingSelectPresenter getStats();

    @NonNull
    CommandHelper getCommandHelper();

    @UiThread
    void release();

    @UiThread
    void releaseAndRun(@NonNull Runnable runnable);

    @UiThread
    void resetState();

    void pauseIdle();

    @UiThread
    void logNow(Object... objects);

    @UiThread
    void pause();

    @UiThread
    void onEnterForeground();

    @UiThread
    void logDelayed(Object... objects);

    @UiThread
    void sendQuality(@NonNull String quality, @Nullable WsManager.ResponseCallback callback);

    @UiThread
    void setInputConnected(boolean inputConnected);

    @NonNull
    TouchEventCallback getNetChecker();

    @Nullable
    SessionInfo getSessionInfo();

    @UiThread
    void suspend();

    @UiThread
    boolean start(@NonNull RuntimeRequest request);

    @UiThread
    void scheduleRelease(int delayMs);

    /**
     * Lets a holder supply its RtcClient.
     */
    interface SessionProvider {
        RtcClient getSession();
    }
}
