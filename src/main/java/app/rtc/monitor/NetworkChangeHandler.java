/*
 * Network observer that re-reads the device identifier into a shared static field each time the
 * connection type changes. Two handlers count as equal when their targets are equal, so looking
 * handlers up in a collection matches them by target rather than by instance.
 */
package app.rtc.monitor;

import com.netease.android.cloudgame.utils.DevicesUtils;

import gaming.util.GamingUtil;

import org.webrtcncg.NetworkChangeDetector;
import org.webrtcncg.NetworkMonitor;

public class NetworkChangeHandler implements NetworkMonitor.NetworkObserver {
    public final ConnectionTarget target;

    public NetworkChangeHandler(ConnectionTarget target, ConnectionToken token) {
        this.target = target;
    }

    @Override
    public void onConnectionTypeChanged(NetworkChangeDetector.ConnectionType type) {
        // Refresh the cached value on every connection type change
        GamingUtil.deviceId = DevicesUtils.getDeviceId();
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof NetworkChangeHandler && target.equals(((NetworkChangeHandler) object).target);
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }
}
