/*
 * Queued task that hands a tenant ID to the crash catcher at the given priority, once a successful
 * install has set plugin.crashCatch.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

public class TenantIdTask extends TaskRunnable {

  public final CrashCatchPlugin plugin;
  public final String tenantId;

  public TenantIdTask(CrashCatchPlugin plugin, String name, int priority, String tenantId) {
    super(name, priority);
    this.plugin = plugin;
    this.tenantId = tenantId;
  }

  @Override
  public void execute() {
    plugin.crashCatch.setTenantId(tenantId);
  }

}
