/*
 * Turns a plugin component launch into an intent aimed at a proxy component declared by the host.
 * A single lazily created instance owns one ProxyRegistry. redirectIntent asks that registry which
 * worker process the component should run in, then looks up the block of proxy slots for that
 * process (and, for activities, the launch mode) in the registry's mapping table. It then wraps
 * the original intent with buildProxyIntent. The ranges and process list it reads are filled only
 * by ProxyRegistry.initialize, so that must run before any redirection.
 */
package app.dynamic;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import app.plugin.update.Md5Utils;

import com.calbetra.agileplugin.PluginInfo;

/**
 * 代理管理类，作为全局管理类以单例模式启动。
 *
 */
public class DynamicProxyManager {

    public static final String TAG = PluginUtils.logTag("DynamicProxyManager");

    public static volatile DynamicProxyManager instance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from each creating one.
     */
    public static DynamicProxyManager getInstance() {
        if (null == instance) {
            synchronized (DynamicProxyManager.class){
                if(null == instance){
                    instance = new DynamicProxyManager();
                }
            }
        }
        return instance;
    }

    // 动态代理注册器
    public ProxyRegistry registry;

    public DynamicProxyManager() {
        registry = new ProxyRegistry();
    }

    /**
     * Returns null when the component is neither an activity nor a service, or when the mapping
     * table gives no index above -1 for it.
     */
    public Intent redirectIntent(ReceiverEntry entry, Intent sourceIntent, PluginInfo pluginInfo) {
        Intent targetIntent = null;
        if (entry.componentInfo instanceof ActivityInfo) {
            // 根据工作进程和 LaunchMode 选择 Activity 代理
            DynamicMappingTable mappingTable = registry.mappingTable;
            String proc = registry.selectProcess(entry);
            int mode = ((ActivityInfo) entry.componentInfo).launchMode;
            // Activity slots are grouped by process and launch mode; e.g. process "com.x:p1" with
            // launchMode 2 looks up range "com.x:p1_2".
            DynamicMappingTable.MappingRange range = mappingTable.activityRanges.get(proc + "_" + mode);
            // The MD5 of plugin name, component class, process and mode identifies this component,
            // so the same component in the same process and mode always hashes to the same key.
            String key = entry.plugin.pluginName + "_" + entry.componentInfo.name + "_" + proc + "_" + mode;
            int index = mappingTable.registerMapping(0, range, Md5Utils.md5(key.getBytes()));
            ActivityInfo targetInfo = index > -1 ? mappingTable.activities.get(index) : null;
            Log.e(ProxyRegistry.TAG, "get activity from dynamic mapping table for: " + entry.componentInfo.name + ", result: " + targetInfo);
            if (targetInfo == null) {
                Log.e(TAG, "start activity can not find proxy activity: " + entry.componentInfo.name + ", plugin: " + entry.plugin.pluginName);
            }

            if (null != targetInfo) {
                targetIntent = buildProxyIntent(targetInfo, sourceIntent, entry, pluginInfo);
            }
        } else if (entry.componentInfo instanceof ServiceInfo) {
            // 根据工作进程选择 Service 代理，索引位于 Activity 之后
            DynamicMappingTable mappingTable = registry.mappingTable;
            String proc = registry.selectProcess(entry);
            // Services are grouped by process only, so their key leaves out launch mode.
            String key = entry.plugin.pluginName + "_" + entry.componentInfo.name + "_" + proc;
            int index = mappingTable.registerMapping(mappingTable.activities.size(), mappingTable.serviceRanges.get(proc), Md5Utils.md5(key.getBytes()));
            ServiceInfo targetInfo = index > -1 ? mappingTable.services.get(index) : null;
            Log.e(ProxyRegistry.TAG, "get service from dynamic mapping table for: " + entry.componentInfo.name + ", result: " + targetInfo);
            if (targetInfo == null) {
                Log.e(TAG, "start service not find proxy service: " + entry.componentInfo.name + ", plugin: " + entry.plugin.pluginName);
            }

            if (null != targetInfo) {
                targetIntent = buildProxyIntent(targetInfo, sourceIntent, entry, pluginInfo);
            }
        }

        return targetIntent;
    }

    public final Intent buildProxyIntent(ComponentInfo proxyInfo, Intent sourceIntent, ReceiverEntry entry, PluginInfo pluginInfo) {
        Intent intent = new Intent();
        intent.setClassName(proxyInfo.packageName, proxyInfo.name);
        intent.putExtra("agile_real_intent", sourceIntent);
        intent.putExtra("agile_plugin_name", entry.plugin.pluginName);
        intent.putExtra("agile_plugin_info", pluginInfo.toJsonString());
        intent.putExtra("agile_component_name", entry.componentInfo.name);
        intent.putExtra("agile_component_package", entry.componentInfo.packageName);

        // The source intent's flags replace the new intent's flags wholesale, so launch flags set
        // by the caller also apply to the proxy start.
        intent.setFlags(sourceIntent.getFlags());
        return intent;
    }

}
