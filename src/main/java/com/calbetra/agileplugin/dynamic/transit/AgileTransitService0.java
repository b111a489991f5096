/*
 * Delivers a broadcast to one static receiver of a plugin inside this service's process.
 * onStartCommand checks the transit type and the three extras, and installs the plugin first when
 * it is not ready. deliver() then finds the receiver entry in the loaded package and dispatches
 * the original intent to it. Invalid requests, failed installs and finished deliveries each end
 * with stopSelf for their own start id.
 */
package com.calbetra.agileplugin.dynamic.transit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInfo;
import com.calbetra.agileplugin.PluginInstallResult;

import app.dynamic.PluginPackage;
import app.dynamic.PluginUtils;
import app.dynamic.ReceiverEntry;
import v.c.plugin.PluginInitCallback;

/**
 * The transit service of a process (ProxyRegistry.transitServices). PluginUtils.dispatchStaticBroadcast
 * starts it with "agile_transit_type" = "transit_type_broadcast" to deliver a broadcast to a plugin's
 * static receiver that lives in this process. AgileTransitService1 is the same service in the worker
 * process.
 */
public class AgileTransitService0 extends Service {
    public static final String TAG = PluginUtils.logTag("Transit");

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no binder; all work arrives through onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !"transit_type_broadcast".equals(intent.getStringExtra("agile_transit_type"))) {
            // stopSelf with a start id stops the service only if no newer start request has
            // arrived, so a bad request cannot cut short a delivery started after it.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final PluginInfo info = PluginInfo.parse(intent.getStringExtra("agile_plugin_info"));
        final String receiverName = intent.getStringExtra("agile_component_name");
        final Intent realIntent = intent.getParcelableExtra("agile_real_intent");
        if (info == null || receiverName == null || realIntent == null) {
            Log.e(TAG, "transit broadcast without plugin, receiver or intent: " + intent);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (AgilePluginManager.instance().isPluginReady(info.name)) {
            deliver(info, receiverName, realIntent, startId);
        } else {
            AgilePluginManager.instance().install(info, new PluginInitCallback() {
                @Override
                public void onInitSuccess(PluginInstallResult result) {
                    deliver(info, receiverName, realIntent, startId);
                }

                @Override
                public void onInitFailure(PluginInstallResult result) {
                    Log.e(TAG, "transit broadcast, install " + info.name + " fail: " + result.getSummary());
                    stopSelf(startId);
                }

                // A suspended install neither delivers nor stops the service for this start id.
                @Override
                public void onInitSuspend(PluginInstallResult result) {
                }
            }, null);
        }
        // Not sticky, so after the process dies the system does not restart the service with a
        // null intent, which the first check would discard anyway.
        return START_NOT_STICKY;
    }

    public void deliver(PluginInfo info, String receiverName, Intent realIntent, int startId) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(info.name);
        PluginPackage loadedApk = plugin == null ? null : plugin.getLoadedApk();
        // Receivers are keyed by class name, the same name the sender put in agile_component_name.
        // A missing plugin, package or entry ends in the log below.
        ReceiverEntry entry = loadedApk == null ? null : loadedApk.receiverMap.get(receiverName);
        if (entry == null) {
            Log.e(TAG, "transit broadcast, no receiver " + receiverName + " in plugin " + info.name);
        } else {
            // The real intent's extras are unparcelled with the plugin's class loader, so
            // Parcelable types defined in the plugin resolve.
            realIntent.setExtrasClassLoader(plugin.getClassLoader());
            PluginUtils.dispatchStaticBroadcast(realIntent, this, info.name, entry, info);
        }
        stopSelf(startId);
    }
}
