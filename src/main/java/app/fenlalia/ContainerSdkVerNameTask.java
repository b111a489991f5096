/*
 * Queued task carrying a container SDK version name to the crash catcher at the given priority;
 * execute dereferences plugin.crashCatch, so it must run after install success.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

public class ContainerSdkVerNameTask extends TaskRunnable {

  public final CrashCatchPlugin plugin;
  public final String containerSdkVerName;

  public ContainerSdkVerNameTask(CrashCatchPlugin plugin, String name, int priority, String containerSdkVerName) {
    super(name, priority);
    this.plugin = plugin;
    this.containerSdkVerName = containerSdkVerName;
  }

  @Override
  public void execute() {
    plugin.crashCatch.setContainerSdkVerName(containerSdkVerName);
  }

}
