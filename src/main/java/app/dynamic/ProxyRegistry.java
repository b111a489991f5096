/*
 * Reads the host package's declared proxy components and configured worker processes, and prepares
 * the shared mapping table that DynamicProxyManager draws proxy slots from. initialize must run
 * once with the host PackageInfo. It builds the ordered worker process list from metadata, sorts
 * the proxy activities and services, and records the index range of slots for each process (and
 * launch mode). It also keeps transit services and proxy providers per process, then maps the
 * table onto a file. selectProcess then maps a plugin component to one of those worker processes
 * using the plugin's own process order.
 */
package app.dynamic;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import v.c.plugin.storage.PathManager;
import app.plugin.update.PluginProcessUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态代理管理类，该类负责管理代理组件及进程映射。
 *
 */
public class ProxyRegistry {
    public static final String TAG = PluginUtils.logTag("DynamicProxy");

    // 配置的工作进程，首个进程位于列表首位，其余按名称排序
    public List<String> processNames = new ArrayList<>();
    public String mainProcessName;
    public String packageName;
    // process name -> service
    public Map<String, ServiceInfo> transitServices = new HashMap<>();
    public Map<String, ProviderInfo> proxyProviders = new HashMap<>();

    public DynamicMappingTable mappingTable;

    public ProxyRegistry() {
        mappingTable = new DynamicMappingTable();
    }

    public void initialize(Context context, PackageInfo packageInfo) {
        packageName = packageInfo.packageName;
        mainProcessName = packageInfo.applicationInfo.processName;
        if (mainProcessName == null) {
            mainProcessName = packageName;
        }

        // 获取配置的工作进程
        if (packageInfo.applicationInfo != null
                && packageInfo.applicationInfo.metaData != null) {
            String procs = packageInfo.applicationInfo.metaData.getString("agile_dynamic_proxy_processes");
            if (procs != null && procs.length() > 0) {
                String[] processes = procs.split(":");
                if (processes.length > 0) {
                    // 首个进程置于列表首位，其余按名称排序
                    for (int i = 1; i < processes.length; i++) {
                        // Example: metadata "a:b:c" with main process "com.x" first adds com.x:b
                        // and com.x:c, sorts them, then puts com.x:a at index 0.
                        processNames.add(mainProcessName + ":" + processes[i]);
                    }
                    Collections.sort(processNames);
                    processNames.add(0, mainProcessName + ":" + processes[0]);
                }
            }
        }

        // 截取框架组件
        List dynamicComponents;
        if (packageInfo.activities != null) {
            dynamicComponents = new ArrayList<>();
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (activityInfo.name.startsWith("com.calbetra.agileplugin.dynamic.component")) {
                    // Proxies with no declared process are treated as running in the main process,
                    // so their range key uses the main process name.
                    if (activityInfo.processName == null) {
                        activityInfo.processName = mainProcessName;
                    }
                    dynamicComponents.add(activityInfo);
                }
            }

            mappingTable.activities.addAll(dynamicComponents);
            // The range loop below groups consecutive entries with the same process and launch
            // mode, so it relies on this sort putting equal keys next to each other.
            Collections.sort(mappingTable.activities, new ActivityInfoComparator());
            String currentKey = null;
            DynamicMappingTable.MappingRange mappingRange;
            int key = 0;
            // Each range stores its group's first index in start, and once the group has a second
            // member, the latest index in end; e.g. keys p_0, p_0, p_1 at indexes 0 to 2 give p_0
            // start 0 end 1, and p_1 start 2.
            for (ActivityInfo activityInfo : mappingTable.activities) {
                String entryKey = activityInfo.processName + "_" + activityInfo.launchMode;
                if (!entryKey.equals(currentKey)) {
                    currentKey = entryKey;
                    mappingRange = new DynamicMappingTable.MappingRange();
                    mappingRange.start = key;
                    mappingTable.activityRanges.put(currentKey, mappingRange);
                } else {
                    mappingRange = mappingTable.activityRanges.get(currentKey);
                    if (mappingRange != null) {
                        mappingRange.end = key;
                    }
                }
                key++;
            }
        }

