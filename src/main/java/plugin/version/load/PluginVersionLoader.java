/*
 * Supplies the plug-in version list to a ServiceMarker by parsing the JSON array held in
 * versionJson. init first stores the application. When a StorageProvider is registered, it reads
 * the tenant key and three stored app settings into fields and logs them. It then parses
 * versionJson and hands the result to the callback. The callback is the only output: it gets the
 * parsed list, or null when parsing fails or when the callback itself throws on the list.
 */
package plugin.version.load;

import android.app.Application;
import android.util.Log;

import app.module.PluginInitializer;
import app.module.ServiceRegistry;
import app.module.StorageProvider;
import app.module.impl.StorageAccessor;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.WLUtils;
import com.calbetra.agileplugin.AgilePlugin;
import com.eldanex.gamesdk.entity.PluginVersionBean;
import com.eldanex.storage.GsonUtils;

import java.util.List;

import plugin.listener.ServiceMarker;
import obrevo.game.GameService;

/**
 * 获取插件版本号列表，本地json实现
 */
public class PluginVersionLoader implements PluginInitializer {
    public String logTag;
    /**
     * Stored by init and then passed to each storage read.
     */
    public Application context;
    public String tenantKey;
    public String appPackageName;
    public String appEnvironment;
    public String appDeviceId;

    public PluginVersionLoader() {
        this.logTag = LogTag.buildLogTag("PluginVersionListLocalJson");
    }

    /**
     * Array of two version records that are identical except for serviceName. Its deviceId,
     * equipment and model values are JSON arrays encoded as strings, hence the escaped quotes. The
     * field is public and mutable, so it can be replaced before init runs.
     */
    public String versionJson = "[{\"id\": \"aaaaaa\",\"tenantId\": \"123456789\",\"systemType\": \"2\",\"appPackName\": \"yuanshen\"," +
            "\"env\": \"live\",\"version\": \"101\",\"type\": \"1\",\"packageName\": \"aa\",\"packageAddress\": \"aa\"," +
            "\"packageLen\": 10,\"packageMd5\": \"1235\",\"serviceName\": \"aa.1\",\"serviceAddress\": \"aa\"," +
            "\"serviceLen\": 10,\"serviceMd5\": \"1235\",\"deviceId\": \"[{\\\"deviceId\\\":\\\"demouser\\\"},{\\\"deviceId\\\":\\\"456\\\"}]\"," +
            "\"equipment\": \"[{\\\"equipment\\\":\\\"samsung\\\"},{\\\"equipment\\\":\\\"456\\\"}]\"," +
            "\"model\": \"[{\\\"model\\\":\\\"SM-N9600\\\"},{\\\"model\\\":\\\"456\\\"}]\",\"status\": 1}, " +
            "{\"id\": \"aaaaaa\",\"tenantId\": \"123456789\",\"systemType\": \"2\",\"appPackName\": \"yuanshen\"," +
            "\"env\": \"live\",\"version\": \"101\",\"type\": \"1\",\"packageName\": \"aa\",\"packageAddress\": \"aa\"," +
            "\"packageLen\": 10,\"packageMd5\": \"1235\",\"serviceName\": \"aa.2\",\"serviceAddress\": \"aa\"," +
            "\"serviceLen\": 10,\"serviceMd5\": \"1235\",\"deviceId\": \"[{\\\"deviceId\\\":\\\"demouser\\\"},{\\\"deviceId\\\":\\\"456\\\"}]\"," +
            "\"equipment\": \"[{\\\"equipment\\\":\\\"samsung\\\"},{\\\"equipment\\\":\\\"456\\\"}]\"," +
            "\"model\": \"[{\\\"model\\\":\\\"SM-N9600\\\"},{\\\"model\\\":\\\"456\\\"}]\",\"status\": 1}]";

    @Override
    public void init(Application app, AgilePlugin agilePlugin, int requestFlag, ServiceMarker callback) {
        Logger.info(logTag,"start request");
        this.context = app;
        // If no provider is registered, the four fields keep their earlier values, null on a first
        // call, and the log line below prints them as such.
        StorageProvider provider = ServiceRegistry.get(StorageProvider.class);
        if (provider != null) {
            this.tenantKey = GameService.getInstance().getTenantKey();

            // The cast expects the registered provider to be a StorageAccessor; any other
            // implementation throws ClassCastException out of init before the callback is reached.
            StorageAccessor accessor = (StorageAccessor) provider;
            this.appPackageName = accessor.getString4(context, "app_packagename");
            this.appEnvironment = accessor.getString4(context, "app_environment");
            this.appDeviceId = accessor.getString4(context, "app_device_id");
        } else {
            Log.e(logTag, "WLCGStoreProtocol is null");
        }
        Logger.info(logTag,"tenantKey=" + tenantKey + " appPackageName=" + appPackageName + " appEnv=" + appEnvironment +
                " appDeviceId=" +appDeviceId);
        List<PluginVersionBean> list = null;
        // On a parse failure the callback receives null exactly once and init returns.
        try {
            list = GsonUtils.parseArray(versionJson, PluginVersionBean.class);
        } catch (Exception e) {
            Log.e(logTag, WLUtils.getStackTrace(e));
            callback.onVersionListResult(null);
            return;
        }
        // If the callback throws on the list, it is called a second time with null, so an
        // implementation can see the list followed by null; an exception from that second call
        // propagates.
        try {
            callback.onVersionListResult(list);
        } catch (Exception e) {
            Log.e(logTag, WLUtils.getStackTrace(e));
            callback.onVersionListResult(null);

        }
    }
}
