/*
 * Lifecycle calls that tell the SDK the game has started, paused, resumed or exited.
 */
package com.eldanex.bridge;

public interface IGameLife {
    /**
     * 该方法通知sdk游戏已经启动
     */
    public void callGameStart();

    /**
     * 该方法通知sdk游戏暂停
     */
    public void callGamePause();

    /**
     * 该方法通知sdk 游戏恢复
     */
    public void callGameResume();

    /**
     * 该方法通知sdk 游戏退出
     */
    public void callGameExit(boolean headFlag);
}
