/*
 * Wraps an optional caller FailListener so that each customize-settings failure is first logged
 * with its namespace, keys, code and message, and then forwarded with the same code and message.
 */
package app.mibetix;

import com.netease.android.cloudgame.network.SimpleHttp;

import app.log.Logger;

/**
 * Logs a failed customize-settings request and tells the listener, when there is one.
 */
public final class ErrorCallback implements SimpleHttp.FailListener {
    public final SimpleHttp.FailListener listener;
    public final String namespace;
    public final String keys;

    public ErrorCallback(SimpleHttp.FailListener listener, String namespace, String keys) {
        this.listener = listener;
        this.namespace = namespace;
        this.keys = keys;
    }

    @Override
    public void onFail(int code, String msg) {
        Logger.error("CustomizeSettingsV2", "sync " + namespace + "/" + keys + " failure, code " + code + ", msg " + msg);
        // listener may be null; the log line is written either way.
        if (listener != null) {
            listener.onFail(code, msg);
        }
    }
}
