package com.eldanex.hotfix_sdk.container;

import com.calbetra.agileplugin.proxy.PluginProxyActivity;

public class MainActivity extends PluginProxyActivity {

    @Override
    public String getPluginName() {
        // The proxy targets plugin "obrevo_game"; the activity name below equals this proxy's own
        // class name.
        return "obrevo_game";
    }

    @Override
    public String getActivityName() {
        return "com.eldanex.hotfix_sdk.container.MainActivity";
    }
}
