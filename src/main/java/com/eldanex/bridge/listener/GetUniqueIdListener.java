package com.eldanex.bridge.listener;

/**
 * Receives the device's unique id once it is resolved.
 */
public interface GetUniqueIdListener {
    void getSuccess(String uniqueId);
}
