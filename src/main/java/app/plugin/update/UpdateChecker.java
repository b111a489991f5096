/*
 * Performs a blocking update check for one plugin: call builds a request through UpdateApis, hands
 * it to the HTTP downloader with an UpdateCheckCallback wrapping a CheckResultListener, then waits
 * on a private lock until that listener sets done. The returned PluginUpdateInfo comes from
 * whichever listener callback ran, so errors come back as a value rather than thrown. A missing
 * request goes through the same listener.
 */
package app.plugin.update;

import android.content.Context;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.PluginUpdateInfo;

import v.c.plugin.download.HttpDownloader;
import app.dynamic.PluginUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import plugin.upgrade.UpdateApis;
import plugin.upgrade.UpdateCheckCallback;
import plugin.upgrade.UpdateRequest;

public class UpdateChecker implements Callable {
    public final AgilePlugin plugin;
    public Context context;
    public PluginUpdateInfo result;
    /**
     * Set by CheckResultListener under the lock; call loops on it.
     */
    public boolean done;

    public UpdateChecker(AgilePlugin plugin, Context context) {
        this.plugin = plugin;
        this.context = context;
    }

    @Override
    public Object call() throws InterruptedException {
        // start task and wait check result
        Object lock = new Object();
        Context ctx = this.context;
        AgilePlugin pluginRef = this.plugin;
        CheckResultListener listener = new CheckResultListener(this, lock);

        String tag = PluginUtils.logTag(pluginRef.getPluginName());
        UpdateRequest request = UpdateApis.api.buildRequest(ctx, pluginRef);
        if (request == null) {
            // Calling onError directly sets done before the wait below, so the loop exits at once.
            listener.onError(new PluginUpdateInfo(pluginRef.getPluginName(), -1, 100,
                    new RuntimeException("can not get check update url, the global params has not init?")));
        } else {
            // The query string is assembled only for the log line; the download receives url and
            // params separately. For params {a=1, b=2} the log shows url?a=1&b=2, in the map's
            // iteration order.
            StringBuilder requestUrlBuilder = new StringBuilder(request.url);
            Map<String, String> params = request.params;
            if (params != null) {
                Set<Map.Entry<String, String>> entrySet = params.entrySet();
                final String appender = "=";
                boolean first = true;
                requestUrlBuilder.append("?");
                for (Map.Entry<String, String> entry : entrySet) {
                    if (!first) {
                        requestUrlBuilder.append("&");
                    }
                    first = false;
                    requestUrlBuilder.append(entry.getKey()).append(appender).append(entry.getValue());
                }
            }
            Log.e(tag, "check update url: " + requestUrlBuilder.toString());
            HttpDownloader.httpDownloader.download(request.url, request.params, new UpdateCheckCallback(listener, pluginRef, tag, ctx));
        }

        // wait task result
        synchronized (lock) {
            while (!done) {
                lock.wait();
            }
        }
        return result;
    }
}
