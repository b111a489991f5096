/*
 * Reports, with crash info, the class names of running services that belong to this app's package.
 * attach stores the context and registers with PriraZo.callbacks, and collectInfo queries
 * ActivityManager on each call.
 */
package app.prirazo;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds the app's running services to the crash info as SERVICES.
 */
public final class ServiceRegistry implements Plugin, Provider {

    private Context context;

    @Override
    public void attach(Context context, PluginHost pluginHost) {
        // collectInfo reads this field, so attach must run before it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (PriraZo.callbacks) {
            PriraZo.callbacks.add(this);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public Map<String, Object> collectInfo() {
        List<String> services = new ArrayList<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // At most 100 services are returned. Entries of other packages are skipped below, so
            // the list may hold fewer than 100 of this app's services.
            List<ActivityManager.RunningServiceInfo> running = manager.getRunningServices(100);
            if (running != null) {
                for (ActivityManager.RunningServiceInfo info : running) {
                    if (info.service != null && context.getPackageName().equals(info.service.getPackageName())) {
                        services.add(info.service.getClassName());
                    }
                }
            }
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("SERVICES", services.toString());
        return map;
    }
}
