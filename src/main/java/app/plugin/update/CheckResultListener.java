package app.plugin.update;

import com.calbetra.agileplugin.AgilePluginManager;

import plugin.upgrade.UpdateListener;

public class CheckResultListener implements UpdateListener {
    public final UpdateChecker checker;
    public final Object lock;

    public CheckResultListener(UpdateChecker checker, Object lock) {
        this.checker = checker;
        this.lock = lock;
    }

    @Override
    public void onResult(AgilePluginManager.d.b info) {
        checker.result = info;
        synchronized (lock) {
            checker.done = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onError(AgilePluginManager.d.b info) {
        checker.result = info;
        synchronized (lock) {
            checker.done = true;
            lock.notifyAll();
        }
    }
}
