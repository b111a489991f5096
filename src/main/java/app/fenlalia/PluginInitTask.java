/*
 * Queued task that initializes the crash catcher with the installed plugin's Application;
 * plugin.crashCatch and plugin.plugin must both be set when it runs.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

public class PluginInitTask extends TaskRunnable {

  public final CrashCatchPlugin plugin;

  public PluginInitTask(CrashCatchPlugin plugin, String name, int priority) {
    super(name, priority);
    this.plugin = plugin;
  }

  @Override
  public void execute() {
    plugin.crashCatch.init(plugin.plugin.getApplication());
  }

}
