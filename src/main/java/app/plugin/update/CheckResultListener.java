/*
 * Relays the result of an update check to a waiting UpdateChecker: either callback stores the
 * PluginUpdateInfo, then sets done and calls notifyAll under the shared lock.
 */
package app.plugin.update;

import com.calbetra.agileplugin.PluginUpdateInfo;

import plugin.upgrade.UpdateListener;

public class CheckResultListener implements UpdateListener {
    public final UpdateChecker checker;
    public final Object lock;

    /**
     * lock must be the same object the checker waits on.
     */
    public CheckResultListener(UpdateChecker checker, Object lock) {
        this.checker = checker;
        this.lock = lock;
    }

    @Override
    public void onResult(PluginUpdateInfo info) {
        checker.result = info;
        synchronized (lock) {
            checker.done = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onError(PluginUpdateInfo info) {
        checker.result = info;
        synchronized (lock) {
            checker.done = true;
            lock.notifyAll();
        }
    }
}
