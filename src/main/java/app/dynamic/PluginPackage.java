/*
 * Holds one plugin APK's package data and indexes its declared components for lookup. The
 * constructor wraps each activity, service, provider and receiver in a ReceiverEntry keyed by
 * class name. It also builds an ordered list of the plugin's processes, and
 * ProxyRegistry.selectProcess later uses a component's position in that list to pick a worker
 * process. findComponent resolves an intent against one of the four maps. parseManifest hands the
 * manifest to PluginUtils.parseApplicationComponents together with this package.
 */
package app.dynamic;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import app.core.plugin.manifest.parser.ManifestStreamParser;
import app.core.plugin.manifest.reader.ManifestReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 一个插件 Package 实例
 *
 */
public class PluginPackage {

    public String tag;
    public String pluginName; // 插件名称

    public String apkPath;  // 插件 apk 所在路径
    public boolean isThirdParty; // 是否是三方应用

    public Application application;
    public PackageInfo packageInfo;

    // component name -> component entry
    public Map<String, ReceiverEntry> activityMap = new HashMap<>();
    public Map<String, ReceiverEntry> serviceMap = new HashMap<>();
    public Map<String, ReceiverEntry> providerMap = new HashMap<>();
    public Map<String, ReceiverEntry> receiverMap = new HashMap<>();

    public Map<String, List<ReceiverEntry>> componentListMap = new HashMap<>();

    // 插件包所使用的进程列表
    public List<String> processNames = new ArrayList<>();

    public PluginPackage(Application application, String apkPath, String pluginName, boolean isThirdParty, PackageInfo packageInfo) {
        this.application = application;
        this.apkPath = apkPath;
        this.pluginName = pluginName;
        this.isThirdParty = isThirdParty;
        this.packageInfo = packageInfo;

        tag = PluginUtils.logTag(pluginName);

        collectComponents(packageInfo.activities, activityMap);
        collectComponents(packageInfo.services, serviceMap);
        collectComponents(packageInfo.providers, providerMap);
        collectComponents(packageInfo.receivers, receiverMap);

        // Sorting happens before the main process is inserted, so the main process is index 0 and
        // the rest follow in name order; e.g. components in "p:b" and "p:a" give [main, p:a, p:b].
        Collections.sort(processNames);
        String mainProcess = packageInfo.applicationInfo.processName;
        if (mainProcess == null) {
            mainProcess = packageInfo.packageName;
        }
        processNames.add(0, mainProcess);
    }

    /**
     * Returns the first matching position, or 0 when the name is absent, so unknown or null
     * process names fall back to the main process slot.
     */
    public int indexOfProcess(String processName) {
        for (int i = 0; i < processNames.size(); i++) {
            if (processNames.get(i).equals(processName)) {
                return i;
            }
        }
        return 0;
    }

    public final void collectComponents(ComponentInfo[] components, Map<String, ReceiverEntry> map) {
        if (components != null) {
            for (ComponentInfo ci : components) {
                ReceiverEntry entry = new ReceiverEntry(this, ci);
                map.put(ci.name, entry);

                // Only named processes that differ from the package name and are not yet listed
                // are added, so the default process never enters the list here and each name
                // appears once.
                if (!TextUtils.isEmpty(ci.processName) && !ci.processName.equals(ci.packageName) && !processNames.contains(ci.processName)) {
                    processNames.add(ci.processName);
                }
            }
        }
    }

    /**
     * 从当前插件中，查找 Intent 所匹配的组件
     * @return 匹配的 ReceiverEntry 为空则表示没有找到
     */
    public final ReceiverEntry findComponent(Intent intent, Context context, Map<String, ReceiverEntry> map) {
        ComponentName component = intent.getComponent();
        // With no explicit component the selector's component is used; when a selector exists, the
        // filter match below also runs against the selector rather than the outer intent.
        if (component == null) {
            // 使用 selector
            if (intent.getSelector() != null) {
                intent = intent.getSelector();
                component = intent.getComponent();
            }
        }

        if (component != null) {
            // An explicit component counts only if its package is the plugin's or the host
            // application's; the class name is then looked up directly, which gives null if this
            // map lacks it.
            if (component.getPackageName().equals(packageInfo.packageName)
                    || component.getPackageName().equals(application.getPackageName())) {
                return map.get(component.getClassName());
            } else {
                // 非当前插件的组件
                return null;
            }
        } else {
            // 透过 intent-filter 匹配
            for (Map.Entry<String, ReceiverEntry> entry : map.entrySet()) {
                ReceiverEntry receiverEntry = entry.getValue();
                if (PluginUtils.matchesIntentFilters(context, intent, receiverEntry.intentFilters)) {
                    // 命中当前包
                    return receiverEntry;
                }
            }
        }
        return null;
    }

    /**
     * 解析 Manifest 文件，优先通过资源解析器读取，失败时从 apk 中读取。
     * @throws PackageManager.NameNotFoundException
     * @throws IOException
     * @throws XmlPullParserException
     */
    public void parseManifest() throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {
        // The resource-based parser is closed before any fallback runs, and exceptions from
        // resolving the plugin's resources propagate to the caller.
        XmlResourceParser parser = application.getPackageManager().getResourcesForApplication(packageInfo.applicationInfo).
                getAssets().openXmlResourceParser("AndroidManifest.xml");
        boolean parseSuccess = PluginUtils.parseApplicationComponents(parser, this);
        parser.close();
        if (parseSuccess) {
            return;
        }

        // 尝试从 apk 中读取 Manifest 文件
        ManifestReader r = new ManifestReader();
        InputStream is = null;

        File file = new File(apkPath);
        // Fallback: scan the APK's zip entries for the root manifest; the zip file is closed in
        // the finally block even if parsing throws.
        ZipFile zipFile = new ZipFile(file);
        try {
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                if (zipEntry.getName().equals("AndroidManifest.xml")) {
                    is = zipFile.getInputStream(zipEntry);
                    break;
                }
            }

            r.close();
            // If no manifest entry exists, the reader gets no parser, and the outcome then rests
            // on what parseApplicationComponents returns for it.
            if (is != null) {
                r.parser = new ManifestStreamParser(is, false);
            }

            parseSuccess = PluginUtils.parseApplicationComponents(r, this);
            r.close();
            PluginUtils.closeQuietly(is);
        } finally {
            zipFile.close();
        }

        if (!parseSuccess) {
            throw new RuntimeException("parser manifest fail.");
        }
    }
}
