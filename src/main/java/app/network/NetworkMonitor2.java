package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether and how the device is online, asking ConnectivityManager, and tells listeners
 * when that changes. The app registers {@link #networkCallback} with
 * ConnectivityManager.registerNetworkCallback and {@link #connectivityReceiver} for
 * ConnectivityManager.CONNECTIVITY_ACTION; both report to this monitor.
 */
public final class NetworkMonitor2 {
    private static final String TAG = "NetworkMonitor2";

    public static final NetworkMonitor2 INSTANCE = new NetworkMonitor2();
    public static final NetworkMonitor2 instance = INSTANCE;

    public static final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            INSTANCE.onChange(null);
        }

        @Override
        public void onLost(Network network) {
            INSTANCE.onChange(null);
        }
    };

    public static final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            INSTANCE.onChange(context);
        }
    };

    /** Told on the main thread; a change of network type while online is only onNetworkChanged. */
    public interface Listener {
        default void onNetworkConnected() {
        }

        default void onNetworkDisconnected() {
        }

        /** After every change, including connecting and disconnecting. */
        default void onNetworkChanged() {
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Context appContext;
    /** Last state seen, touched on the main thread only; type -1 means offline. */
    private boolean known;
    private int lastType = -1;

    private NetworkMonitor2() {
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Same as {@link #addListener}. */
    public void register(Listener listener) {
        addListener(listener);
    }

    /** Same as {@link #removeListener}. */
    public void unregister(Listener listener) {
        removeListener(listener);
    }

    /** The active network, or null when there is none (or no context to ask with yet). */
    public NetworkInfo getNetworkInfo() {
        ConnectivityManager manager = manager();
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = INSTANCE.getNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }

    public boolean isWifi() {
        return isConnectedType(ConnectivityManager.TYPE_WIFI);
    }

    public boolean isWifiConnected() {
        return isWifi();
    }

    public boolean isCellular() {
        return isConnectedType(ConnectivityManager.TYPE_MOBILE);
    }

    private boolean isConnectedType(int type) {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }

    private ConnectivityManager manager() {
        Context context = appContext;
        if (context == null) {
            context = currentApplication();
            appContext = context;
        }
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The running application, from the framework, before any broadcast has brought a context. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "no application context", e);
            return null;
        }
    }

    private void onChange(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        mainHandler.post(this::checkState);
    }

    /** Compares the network with the last one seen and tells the listeners what changed. */
    private void checkState() {
        NetworkInfo info = getNetworkInfo();
        int type = info != null && info.isConnected() ? info.getType() : -1;
        boolean first = !known;
        int previous = lastType;
        known = true;
        lastType = type;
        // The first report (sent on registration) only records the state.
        if (first || type == previous) {
            return;
        }
        Log.i(TAG, "network type " + previous + " -> " + type);
        for (Listener listener : listeners) {
            if (previous == -1) {
                listener.onNetworkConnected();
            } else if (type == -1) {
                listener.onNetworkDisconnected();
            }
            listener.onNetworkChanged();
        }
    }
}
