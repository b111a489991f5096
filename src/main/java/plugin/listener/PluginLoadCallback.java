/*
 * Reports a plug-in load result: a file plus remote info, or an error code and message.
 */
package plugin.listener;

import com.eldanex.gamesdk.entity.RemotePluginInfo;

import java.io.File;

public interface PluginLoadCallback {
    void onSuccess (File file, RemotePluginInfo remotePluginInfo);

    void onFailure (int errCode, String errMsg);
}
