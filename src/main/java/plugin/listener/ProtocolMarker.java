package plugin.listener;

import com.eldanex.gamesdk.entity.RemotePluginInfo;

/**
 * Result of the remote plug-in info request.
 */
public interface ProtocolMarker {
    void onRequestFailed(int errorCode, String msg, int retryCount);

    void loadRemotePlugin(RemotePluginInfo remotePluginInfo, boolean hasNewVersion);
}
