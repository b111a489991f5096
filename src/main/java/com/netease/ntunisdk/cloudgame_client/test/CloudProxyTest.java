/*
 * Static entry points that let test setup pass a Context and a server address straight through to
 * TestClientHandler.
 */
package com.netease.ntunisdk.cloudgame_client.test;

import android.content.Context;

import androidx.annotation.NonNull;

public class CloudProxyTest {

    /**
     * 注册 Context
     */
    public static void initContext(@NonNull Context context) {
        TestClientHandler.initContext(context);
    }

    /**
     * 注册 IP PORT
     */
    public static void initIpPort(String ip, int port) {
        TestClientHandler.setIpPort(ip, port);
    }
}
