package app.prirazo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Keeps the class names of the live activities, in creation order, and adds them to the crash
 * info as ACTIVITIES.
 */
public final class ComponentRegistry implements Plugin, Provider, Application.ActivityLifecycleCallbacks {

    private final LinkedHashSet<String> activities = new LinkedHashSet<>();

    private final HashMap<String, Integer> liveCounts = new HashMap<>();

    @Override
    public void attach(Context context, PluginHost pluginHost) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
        }
        synchronized (PriraZo.callbacks) {
            PriraZo.callbacks.add(this);
        }
    }

    @Override
    public Map<String, Object> collectInfo() {
        HashMap<String, Object> map = new HashMap<>();
        synchronized (activities) {
            map.put("ACTIVITIES", new ArrayList<>(activities).toString());
        }
        return map;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            String name = activity.getClass().getName();
            Integer count = liveCounts.get(name);
            liveCounts.put(name, count == null ? 1 : count + 1);
            activities.add(name);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            String name = activity.getClass().getName();
            Integer count = liveCounts.get(name);
            if (count == null || count <= 1) {
                liveCounts.remove(name);
                activities.remove(name);
            } else {
                liveCounts.put(name, count - 1);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
