/*
 * Sets the user ID on the crash catcher when run; it is built with priority 0 and depends on
 * plugin.crashCatch being assigned first.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

/**
 * 设置用户ID
 */
public class UserIdTask extends TaskRunnable {

    public final CrashCatchPlugin plugin;
    public final String userId;

    public UserIdTask(CrashCatchPlugin plugin, String name, String userId) {
        super(name, 0);
        this.plugin = plugin;
        this.userId = userId;
    }

    @Override
    public void execute() {
        plugin.crashCatch.setUserId(userId);
    }

}
