/*
 * Arms a one-shot loading timeout on the given handler. When the timeout fires, the loading state
 * is reported through the runtime callback. start arms the timer at most once per instance, and
 * run does its work only while the timeout is armed.
 */
package app.gaming.input;

import android.os.Handler;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.gaming.netstats.GamingRuntime;
import app.log.Logger;
import app.mibetix.MiniV1Config;

public final class DelayLoadingTimer implements Runnable {
    public final Handler handler;
    public final GamingRuntime loadingCallback;
    public long deadline;
    public boolean timeoutArmed;
    public boolean pending = true;

    public DelayLoadingTimer(Handler handler, GamingRuntime loadingCallback) {
        this.handler = handler;
        this.loadingCallback = loadingCallback;
    }

    public final void start() {
        // A nonzero deadline marks an earlier successful start, so repeated calls do not post a
        // second runnable.
        if (deadline != 0) {
            Logger.log("DelayLoadingHandler", "not first call ignore it " + deadline);
            return;
        }

        // The config value is in seconds, and a missing or non-numeric value becomes 0. For "30"
        // the delay is 30000 ms.
        long maxWaitTimeS = ExtFunctionsKt.toIntOrDefault(MiniV1Config.INSTANCE.getString("mini", "pc_max_loading_time", "0"), 0);
        final long TEST_MS = maxWaitTimeS * 1000L;

        // A zero or negative delay leaves deadline at 0, so a later start call can still arm the
        // timer.
        if (TEST_MS <= 0) {
            Logger.log("DelayLoadingHandler", "IllegalArgument,skipping " + TEST_MS);
            return;
        }

        timeoutArmed = true;
        deadline = System.currentTimeMillis() + TEST_MS;

        handler.postDelayed(this, TEST_MS);
    }

    @Override
    public void run() {
        // Clearing the flag before reporting makes a second run call do nothing.
        if (!timeoutArmed) return;
        timeoutArmed = false;
        loadingCallback.postLoadingState(pending);
        Logger.log("DelayLoadingHandler", "triggered time out");
    }
}
