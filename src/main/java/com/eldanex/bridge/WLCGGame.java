package com.eldanex.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.eldanex.bridge.entity.AudioChannelTypeEnum;
import com.eldanex.bridge.entity.GenericMethodEnum;
import com.eldanex.bridge.entity.MeasureSpeedConfigEnum;
import com.eldanex.bridge.entity.StartGameEntity;
import com.eldanex.bridge.listener.CheckPlayPerformanceListener;
import com.eldanex.bridge.listener.DownloadWithPlayListener;
import com.eldanex.bridge.listener.ResutCallBackListener;
import com.eldanex.bridge.listener.WLCGListener;

/**
 * Bridge contract for the cloud game sdk: setup, game start and exit, input forwarding, data
 * channels and stream tuning. It holds only signatures, so every implementation must supply every
 * overload listed here.
 */
public interface WLCGGame {

    /**
     * 初始化sdk方法,使用Application上下文
     *
     * @param bridgeSdkMsg 联运sdk自定义消息
     */
    void init(String bridgeSdkMsg, Application application, String userId, String eCode);


    /**
     * 初始化sdk方法,使用Application上下文
     *
     * @param userId  用户编号
     * @param eCode   游戏编号
     */
    @Deprecated
    void init(Application application, String userId, String eCode);

    /**
     * 启动游戏的方法
     * @param entity 启动游戏的实体类
     * @param callback 启动的回调
     */
    void startGame(Activity context, FrameLayout parentLayout, StartGameEntity entity, WLCGListener callback);

    /**
     * 获取节点列表
     */
    void getNodeList(ResutCallBackListener resutCallBackListener);

    /**
     * 获取节点列表
     */
    void getNodeList(String sdkGameSdkBizData, ResutCallBackListener resutCallBackListener);

    /**
     * 获取指定地址的节点信息
     */
    void getNode(String ip, ResutCallBackListener resutCallBackListener);

    /**
     * 向指定地址测速,结果在监听中
     * @param ip ip
     * @param testType 测速类型
     * @param redirect 是否重定向
     * @param resutCallBackListener 测速回调
     */
    void getNode(String ip, MeasureSpeedConfigEnum testType, boolean redirect, ResutCallBackListener resutCallBackListener);

    /**
     * 获取节点信息
     */
    void getNode(ResutCallBackListener resutCallBackListener);

    /**
     * 重连方法
     */
    void reconnectServer();

    /**
     * 退出游戏
     */
    void exitGame();

    /**
     * 获取游戏扩展字段
     * @return 获取游戏扩展字段
     */
    String getExtData();

    /**
     * 获取游戏透传字段
     * @return 获取游戏透传字段
     */
    String getBizData();

    /**
     * 退出游戏
     */
    void exitGame(boolean headFlag);

    /**
     * 游戏重启
     */
    void reStartGame();

    /**
     * 处理按键按下事件
     * @param event
     */
    void defaultOnKeyDown(int keyCode, KeyEvent event);

    /**
     * 处理按键抬起事件
     * @param event
     */
    void defaultOnKeyUp(int keyCode, KeyEvent event);

    /**
     * 处理通用运动事件
     * @param event
     */
    void defaultOnGenericMotionEvent(MotionEvent event);

    /**
     * 向服务端发送文件
     */
    public boolean sendFileToServer(String filePath, String fileName);

    /**
     * 高频数据通道发送数据
     * @param key 自定义字符串
     * @param data
     * @param size
     */
    public void sendHighFqDataToGame(String key, byte[] data, int size);

    /**
     * 向MSG通道发送游戏指令
     */
    void sendMSGToGame(String data);

    /**
     * 发送数据
     *
     * @param data      发送的数据
     * @param size      数据长度
     */
    public void sendDataToGame(byte[] data, int size);

    /**
     * 复制文字到云端粘贴板
     */
    void sendStrToClipboard(String data);

    /**
     * 销毁
     */
    void unRegisterEvent();

    /**
     * 启用低延时音频
     */
    void enableLowDelayAudio(boolean enable);

