/*
 * Queued task that sets the crash catcher's force-open flag at the given priority; execute needs
 * plugin.crashCatch, which is assigned only on install success.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

public class ForceOpenTask extends TaskRunnable {

    public final CrashCatchPlugin plugin;
    public final boolean forceOpen;

    public ForceOpenTask(CrashCatchPlugin plugin, String name, int priority, boolean forceOpen) {
        super(name, priority);
        this.plugin = plugin;
        this.forceOpen = forceOpen;
    }

    @Override
    public void execute() {
        plugin.crashCatch.setForceOpen(forceOpen);
    }

}
