/*
 * Turns raw channel text into a CloudReq and passes it to the proxy's outer event callback, which
 * CloudGameClient.init sets to its dispatcher.
 */
package com.netease.ntunisdk.cloudgame_client;

import android.text.TextUtils;

/**
 * 1. 通道数据回调，用来放给control执行
 */
public final class ClientProxy$1 implements ReceiveCallback {
    public final ClientProxy proxy;

    public ClientProxy$1(ClientProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onReceive(String msg) {
        // Null or empty messages are dropped before parsing, so the event callback never sees
        // them.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        CloudReq req = ClientProxy.parseRequest(msg);
        // 2. 内部回调， 把数据交给sdk使用
        if (null != ClientProxy.getEventCallback(this.proxy)) {
            // mOutEventCallback 为外部事件监听者，实现前通信预处理
            // 比如响应CODE_CLOUD_INIT，外部需要设置Props，但是又不影响SDK返回默认值
            ClientProxy.getEventCallback(this.proxy).onEvent(req);
        }
    }
}
