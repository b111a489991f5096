package com.netease.ntunisdk.cloudgame_client;

import androidx.annotation.NonNull;

/**
 * 处理与PC端交互的消息传递模块
 */
public interface ClientHandler {
    /**
     * 注册接收信息的回调
     */
    void registerReceiveCallback(@NonNull ReceiveCallback receiveCallback);

    /**
     * 发送消息
     *
     * @param msg 信息
     */
    void sendMessage(String msg);
}
