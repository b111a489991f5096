/*
 * Pairs one plugin component's package data with its owning PluginPackage; the intent filters and
 * receiver instance start unset and are filled elsewhere.
 */
package app.dynamic;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ComponentInfo;

import java.util.List;

public class ReceiverEntry {
    public PluginPackage plugin;
    public ComponentInfo componentInfo;
    public List<IntentFilter> intentFilters;

    public BroadcastReceiver receiver;

    public ReceiverEntry(PluginPackage plugin, ComponentInfo componentInfo) {
        this.plugin = plugin;
        this.componentInfo = componentInfo;
    }
}
