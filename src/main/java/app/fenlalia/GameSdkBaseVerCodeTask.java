/*
 * A priority-0 task that stores a version-code string at construction and, when run, passes it to
 * the host's crashCatch; TaskRunnable.run catches and logs any exception.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

public class GameSdkBaseVerCodeTask extends TaskRunnable {
    public final CrashCatchPlugin host;
    public final String gameSdkBaseVerCode;

    @Override
    public void execute() {
        host.crashCatch.setGameSdkBaseVerCode(gameSdkBaseVerCode);
    }

    public GameSdkBaseVerCodeTask(CrashCatchPlugin host, String name, String gameSdkBaseVerCode) {
        super(name, 0);
        this.host = host;
        this.gameSdkBaseVerCode = gameSdkBaseVerCode;
    }
}
