/*
 * Tracks which activity classes are currently alive and reports them with crash info. attach hooks
 * this object into the application's activity lifecycle and into PriraZo.callbacks.
 * onActivityCreated and onActivityDestroyed keep a count per class, and collectInfo turns the
 * remaining class names into one string. All map access is synchronized on the map, so collectInfo
 * never sees it half-updated.
 */
package app.prirazo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the class names of the live activities, in creation order, and adds them to the crash
 * info as ACTIVITIES.
 */
public final class ComponentRegistry implements Plugin, Provider, Application.ActivityLifecycleCallbacks {

    /** Class name to the number of its live instances, in first-creation order. */
    private final LinkedHashMap<String, Integer> activities = new LinkedHashMap<>();

    @Override
    public void attach(Context context, PluginHost pluginHost) {
        // Falls back to the given context when it has no application context. Only an Application
        // can register the callbacks; with any other context, counting never starts.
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
            // The keys are copied under the lock. For example, creating a.MainActivity and then
            // a.SettingsActivity gives "[a.MainActivity, a.SettingsActivity]".
            map.put("ACTIVITIES", new ArrayList<>(activities.keySet()).toString());
        }
        return map;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            String name = activity.getClass().getName();
            Integer count = activities.get(name);
            // A count rather than a set keeps a class listed while any instance lives: two
            // creations give 2, and one destroy leaves 1.
            activities.put(name, count == null ? 1 : count + 1);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            String name = activity.getClass().getName();
            Integer count = activities.get(name);
            // An unknown name or the last instance removes the entry. A later creation re-adds it
            // at the end of the order.
            if (count == null || count <= 1) {
                activities.remove(name);
            } else {
                activities.put(name, count - 1);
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
