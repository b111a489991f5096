/*
 * Receives each raw text message that a ClientHandler gets from the PC side.
 */
package com.netease.ntunisdk.cloudgame_client;

/**
 * 跨进程消息监听类定义
 */
public interface ReceiveCallback {
    void onReceive(String msg);
}
