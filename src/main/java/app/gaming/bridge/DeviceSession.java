/*
 * Relays RTC statistics and ICE connection-state events to a web overlay's JavaScript. Both
 * rtcSession and overlay are set from outside and may be null, and each entry point returns
 * quietly when the one it needs is missing. Stats requests run on the session implementation's
 * shared executor. Each result is posted to the overlay's UI handler before callJs runs, so
 * JavaScript is only called on that handler's thread.
 */
package app.gaming.bridge;

import androidx.annotation.Nullable;

import app.rtc.client.RtcSession;
import app.rtc.client.RtcSessionImpl;
import app.rtc.monitor.CameraCapturer;

public final class DeviceSession implements RtcSession.IceStateListener {

    @Nullable
    public RtcSession rtcSession;

    @Nullable
    public WebBridge overlay;

    // 可能为 null
    @Nullable
    public final CameraCapturer getStatsSession() {
        if (rtcSession == null) {
            return null;
        }

        // Casts to the concrete implementation to reach its capturer, so an RtcSession of any
        // other type would throw ClassCastException here.
        return ((RtcSessionImpl) rtcSession).capturer;
    }

    public final void startStats() {
        if (rtcSession == null) {
            return;
        }

        RtcSession.StatsCallback callback = this::onStats;
        RtcSessionImpl session = (RtcSessionImpl) rtcSession;
        // The request runs off the caller's thread, and its result comes back through onStats,
        // which moves it to the UI handler.
        RtcSessionImpl.EXECUTOR.execute(() -> session.requestStats(callback));
    }

    public final void stopStats() {
        if (rtcSession == null) {
            return;
        }
        RtcSession.StatsCallback callback = this::onStatsOld;
        RtcSessionImpl session = (RtcSessionImpl) rtcSession;
        // The old-format request is routed to onStatsOld, which reaches JavaScript under its own
        // function name.
        RtcSessionImpl.EXECUTOR.execute(() -> session.requestOldStats(callback));
    }

    public final void onStartStats(String webcameraJson) {
        if (overlay == null) {
            return;
        }

        // Line breaks are rewritten before the text goes to JavaScript, so a multi-line JSON
        // string reaches callJs as a single line.
        String content = webcameraJson.replace("\n", "kitty").replace('\r', ' ');
        WebBridge dialog = overlay;
        dialog.uiHandler.post(() -> {
            dialog.callJs("onStart", content);
        });
    }

    public final void onStatsOld(String webcameraJson) {
        WebBridge dialog = overlay;
        if (dialog == null) {
            return;
        }
        dialog.uiHandler.post(() -> {
            dialog.callJs("onStatsOld", webcameraJson);
        });
    }

    public final void onStats(String webcameraJson) {
        WebBridge dialog = overlay;
        if (dialog == null) {
            return;
        }
        dialog.uiHandler.post(() -> {
            dialog.callJs("onStats", webcameraJson);
        });
    }

    /**
     * 转发到网页层
     */
    @Override
    public final void onStatusChange(final String stream, final String arg, final String args) {
        WebBridge dialog = overlay;
        if (dialog == null) {
            return;
        }

        dialog.uiHandler.post(() -> {
            dialog.callJsArgs("onRTCStatusChange", stream, arg, args);
        });
    }

    @Override
    public final void onStatus(String str, String str2) {
        // The two-argument form is forwarded with an empty third argument.
        onStatusChange(str, str2, "");
    }
}
