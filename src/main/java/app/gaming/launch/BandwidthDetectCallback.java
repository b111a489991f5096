/*
 * Receives the bandwidth test result during game launch and stores a successful measurement in the
 * launcher registry and in shared preferences. It then settles the launch step's Deferred. The
 * step resolves when the registry holds a speed response whose network quality supports gaming or
 * whose minimum-bandwidth limit switch is on, and rejects with BadNetworkState otherwise.
 */
package app.gaming.launch;

import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.gaming.net.SpeedResponse;

import app.log.Logger;
import app.network.NetworkMonitor2;
import speed.BandwidthResultListener;
import app.lib.core.common.util.Deferred;

public class BandwidthDetectCallback implements BandwidthResultListener {
    public final GameLauncher.LauncherRegistry.LauncherState launcherState;
    public final boolean useNetworkSpeed;
    public final Deferred listener;

    public BandwidthDetectCallback(GameLauncher.LauncherRegistry.LauncherState launcherState, boolean useNetworkSpeed, Deferred listener) {
        this.launcherState = launcherState;
        this.useNetworkSpeed = useNetworkSpeed;
        this.listener = listener;
    }

    @Override
    public void onBandwidthDetected(@NonNull String url, long bps, @Nullable Exception error) {
        // Detection is marked finished first, so both failed and successful results clear the
        // detecting state.
        launcherState.registry.bandwidthDetecting = false;

        launcherState.registry.finishBandwidthDetect();
        if (!TextUtils.isEmpty(url) && error == null) {
            Logger.log("GameLauncher", "detectBandWidth, url: " + url + ", bps: " + bps);
            launcherState.registry.lastBps = bps;
            // Dividing bits per second by 8 gives bytes per second, so 8000000 bps is stored as
            // 1000000.
            long speed = bps / 8;
            SharedPreferences.Editor speedEdit = SpeedTestPrefs.prefs.edit()
                    .putLong("bandwidth", speed)
                    .putLong("test_time", System.currentTimeMillis());

            String network = "";
            NetworkInfo networkInfo = NetworkMonitor2.INSTANCE.getNetworkInfo();
            if (networkInfo != null) {
                // The label is the type followed by the subtype in brackets, such as
                // "MOBILE[LTE]", and it stays empty when no network info is available.
                network = String.format("%s[%s]", networkInfo.getTypeName() == null ? "" : networkInfo.getTypeName(),
                        networkInfo.getSubtypeName() == null ? "" : networkInfo.getSubtypeName());
            }
            speedEdit.putString("network", network).apply();

            // The flag picks the mobile or the PC speed response, and the measured bps is written
            // into it before it is saved.
            SpeedResponse s = useNetworkSpeed ? launcherState.registry.mobileSpeed : launcherState.registry.pcSpeed;
            launcherState.registry.speedResponse = s;
            if (s != null) {
                s.bps = launcherState.registry.lastBps;
            }
            SpeedTestPrefs.saveSpeedResult(launcherState.registry.speedResponse);
        }

        // 测速失败（检测到网络较不稳定）或者没有测速结果的情况
        SpeedResponse s = launcherState.registry.speedResponse;
        // After a failed test, speedResponse is whatever the registry already held, so an earlier
        // result can still let the launch continue. The rejection carries bps even when the test
        // reported an error.
        if (s == null || !(s.isNetworkQualitySupportGaming() || launcherState.registry.speedResponse.minBandwidthLimitSwitch)) {
            listener.reject(new BadNetworkState(false, bps));
            return;
        }
        listener.resolve(null);
    }
}
