package app.update;

/**
 * 游戏生命周期回调
 */
public interface GameLifecycleListener {

    /**
     * 游戏开始
     */
    void onGameStart();
    /**
     * 游戏恢复
     */
    void onGameResume();
    /**
     * 游戏暂停
     */
    void onGamePause();
    /**
     * 游戏退出
     */
    void onGameExit(boolean isExiting);

}
