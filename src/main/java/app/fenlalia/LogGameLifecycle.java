/*
 * A lifecycle listener that writes each game start, resume, pause and exit event to the Android
 * info log under one tag, and nothing more; the exit entry also includes its boolean argument.
 */
package app.fenlalia;

import android.util.Log;

import app.update.GameLifecycleListener;
import app.plugin.util.LogTag;

public class LogGameLifecycle implements GameLifecycleListener {
    public static final String TAG = LogTag.buildLogTag("LogPlugin");

    public static final LogGameLifecycle getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onGameStart() {
        Log.i(TAG, "onGameStart");
    }

    @Override
    public void onGameResume() {
        Log.i(TAG, "onGameResume");
    }

    @Override
    public void onGamePause() {
        Log.i(TAG, "onGamePause");
    }

    @Override
    public void onGameExit(boolean appExists) {
        Log.i(TAG, "onGameExit:" + appExists);
    }

    /**
     * The holder class defers creating the shared instance until getInstance first reads it, and
     * JVM class initialization runs that creation once, even with several threads.
     */
    public static class InstanceHolder {
        public static final LogGameLifecycle INSTANCE = new LogGameLifecycle();
    }
}
