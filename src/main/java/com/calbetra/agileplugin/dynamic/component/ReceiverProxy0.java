package com.calbetra.agileplugin.dynamic.component;

import android.content.Context;
import android.content.Intent;

import com.calbetra.agileplugin.PluginInfo;
import com.calbetra.agileplugin.proxy.PluginProxy;
import com.calbetra.agileplugin.proxy.PluginProxyReceiver;

/**
 * Manifest receiver for plugin receivers. The broadcast carries the plugin ("agile_plugin_name"
 * or "agile_plugin_info"), the receiver class ("agile_component_name") and the original intent
 * ("agile_real_intent"), the same extras the transit delivery uses. Until the plugin is
 * installed, broadcasts are queued by PluginProxyReceiver.
 */
public class ReceiverProxy0 extends PluginProxyReceiver {
    public String mPluginName;
    public String mReceiverName;

    @Override
    public String getPluginName() {
        return mPluginName;
    }

    @Override
    public String getReceiverName() {
        return mReceiverName;
    }

    /**
     * The names are only known once a broadcast arrives, so the constructor's check must not
     * start an install for no plugin.
     */
    @Override
    public boolean isPluginReady() {
        return mPluginName == null || super.isPluginReady();
    }

    @Override
    public void init() {
        if (mPluginName == null || mReceiverName == null) {
            return;
        }
        super.init();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PluginInfo info = null;
        if (intent != null && mPluginName == null) {
            info = PluginInfo.parse(intent.getStringExtra("agile_plugin_info"));
            mPluginName = intent.getStringExtra("agile_plugin_name");
            if (mPluginName == null && info != null) {
                mPluginName = info.name;
            }
            mReceiverName = intent.getStringExtra("agile_component_name");
            if (mPluginName != null && mReceiverName != null) {
                if (isPluginReady()) {
                    init();
                } else {
                    PluginProxy proxy = info != null ? new PluginProxy(info) : new PluginProxy(mPluginName);
                    proxy.startAndDoInit(new Runnable() {
                        @Override
                        public void run() {
                            init();
                        }
                    });
                }
            }
        }
        Intent real = intent == null ? null : (Intent) intent.getParcelableExtra("agile_real_intent");
        super.onReceive(context, real != null ? real : intent);
    }
}
