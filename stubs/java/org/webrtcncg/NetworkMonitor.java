// Stand-in for the WebRTC fork's network monitor (org.webrtcncg.NetworkMonitor), which is not served.
// Once started it follows the system's connectivity broadcasts and tells its observers when the
// connection type changes.
package org.webrtcncg;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class NetworkMonitor {
    public interface NetworkObserver {
        void onConnectionTypeChanged(NetworkChangeDetector.ConnectionType connectionType);
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /** Observers; guarded by the list itself. */
    public final ArrayList<NetworkObserver> c = new ArrayList<>();
    @Nullable
    private Context context;
    @Nullable
    private BroadcastReceiver receiver;
    private volatile NetworkChangeDetector.ConnectionType currentType =
            NetworkChangeDetector.ConnectionType.CONNECTION_UNKNOWN;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /** Starts following connectivity; field trials are accepted and not used. */
    public synchronized void c(Context applicationContext, String fieldTrialsString) {
        if (receiver != null) {
            return;
        }
        context = applicationContext.getApplicationContext() != null
                ? applicationContext.getApplicationContext() : applicationContext;
        currentType = connectionType(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                NetworkChangeDetector.ConnectionType type = connectionType(ctx);
                if (type != currentType) {
                    currentType = type;
                    notifyObservers(type);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void notifyObservers(NetworkChangeDetector.ConnectionType type) {
        List<NetworkObserver> observers;
        synchronized (c) {
            observers = new ArrayList<>(c);
        }
        for (NetworkObserver observer : observers) {
            observer.onConnectionTypeChanged(type);
        }
    }

    @SuppressLint("MissingPermission")
    static NetworkChangeDetector.ConnectionType connectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        try {
            info = manager == null ? null : manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return NetworkChangeDetector.ConnectionType.CONNECTION_UNKNOWN;
        }
        if (info == null || !info.isConnected()) {
            return NetworkChangeDetector.ConnectionType.CONNECTION_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkChangeDetector.ConnectionType.CONNECTION_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkChangeDetector.ConnectionType.CONNECTION_WIFI;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NetworkChangeDetector.ConnectionType.CONNECTION_BLUETOOTH;
            case ConnectivityManager.TYPE_VPN:
                return NetworkChangeDetector.ConnectionType.CONNECTION_VPN;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkChangeDetector.ConnectionType.CONNECTION_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkChangeDetector.ConnectionType.CONNECTION_4G;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkChangeDetector.ConnectionType.CONNECTION_5G;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return NetworkChangeDetector.ConnectionType.CONNECTION_UNKNOWN_CELLULAR;
                    // Any cellular subtype not listed, such as UMTS, HSPA or one Android adds
                    // later, counts as 3G; WebRTC maps only named 3G subtypes there and gives
                    // CONNECTION_UNKNOWN_CELLULAR for the rest.
                    default:
                        return NetworkChangeDetector.ConnectionType.CONNECTION_3G;
                }
            // Other types, WiMAX among them, give CONNECTION_UNKNOWN; WebRTC reports WiMAX as 4G.
            default:
                return NetworkChangeDetector.ConnectionType.CONNECTION_UNKNOWN;
        }
    }
}