    /**
     * 跳转第三方软件
     */
    public void customOperatorForType(String jsonData);

    /**
     * 设置自定义的游戏画面分辨率
     * @param width
     * @param height
     */
    void setGameResolution(int width, int height);
    /**
     * 获取mediaCodec支持的硬解类型
     */
    int getMediaCodecType();

    /**
     * 传入摄像头编码的数据
     * @param data
     */
    void sendCameraEncodeStream(byte[] data);

    /**
     * 设置设备唯一标识
     * @param oaid
     */
    void setOAID(String oaid);

    /**
     * 开启debug模式
     * @param debug
     */
    void openDebug(boolean debug);

    /**
     * Camera encoding settings arrive as one string message; the encoded frames themselves are
     * passed separately through sendCameraEncodeStream as raw bytes.
     */
    void setCameraEncodeConfig( String msg);

    /**
     * Returns nothing, so any result reaches the caller only through the listener.
     */
    void extraGetMethod(ResutCallBackListener resutCallBackListener);

    /**
     * The three extraSetMethod overloads share an int type code and differ only in the value's
     * Java type; with a literal argument, the compiler picks the int, String or boolean version.
     */
    void extraSetMethod(int type, int value, ResutCallBackListener resutCallBackListener);

    void extraSetMethod(int type, String value, ResutCallBackListener resutCallBackListener);

    void extraSetMethod(int type, boolean value, ResutCallBackListener resutCallBackListener);

    /**
     * 通用方法
     * @param genericMethodEnum 方法类型
     * @param value 参数
     */
    void genericMethod(GenericMethodEnum genericMethodEnum, String value);

    /**
     * 开启自动重连
     * true:开启
     * false:关闭
     * @param open
     */
    void openAutoReconnectServer(boolean open);

    /**
     * The state is a plain int code, unlike the boolean switches around it, and no enum in this
     * package constrains its values.
     */
    void autoBitrateAdjust(int state);

    /**
     * 设置是否使用UDP的可靠传输
     * @param enable
     */
    void switchDataRetransmission(boolean enable);

    /**
     * 设置UDP的前向纠错
     * @param enable
     */
    void switchForwardErrorCorrection(boolean enable);

    /**
     * 设置插件解码器白名单
     * @param decoderWhiteList
     */
    void setPluginDecoderWhiteList(String decoderWhiteList);

    /**
     * 设置视音频延迟阀值
     * @param value
     */
    void setAVLagThreshold(int value);

    /**
     * 设置视音频延迟阀值
     * @param state
     * @param value
     */
    void setAVLagThreshold(int state,int value);

    /**
     * 设置码率档位
     * @param code
     */
    void setBitrateGear(int code);

    /**
     * 根据等级设定码率档位
     * @param level
     */
    String setBitrateByLevel(int level);

    /**
     * 获取码率档位
     * @param resutCallBackListener
     */
    void getBitrateConfig(ResutCallBackListener resutCallBackListener);

    /**
     * 设置码率
     * @param rate
     */
    void setBitrate(int rate);


    /**
     * Unlike setBitrate, which takes one rate, this takes a pair of bounds, and the low bound
     * comes first.
     */
    void setBitrateRange(int low,int high);

    /**
     * 设置回传音频数据的通道
     * @param audioChannelTypeEnum 通道的类型
     */
    void setAudioChannelType(AudioChannelTypeEnum audioChannelTypeEnum);

    /**
     * 鼠标数据发送
     * @param action 触摸动作
     * @param index 多点触控的索引值
     * @param x 鼠标相对游戏画面x坐标
     * @param y 鼠标相对游戏画面y坐标
     * @param width
     * @param height
     */
    void onMouseEvent(int action, int index, float x, float y, float width, float height);

    /**
     * 自定义鼠标事件
     */
    void onCustomMouseEvent(int action, int button, int x, int y);

    /**
     * 设置鼠标相关的模式
     * @param type
     */
    void setCursorMode(int type);

    /**
     * 设置是否开启手机震动功能
     *
     * @param open
     */
    void openVibration(boolean open);

