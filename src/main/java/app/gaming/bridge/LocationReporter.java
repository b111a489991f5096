/*
 * Obtains the device location after the location permission flow and reports it to a
 * LocationCallback as a "longitude latitude" string, possibly several times. startLocating stores
 * the callback and hands two lambdas to the permission installer, which later call
 * handlePermissionState. When the controller is running and a session is active, that method
 * registers gps, network and passive updates, reports the best cached fix or the default location
 * at once, and arms a 40-second timeout. Fresh fixes pass through acceptLocation, which ranks
 * providers and drops invalid or repeated fixes. stopLocating ends a session.
 */
package app.gaming.bridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;

import app.ui.dialog.CommonDialog2;
import app.core.dialog.PermissionDialogs;
import app.plugin.obrevo.PermissionClickListener;
import app.log.Logger;
import app.plugin.ServiceLocator;
import app.util.ActionCallback;
import app.util.StringUtils2;
import gaming.util.GamingUtil;
import ui.contract.FeatureController;
import ui.contract.InstallContract;

import java.util.Locale;

/**
 * 定位请求结果上报（多次）
 */
@SuppressLint("MissingPermission")
public final class LocationReporter implements LocationListener {
    
    /**
     * 定位请求结果回调
     */
    public interface LocationCallback {
        /**
         * 上报定位结果
         * @param location 经纬度，格式为 "x.y x.y"，中间以空格间隔
         */
        void onLocation(String location);
    }

    /**
     * Main-looper handler used only for the timeout, so timeoutRunnable runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    public LocationManager locationManager;
    @Nullable
    public LocationCallback callback;

    /**
     * True between startLocating and stopLocating; handlePermissionState does not register updates
     * while it is false.
     */
    public boolean locating = false;

    /**
     * Best fix accepted so far. stopLocating does not reset it, so its provider rank still applies
     * in the next session.
     */
    @Nullable
    public Location lastLocation = null;
    /**
     * Runs 40 seconds after updates are registered unless a fix cancels it first. It reports the
     * default location, shows a toast when that location is empty, and ends the session.
     */
    public final Runnable timeoutRunnable = () -> {
        Logger.info("Lc", "locatingTimeout");
        String loc = StringUtils2.getDefaultLocation();
        reportLocation(loc);
        if (TextUtils.isEmpty(loc)) {
            GamingUtil.showToast(R.string.common_use_default_location);
        }
        stopLocating();
    };

    public static void requestLocationPermission(
            InstallContract pm, Context context, String permName, ActionCallback granteeAction) {
        // When the permission is already enabled, the action's onCancel(null) runs straight away
        // and no dialog is shown.
        if (pm.isEnabled(Manifest.permission.ACCESS_FINE_LOCATION)) {
            granteeAction.onCancel(null);
            return;
        }
        CommonDialog2 dialog = PermissionDialogs.showConfirmDialog((Activity) context,
                context.getString(R.string.common_permission_loc_req_title),
                context.getString(R.string.common_permission_tip_open, permName),
                context.getString(R.string.common_i_know),
                null,
                new PermissionClickListener(0, granteeAction),
                null
        );
        // Cancelling the dialog also calls onCancel(null), the same call the already-enabled path
        // makes.
        dialog.cancelListener = d -> granteeAction.onCancel(null);
        dialog.show();
    }

    public static void checkXiaomiPermission(Context context, FeatureController feature, View dialogParent) {
        final String manufacturer = Build.MANUFACTURER;
        // When the manufacturer string contains the vendor name checked here and location services
        // are on, the controller is not started.
        if (manufacturer.toLowerCase().contains("xiaomi") && StringUtils2.isLocationEnabled(context)) {
            // 小米机型且已开启定位服务时不再发起请求
            return;
        }
        feature.start();
    }

