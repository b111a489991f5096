/*
 * ClientHandler used for client tests. It keeps the registered receive callback and forwards
 * outgoing messages to a HandlerInterface field, while static setters record a Context and the
 * server address. sendMessage silently drops messages while handlerInterface is null, which is the
 * case until something assigns it.
 */
package com.netease.ntunisdk.cloudgame_client.test;

import android.content.Context;

import androidx.annotation.NonNull;

import com.netease.ntunisdk.client_test.ClientHandlerImpl_Client;
import com.netease.ntunisdk.client_test.HandlerInterface;
import com.netease.ntunisdk.cloudgame_client.ClientHandler;
import com.netease.ntunisdk.cloudgame_client.ReceiveCallback;

/**
 * 客户端测试代码
 */
public final class TestClientHandler implements ClientHandler {

    @Override
    public final void registerReceiveCallback(@NonNull ReceiveCallback callback) {
        this.receiveCallback = callback;
    }

    @Override
    public final void sendMessage(String message) {
        if (this.handlerInterface != null) {
            this.handlerInterface.sendUniReq(message);
        }
    }

    /**
     * 注册 Context 测试用
     */
    public static void initContext(@NonNull Context context) {
        ClientHandlerImpl_Client.initContext(context);
    }

    /**
     * 注册 IP PORT 测试用
     */
    public static void setIpPort(String ip, int port) {
        TestClientHandler.serverIp = ip;
        TestClientHandler.serverPort = port;
    }

    /**
     * An empty IP and port -1 mean that setIpPort has not been called.
     */
    public static String serverIp = "";
    public static int serverPort = -1;

    public ReceiveCallback receiveCallback;
    public HandlerInterface handlerInterface;
}