    /**
     * 设置是否开启传感器
     *
     * @param open
     */
    void openSensor(boolean open);

    /**
     * 自定义触摸事件
     *
     * @param event
     */
    void onCustomTouchEvent(MotionEvent event);


    /**
     * 设置画面显示模式
     *
     * @param type
     */
    void setVideoScreen(int type);

    /**
     * 设置UA
     * @param ua
     */
    void setUA(String ua);


    /**
     * 设置SurfaceView是否响应触摸事件
     * @param enable
     */
    void openTouchForSurfaceView(boolean enable);

    /**
     * 设置GPS数据接口
     * @param data
     */
    void setGPSData(String data);

    /**
     * 设置自动重连
     * @param enable 是否开启自动重连
     * @param timeoutMS 设置超时时间
     * @param retryMaxCount 设置重连次数
     */
    void openAutoReconnectServer(boolean enable, int timeoutMS, int retryMaxCount);

    /**
     * 设置设备类型
     * @param value
     */
    void setDeviceType(int value);

    /**
     * 设置接收数据的时间
     * @param context
     * @param offsetMs
     */
    void setReceiveDateTime(Context context,int offsetMs);

    /**
     * 设置自定义传感器参数
     * @param x
     * @param y
     */
    void setCustomSensorParameter(double x,double y);

    /**
     * 设置手柄索引值
     * @param index
     */
    void setGamePadUserIndex(int index);

    /**
     * 是否开启新的InputMethod
     *
     * @param flag
     */
    void openNewInputMethod(boolean flag);


    /**
     * 手柄摇杆事件
     */
    void onGamePadAxis(int axisX,int axisY,int buttonNum,int value);

    /**
     * Button counterpart of onGamePadAxis; the key code, key value and press count are all plain
     * ints, with no KeyEvent involved.
     */
    void onGamePadButton(int keyCode, int keyValue, int pressNum);

    /**
     * UDP是否已连接
     * @return
     */
    boolean isUDPConnected();

    /**
     * 切换音频通道
     */
    void switchAudioChannel(boolean open, int channel, int takeStreamType);


    /**
     * 设置视频显示区域
     */
    void setVideoArea(short x, short y, short w, short h);

    /**
     * 在插件中上报信息
     */
    void reportToPaasInPlugin(int value,String info);

    /**
     * 设置帧率
     * @param fps
     */
    void setFps(int fps);

    /**
     * 检测HEVC播放性能
     * @param state
     */
    void checkHevcPlayPerformance(Activity activity, boolean state,final CheckPlayPerformanceListener checkPlayPerformanceListener);

    /**
     * Raw PCM samples as 16-bit shorts; no sample rate or channel count is passed with the array,
     * so both sides must agree on them beforehand.
     */
    void sendAudioPCMDataToGame(short[] data);

    /**
     * Takes a key code and a scan code directly, unlike defaultOnKeyDown and defaultOnKeyUp, which
     * also receive a KeyEvent.
     */
    void onKeyBoardEvent(int keyCode, int scanCode);

    /**
     * 设置边下边玩的监听
     * @param downloadWithPlayListener
     */
    void setDownloadWithPlay(DownloadWithPlayListener downloadWithPlayListener);

    /**
     * 获取游戏的消息
     * @return
     */
    String getMessageForGame();

    /**
     * 是否开启上次游戏数据的校验
     * @param isOpen 是否开启校验
     */
    void openVerificationForLastGameData(boolean isOpen);

    /**
     * Keyed variant of sendDataToGame; as in sendDataToGame and sendHighFqDataToGame, the length
     * is passed separately from the array.
     */
    void sendDataToGameWithKey(String key,byte[] array,int dataLength);

    /**
     * 获取插件的版本
     * @return
     */
    String getSdkPluginVersion();

    /**
     * 游戏保活
     */
    void keepAliveForGame();

    /**
     * Takes no Activity or Context, unlike startGame and checkHevcPlayPerformance.
     */
    void onPause();

    /**
     * Counterpart of onPause, and it also takes no arguments.
     */
    void onResume();
}
