/*
 * Queued task that hands a container SDK version code string to the crash catcher at a
 * caller-chosen priority; plugin.crashCatch must be set before execute runs.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

public class ContainerSdkVerCodeTask extends TaskRunnable {

    public final CrashCatchPlugin plugin;
    public final String containerSdkVerCode;

    public ContainerSdkVerCodeTask(CrashCatchPlugin plugin, String name, int priority, String containerSdkVerCode) {
        super(name, priority);
        this.plugin = plugin;
        this.containerSdkVerCode = containerSdkVerCode;
    }

    @Override
    public void execute() {
        plugin.crashCatch.setContainerSdkVerCode(containerSdkVerCode);
    }

}
