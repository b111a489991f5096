package com.calbetra.agileplugin.dynamic.component;

import android.content.Intent;

import com.calbetra.agileplugin.PluginInfo;
import com.calbetra.agileplugin.proxy.PluginProxyActivity;

/**
 * Manifest activity that ProxyRegistry maps plugin activities to. The plugin and the activity it
 * hosts come from the extras DynamicProxyManager.buildProxyIntent puts on the intent. The other
 * ActivityProxyN classes are the same proxy declared with other processes and launch modes.
 */
public class ActivityProxy0 extends PluginProxyActivity {

    @Override
    public String getPluginName() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        String name = intent.getStringExtra("agile_plugin_name");
        if (name == null) {
            PluginInfo info = PluginInfo.parse(intent.getStringExtra("agile_plugin_info"));
            name = info == null ? null : info.name;
        }
        return name;
    }

    @Override
    public String getActivityName() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getStringExtra("agile_component_name");
    }
}
