/*
 * Contract for obtaining a device identifier asynchronously through a listener callback.
 */
package com.eldanex.storage.protocol;

import android.content.Context;

import com.eldanex.bridge.listener.GetUniqueIdListener;

public interface UniqueIdProtocol {
    void get(Context context,GetUniqueIdListener listener);
}
