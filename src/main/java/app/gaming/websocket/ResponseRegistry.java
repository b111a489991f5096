/*
 * Holds pending reply callbacks keyed by message id until their reply arrives.
 */
package app.gaming.websocket;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class ResponseRegistry {

    @NonNull
    public final HashMap<String, WsManager.ResponseCallback> callbacksById = new HashMap<>();
}
