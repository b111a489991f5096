package com.eldanex.bridge.listener;

/**
 * <pre>
 *     des    : entry for game
 *     extend :
 * </pre>
 */
public interface WLCGListener {

    /**
     * get the game config mouse data
     */
    @Deprecated
    void onCursorData(int x, String y, int s);

    /**
     * 获取mouse配置信息
     *
     * @param config mouse 配置信息
     */
    void onCursorData(String config);

    /**
     * get game mouse position
     *
     * @param x mouse x
     * @param y mouse y
     */
    void onCursorPos(int x, int y);

    /**
     * get game data
     *
     * @param bytes data to build
     */
    void onGameData(byte[] bytes);

    /**
     * get game data
     *
     * @param key   unique key
     * @param bytes data to build
     */
    void onGameDataWithKey(String key, byte[] bytes);

    /**
     * notify game to recover mouse status
     */
    void onGamePadSwitchMouse(boolean state, String data);

    /**
     * get vibrate state
     *
     * @param index      virtual gamepad index
     * @param leftMotor  left motor
     * @param rightMotor right motor
     */
    void OnGamePadVibration(int index, int leftMotor, int rightMotor);

    /**
     * get virtual gamepad input data
     */
    void onVirtualGamePadOnkKey(int event, int data, int index);

    /**
     * get virtual gamepad axis data
     */
    void onVirtualGamePadAxisEvent(int axis, int x, int y, int z);

    /**
     * get stream data
     *
     * @param data supplement stream data or information
     */
    void onServerMessage(String[] data);

    /**
     * 进入控制端进行配置页面
     */
    void showConfigView();

    /***
     * nofity binding successfully status
     *
     * @param axisIndex virtual gamepad index
     */
    void onVirtualConnect(int axisIndex, String macAddress, String code);

    /***
     * nofity user to disbinding successfully
     *
     * @param axisIndex virtual gamepad index
     */
    void onVirtualDisConnect(int axisIndex, String macAddress, String code);


    /**
     * 初始化成功或者是开启Activity失败
     */
    void startGameInfo(int first, String event);

    /**
     * 开始启动之前进行一些动作
     */
    void startGameScreen();

    /**
     * 视频解码的时候创建编解码格式错误的回调
     */
    void videoCodecError(String msg);

    /**
     * 开启游戏的时候发生错误
     */
    void startGameError(int code, String errorMsg, String status);


    /**
     * 微信扫一扫的推流数据回调
     */
    void onWechatVirtualQrData(String data);

    /**
     * get game statistics data
     * @param data data to build
     */
    void showGameStatisticsData(String data);
}
