/*
 * pending is insertion-ordered, so waiting tasks run in the order their keys were first added, and
 * a later put under an existing key replaces the task without moving it. The lifecycle callbacks
 * are registered only on first need, guarded by watching, and stay registered afterwards. Each
 * activity start drains the whole map.
 */
package com.netease.android.cloudgame.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.application.CGApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.core.activity.ActivityFinishGuard;

/**
 * Runs tasks that need the app in the foreground: at once when it is, otherwise when one of its
 * activities starts next. A pending task is replaced by a later one under the same key. Main
 * thread only.
 */
public final class ForegroundTaskManager {
    private static final LinkedHashMap<Object, Runnable> pending = new LinkedHashMap<>();
    private static boolean watching;

    private ForegroundTaskManager() {
    }

    public static void addTask(@NonNull Runnable task, @NonNull Object key) {
        // In the foreground the task runs now, and any older task pending under the same key is
        // dropped so that it cannot run later as a stale duplicate.
        if (ActivityFinishGuard.foreground) {
            pending.remove(key);
            task.run();
            return;
        }
        pending.put(key, task);
        watch();
    }

    private static void watch() {
        if (watching) {
            return;
        }
        watching = true;
        CGApp.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                if (pending.isEmpty()) {
                    return;
                }
                // Copying and clearing before the loop lets a task call addTask while the loop
                // runs without touching the map being iterated. Such a task either runs at once or
                // waits for the next start.
                ArrayList<Runnable> tasks = new ArrayList<>(pending.values());
                pending.clear();
                for (Runnable task : tasks) {
                    task.run();
                }
            }

            // The remaining callbacks are left empty, since only activity starts matter here.
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }
}
