/*
 * Adds a hook that sees outgoing reply props, such as those of cloudInit and cloudLogin, before
 * they are sent.
 */
package com.netease.ntunisdk.cloudgame_client;

import androidx.annotation.NonNull;

import java.util.Map;

public interface CustomEventCallback extends EventCallback {
    /**
     * 添加custom处理，防止原来没有覆盖care的类型
     */
    void onCustomizeProps(@NonNull String methodId,@NonNull Map<String, String> props);
}