        if (packageInfo.services != null) {
            dynamicComponents = new ArrayList<>();
            for (ServiceInfo serviceInfo : packageInfo.services) {

                if (serviceInfo.name.startsWith("com.calbetra.agileplugin.dynamic.component")) {
                    if (serviceInfo.processName == null) {
                        serviceInfo.processName = mainProcessName;
                    }
                    dynamicComponents.add(serviceInfo);
                } else if (serviceInfo.name.startsWith("com.calbetra.agileplugin.dynamic.transit")) {
                    transitServices.put(serviceInfo.processName, serviceInfo);
                }
            }

            mappingTable.services.addAll(dynamicComponents);
            // Sorted by process and then class name, so each process's services form one
            // contiguous run for the range loop.
            Collections.sort(mappingTable.services, new ServiceProcessComparator());
            String currentKey = null;
            DynamicMappingTable.MappingRange mappingRange;
            int key = 0;
            for (ServiceInfo serviceInfo : mappingTable.services) {
                // Services are grouped by process alone, so launch mode plays no part in their
                // ranges.
                String entryKey = serviceInfo.processName;
                if (!entryKey.equals(currentKey)) {
                    currentKey = entryKey;
                    mappingRange = new DynamicMappingTable.MappingRange();
                    mappingRange.start = key;
                    mappingTable.serviceRanges.put(currentKey, mappingRange);
                } else {
                    mappingRange = mappingTable.serviceRanges.get(currentKey);
                    if (mappingRange != null) {
                        mappingRange.end = key;
                    }
                }
                key++;
            }
        }

        if (packageInfo.providers != null) {
            for (ProviderInfo providerInfo : packageInfo.providers) {
                if (providerInfo.name.startsWith("com.calbetra.agileplugin.dynamic.component")) {
                    String proc = providerInfo.processName;
                    // An empty or missing provider process means the main process; only the last
                    // proxy provider declared per process is kept.
                    if (TextUtils.isEmpty(proc)) {
                        proc = mainProcessName;
                    }

                    proxyProviders.put(proc, providerInfo);
                }
            }
        }

        // slotCount is the number of worker processes plus five, and each call to initialize adds
        // it to baseOffset again.
        int interval = processNames.size();
        mappingTable.slotCount = interval + 5;
        mappingTable.baseOffset += mappingTable.slotCount;

        // 映射表通过内存映射文件保存
        String dir = PathManager.getInstance(context).getBaseDir();
        RandomAccessFile file = null;
        boolean mapped = false;
        try {
            file = new RandomAccessFile(dir + "/dynamic_mapping.mmap", "rw");
            // The file is always 32768 bytes and is mapped whole. On any failure the error is
            // logged, the file is closed if mapping did not complete, and channel or buffer may
            // stay unset.
            file.setLength(32768L);
            mappingTable.channel = file.getChannel();
            mappingTable.buffer = mappingTable.channel.map(FileChannel.MapMode.READ_WRITE, 0L, 32768L);
            mapped = true;
            // resetIfNeeded runs only after the buffer is mapped, and any exception it throws is
            // caught and logged like a mapping failure.
            mappingTable.resetIfNeeded();
        } catch (Exception e) {
            Log.e(DynamicMappingTable.TAG, "init dynamic mapping fail: ", e);
            if (file != null && !mapped) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 根据插件的进程配置将组件映射到工作进程
     * @return 映射的进程名
     */
    public String selectProcess(ReceiverEntry entry) {
        // Starts from the host main process, which is the result whenever no rule below picks a
        // worker, including when no worker processes are configured.
        String targetProcess = mainProcessName;

        ComponentInfo comp = entry.componentInfo;
        PluginPackage plugin = entry.plugin;
        if (!plugin.isThirdParty) {
            // 非三方插件 进程重新分配
            if (PluginProcessUtils.isDefaultProcess(comp)) {
                targetProcess = mainProcessName;
            } else if (!processNames.isEmpty()) {
                // 按插件内的进程序号选择工作进程
                int index = plugin.indexOfProcess(comp.processName);
                // Example: with three worker processes, a component in the plugin's fifth process
                // (index 4) maps to worker 4 % 3 = 1; indexes below the count are used as they
                // are.
                if (index >= processNames.size()) {
                    // 超出工作进程数量时取模
                    index = index % processNames.size();
                }
                targetProcess = processNames.get(index);
            }
        } else {
            // 第三方插件，默认进程的组件使用插件自身的进程名
            if (PluginProcessUtils.isDefaultProcess(comp)) {
                if (comp.applicationInfo.processName == null) {
                    // Third-party default-process components get processName rewritten in place to
                    // the application's process or package name; this mutates the shared
                    // ComponentInfo, so later reads see the new value.
                    comp.processName = comp.packageName;
                } else {
                    comp.processName = comp.applicationInfo.processName;
                }
            }

            if (!processNames.isEmpty()) {
                int index = plugin.indexOfProcess(comp.processName); // 按插件内的进程序号选择工作进程
                if (index >= processNames.size()) {
                    index = index % processNames.size(); // 超出工作进程数量时取模
                }
                targetProcess = processNames.get(index);
            }
        }

        Log.e(TAG, "dynamic process mapping from " + comp.processName + " to " + targetProcess + ", is third: " + plugin.isThirdParty);

        return targetProcess;
    }
}
