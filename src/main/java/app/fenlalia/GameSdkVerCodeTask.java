/*
 * Queued at priority 0, this passes the game SDK version code to the crash catcher when run, which
 * requires plugin.crashCatch to be set.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

/**
 * 设置游戏SDK版本号
 */
public class GameSdkVerCodeTask extends TaskRunnable {

  public final CrashCatchPlugin plugin;
  public final String gameSdkVerCode;

  public GameSdkVerCodeTask(CrashCatchPlugin plugin, String name, String gameSdkVerCode) {
    super(name, 0);
    this.plugin = plugin;
    this.gameSdkVerCode = gameSdkVerCode;
  }

  @Override
  public void execute() {
    plugin.crashCatch.setGameSdkVerCode(gameSdkVerCode);
  }

}
