/*
 * Queued task that passes a cache-crash-file flag to the crash catcher; it is built with priority
 * 0 and reads plugin.crashCatch only when executed.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

public class CacheCrashFileTask extends TaskRunnable {

    public final CrashCatchPlugin plugin;
    public final boolean cacheCrashFile;

    public CacheCrashFileTask(CrashCatchPlugin plugin, String name, boolean cacheCrashFile) {
        super(name, 0);
        this.plugin = plugin;
        this.cacheCrashFile = cacheCrashFile;
    }

    @Override
    public void execute() {
        plugin.crashCatch.setCacheCrashFile(cacheCrashFile);
    }

}