    public void handlePermissionState(InstallContract pm, Context context, String permissionName, FeatureController feature) {
        // Branches are tried in order: not running with the permission enabled, ready, running,
        // available, and otherwise a default-location toast.
        if (feature.isRunning() == false && pm.isEnabled(Manifest.permission.ACCESS_FINE_LOCATION)) {
            GamingUtil.showToast(R.string.common_use_default_location);
            return;
        }
        // The positive button only shows a toast chosen by whether location services are on; the
        // negative button shows a toast and calls pm.uninstall for the permission.
        if (feature.isReady()) {
            CommonDialog2 dialog = new CommonDialog2((Activity) context);
            dialog.setTitleRes(R.string.common_permission_loc_req_title);
            dialog.message = permissionName;
            dialog.setPositiveButton(R.string.common_i_know, (View v) -> {
                int messageId = R.string.common_location_not_enabled;
                if (StringUtils2.isLocationEnabled(context)) {
                    messageId = R.string.common_use_default_location;
                }
                GamingUtil.showToast(messageId);
            });
            dialog.negativeText = context.getString(R.string.common_never_ask_again);
            dialog.negativeListener = (View v) -> {
                GamingUtil.showToast(R.string.common_use_default_location);
                pm.uninstall(Manifest.permission.ACCESS_FINE_LOCATION);
            };
            dialog.show();
            return;
        }
        if (feature.isRunning()) {
            // A session that has already stopped, for example by the timeout, does not register
            // updates again.
            if (locating == false) {
                return;
            }
            if (locationManager == null) {
                GamingUtil.showToast(R.string.common_location_not_enabled);
                return;
            }
            // Clearing earlier registrations and any pending timeout first keeps repeated calls
            // from stacking listeners or timeouts.
            locationManager.removeUpdates(LocationReporter.this);
            handler.removeCallbacks(timeoutRunnable);
            // 依次注册 gps、network、passive 定位更新
            boolean provider = false;
            if (locationManager.isProviderEnabled("gps")) {
                Logger.info("Lc", "request gps updates");
                // Updates are requested at most every 30 seconds and only after at least 100
                // metres of movement, through LocationManager's minTime and minDistance.
                locationManager.requestLocationUpdates("gps", 30000L, 100f, this);
                provider = true;
            }
            if (locationManager.isProviderEnabled("network")) {
                Logger.info("Lc", "request network updates");
                locationManager.requestLocationUpdates(
                        "network", 30000L, 100f, this);
                provider = true;
            }
            // The passive provider is registered but does not set provider, so with only passive
            // enabled the session takes the no-provider branch.
            if (locationManager.isProviderEnabled("passive")) {
                Logger.info("Lc", "request passive updates");
                locationManager.requestLocationUpdates(
                        "passive", 30000L, 100f, this);
            }
            if (provider) {
                // 超时后改用默认位置
                handler.postDelayed(timeoutRunnable, 40000L);

                // 先直接走最后的缓存位置，定位请求在后台继续进行
                boolean result = acceptLocation(locationManager.getLastKnownLocation("gps"));
                // Cached fixes are tried from gps to network to passive. The first one
                // acceptLocation takes ends the chain, and if none is taken the default location
                // is reported.
                if (result == false) {
                    result = acceptLocation(locationManager.getLastKnownLocation("network"));
                }
                if (result == false) {
                    result = acceptLocation(locationManager.getLastKnownLocation("passive"));
                }
                if (result == false) {
                    reportLocation(StringUtils2.getDefaultLocation());
                }
            } else {
                Logger.info("Lc", "location service not enabled");
                // The gps flag in the app_location preferences limits the not-enabled toast to the
                // first occurrence; the session is stopped either way.
                SharedPreferences pref = CGApp.getAppContext().getSharedPreferences("app_location", 0);
                if (pref.getBoolean("gps", false) == false) {
                    GamingUtil.showToast(R.string.common_location_not_enabled);
                    CGApp.getAppContext().getSharedPreferences("app_location", 0).edit().putBoolean(
                            "gps", true).apply();
                }
                stopLocating();
            }
            return;
        }
        if (feature.isAvailable()) {
            CommonDialog2 dialog = new CommonDialog2((Activity) context);
            dialog.message = context.getString(R.string.common_permission_tip_settings, permissionName);
            dialog.setTitleRes(R.string.common_permission_loc_req_title);
            dialog.positiveText = context.getString(R.string.common_i_know);
            dialog.positiveListener = (View v) -> {
                checkXiaomiPermission(context, feature, v);
            };
            dialog.negativeText = context.getString(R.string.common_never_ask_again);
            dialog.negativeListener = (View v) -> {
                GamingUtil.showToast(R.string.common_use_default_location);
                pm.uninstall(Manifest.permission.ACCESS_FINE_LOCATION);
            };
            dialog.show();
            return;
        }
        GamingUtil.showToast(R.string.common_use_default_location);
    }

