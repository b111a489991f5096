/*
 * onTouch filters each touch by game type and elapsed time, then posts a connectivity check to a
 * background thread that starts on first use. The result goes to the callback as read when the
 * check runs, so shutdown, which clears it, also silences checks already queued. onReset zeroes
 * the timestamp so the next touch that passes checks at once. After shutdown, a new setCallback
 * and touch start a fresh thread.
 */
package app.gaming.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import app.context.AppContextHolder;
import app.gaming.netstats.TouchEventCallback;

/**
 * Checks, on touches, whether the device still has a network, and reports the answer through the
 * registered callback; at most one check a second, off the main thread.
 */
public final class NetChecker implements TouchEventCallback {
    private static final long MIN_INTERVAL_MS = 1000L;

    /** True for a mobile game (every touch counts), false for pc (only operate touches). */
    public final boolean mobile;
    @Nullable
    private volatile Callback callback;
    private long lastCheck;
    private HandlerThread thread;
    private Handler handler;

    public NetChecker(boolean mobile) {
        this.mobile = mobile;
    }

    @Override
    public void onReset() {
        lastCheck = 0L;
    }

    @Override
    public void onTouch(@Nullable MotionEvent e, boolean isOperateNum) {
        // For pc, only touches flagged as operate touches count.
        if (!mobile && !isOperateNum) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Example: last check at 5000 ms and a touch at 5600 ms gives 600 < 1000, so it is
        // skipped; a touch at 6000 ms passes. With no callback nothing is checked.
        if (callback == null || now - lastCheck < MIN_INTERVAL_MS) {
            return;
        }
        // The time is stamped before posting, so touches in the same second add no checks to the
        // queue.
        lastCheck = now;
        if (handler == null) {
            thread = new HandlerThread("net-checker");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(() -> {
            // The callback is read again on the worker because shutdown or setCallback may have
            // changed it since the post.
            Callback cb = callback;
            if (cb != null) {
                cb.onResult(isConnected());
            }
        });
    }

    @Override
    public void setCallback(Callback result) {
        this.callback = result;
    }

    /**
     * Gives false when there is no app context, no ConnectivityManager or no active network.
     */
    private static boolean isConnected() {
        Context context = AppContextHolder.getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void shutdown() {
        callback = null;
        if (thread != null) {
            // quitSafely still runs messages already due, but callback is null by now, so they
            // report nothing.
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public void stop() {
        // Does the same as shutdown.
        shutdown();
    }
}
