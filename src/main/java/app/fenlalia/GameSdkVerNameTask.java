/*
 * Queued at priority 0, it forwards the game SDK version name to the crash catcher; running it
 * before crashCatch is assigned throws NullPointerException.
 */
package app.fenlalia;

import v.a.b.task.TaskRunnable;

/**
 * 设置游戏SDK版本名称
 */
public class GameSdkVerNameTask extends TaskRunnable {

  public final CrashCatchPlugin plugin;
  public final String gameSdkVerName;

  public GameSdkVerNameTask(CrashCatchPlugin plugin, String name, String gameSdkVerName) {
    super(name, 0);
    this.plugin = plugin;
    this.gameSdkVerName = gameSdkVerName;
  }

  @Override
  public void execute() {
    plugin.crashCatch.setGameSdkVerName(gameSdkVerName);
  }

}
