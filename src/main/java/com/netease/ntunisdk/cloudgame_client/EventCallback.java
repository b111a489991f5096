/*
 * Receives each parsed PC request; a true result from the custom callback skips default dispatch.
 */
package com.netease.ntunisdk.cloudgame_client;

import androidx.annotation.NonNull;

public interface EventCallback {
    /**
     * 来自PC消息的处理
     */
    boolean onEvent(@NonNull CloudReq req);
}
