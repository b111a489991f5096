package com.calbetra.agileplugin.dynamic.component;

import android.content.Intent;
import android.os.IBinder;

import com.calbetra.agileplugin.PluginInfo;
import com.calbetra.agileplugin.proxy.PluginProxyService;

/**
 * Manifest service that ProxyRegistry maps plugin services to. The first intent names the plugin
 * and the service (extras from DynamicProxyManager.buildProxyIntent); the real service then gets
 * the caller's original intent. The other ServiceProxyN classes are the same proxy in other slots
 * and processes.
 */
public class ServiceProxy0 extends PluginProxyService {
    public String mPluginName;
    public String mServiceName;

    @Override
    public String getPluginName() {
        return mPluginName;
    }

    @Override
    public String getServiceName() {
        return mServiceName;
    }

    public void readNames(Intent intent) {
        if (intent == null || mPluginName != null) {
            return;
        }
        mPluginName = intent.getStringExtra("agile_plugin_name");
        if (mPluginName == null) {
            PluginInfo info = PluginInfo.parse(intent.getStringExtra("agile_plugin_info"));
            mPluginName = info == null ? null : info.name;
        }
        mServiceName = intent.getStringExtra("agile_component_name");
    }

    public Intent getRealIntent(Intent intent) {
        Intent real = intent == null ? null : (Intent) intent.getParcelableExtra("agile_real_intent");
        return real != null ? real : intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        readNames(intent);
        // checkInit reads the plugin info from the proxy intent; later calls do nothing.
        checkInit(intent);
        return super.onBind(getRealIntent(intent));
    }

    @Override
    public void onRebind(Intent intent) {
        readNames(intent);
        checkInit(intent);
        super.onRebind(getRealIntent(intent));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        readNames(intent);
        checkInit(intent);
        return super.onStartCommand(getRealIntent(intent), flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(getRealIntent(intent));
    }
}