    public final boolean acceptLocation(@Nullable Location loc) {
        // Coordinates must lie strictly inside the valid ranges, so a null fix, or one exactly at
        // a pole or at ±180 longitude, is rejected.
        if (!(loc != null && -90.0 < loc.getLatitude() && loc.getLatitude() < 90.0
                && -180.0 < loc.getLongitude() && loc.getLongitude() < 180.0)) {
            return false;
        }
        // A fix from a lower-ranked provider than the last one is dropped, and so is a fix equal
        // to the last one. For example, network (1) after gps (2) is rejected, while gps after
        // network is accepted.
        if (getProviderPriority(loc) < getProviderPriority(lastLocation) || loc.equals(lastLocation)) {
            return false;
        }
        lastLocation = loc;
        // Longitude comes first: longitude 12.5 and latitude -3.25 give "12.500000 -3.250000", and
        // Locale.US keeps the decimal point whatever the device locale.
        String latLng = String.format(Locale.US, "%.6f %.6f", loc.getLongitude(), lastLocation.getLatitude());
        SharedPreferences.Editor edit = CGApp.getAppContext().getSharedPreferences("app_location", Context.MODE_PRIVATE).edit();
        edit.putString("last", latLng).apply();
        reportLocation(latLng);
        return true;
    }

    /**
     * Ranks gps 2, network 1 and passive 0; any other provider and a null fix give -1. With no
     * previous fix, every in-range fix therefore passes the rank test.
     */
    public final int getProviderPriority(Location loc) {
        if (loc == null) {
            return -1;
        }
        int primity = -1;
        final String provider = loc.getProvider();
        switch (provider) {
            case "network":
                primity = 1;
                break;
            case "passive":
                primity = 0;
                break;
            case "gps":
                primity = 2;
                break;
        }
        if (primity == 0) {
            return 0;
        }
        if (primity != 1) {
            if (primity != 2) {
                return -1;
            }
            return 2;
        }
        return 1;
    }

    public final void reportLocation(@Nullable String gps) {
        Logger.infoAll("Lc", "report", gps);
        // Null or empty text never reaches the callback, which includes an empty default location.
        if (TextUtils.isEmpty(gps)) {
            return;
        }
        if (callback != null) {
            callback.onLocation(gps);
        }
    }

    public final void startLocating(Context context, String permName, LocationCallback callback) {
        locating = true;
        this.callback = callback;
        // The service is looked up on the application context. The lambdas below route the
        // installer's permission request and state callbacks back into this class.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService("location");

        final InstallContract installer = ServiceLocator.getService(InstallContract.class);
        installer.createInstaller(Manifest.permission.ACCESS_FINE_LOCATION, 
                (ActionCallback expect) -> {
                    LocationReporter.requestLocationPermission(installer, context, permName, expect);
                }, 
                (FeatureController f) -> {
                    handlePermissionState(installer, context, permName, f);
                },
                GamingUtil.findActivity(context)
        );
    }

    public final void stopLocating() {
        locating = false;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        handler.removeCallbacks(timeoutRunnable);
        // With the callback dropped, any later report, such as a fix still in flight, goes
        // nowhere.
        this.callback = null;
        Logger.info("Lc", "stop");
    }

    @Override
    public void onLocationChanged(Location loc) {
        Logger.info("Lc", "onLocationChanged " + loc);
        acceptLocation(loc);
        // The timeout is cancelled on any delivered fix, even one that acceptLocation rejects.
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onProviderEnabled(String str) {
        Logger.infoAll("Lc", str, "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String str) {
        Logger.infoAll("Lc", str, "onProviderDisabled");
    }

    @Override
    public void onStatusChanged(String str, int i, Bundle bundle) {
        // Status 0 is LocationProvider.OUT_OF_SERVICE; other statuses are not logged.
        if (i == 0) {
            Logger.infoAll("Lc", str, "out of service");
        }
    }
}
