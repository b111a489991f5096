/*
 * Forwards plugin component calls by plugin name to the host's AgilePluginManager singleton. Each
 * method first resolves the name to an AgilePlugin and passes on its PluginInfo. When no plugin
 * has that name, the method does nothing, returns null or returns false, so callers need no checks
 * of their own. Broadcasts go through DynamicProxyHelper instead of the manager. Uri conversion
 * skips the plugin lookup and hands the name straight to the manager.
 */
package com.calbetra.agileplugin.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;

import app.dynamic.DynamicProxyHelper;

/**
 * Handed to a plugin's Application (extra "agile_plugin_bridge") so plugin code can route its
 * component calls through the host's plugin manager.
 */
public class AgilePluginBridge {

    public boolean isPluginReady(String pluginName) {
        return AgilePluginManager.instance().isPluginReady(pluginName);
    }

    public void startActivity(String pluginName, Intent intent, Context context) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        if (plugin != null) {
            AgilePluginManager.instance().startActivity(plugin.getPluginInfo(), intent, context);
        }
    }

    public ComponentName startService(String pluginName, Intent service, Context context) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        return plugin == null ? null : AgilePluginManager.instance().startService(plugin.getPluginInfo(), service, context);
    }

    public boolean bindService(String pluginName, Intent service, ServiceConnection conn, int flags, Context context) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        // Short-circuits, so the manager is never asked to bind for an unknown plugin, and false
        // tells the caller that no connection will come.
        return plugin != null && AgilePluginManager.instance().bindService(plugin.getPluginInfo(), service, conn, flags, context);
    }

    public void sendBroadcast(String pluginName, Intent intent, Context context) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        if (plugin != null) {
            DynamicProxyHelper.sendBroadcast(plugin.getPluginInfo(), intent, context);
        }
    }

    public Uri convertUri(String pluginName, Uri uri) {
        return AgilePluginManager.instance().contentResolverUriConvert(pluginName, uri);
    }
}
