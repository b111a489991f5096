/*
 * Wraps the native "sec-lib" library. startDebugMonitor and getEnvInfos run their native calls
 * through syncAction, which serializes them on the class lock and keeps a crash counter in
 * SharedPreferences, so a call that never returned is not retried for the same stored version.
 * init must come first to supply the context and preferences; without it the native calls still
 * run, but unguarded. Native code calls back into gCtx for the application context and into dm
 * with JSON text that is parsed and handed to the DebugCallback.
 */
package com.netease.epay.brick.seclib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Reh {
    static {
        // A load failure is only printed, so later native calls throw UnsatisfiedLinkError instead
        // of the class failing to load.
        try {
            System.loadLibrary("sec-lib");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static final String KEY_EXCEPTION_COUNT = "key_exception_count";
    private static final String KEY_SDK_VERSION = "key_sdk_version";
    private static Reh helper = new Reh();

    private Context context;
    private SharedPreferences rehSp;
    private DebugCallback debugCallback;

    private Reh() {
    }

    public static Reh getReh() {
        return helper;
    }

    public void init(Context context) {
        this.context = context;
        if (context != null) {
            // Only the application context is stored; the preferences are opened from the context
            // passed in.
            this.context = context.getApplicationContext();
            rehSp = context.getSharedPreferences("epay_reh_sp", Context.MODE_PRIVATE);
        }
    }

    // A counter left above zero for this version means an earlier run did not return; the action is skipped then.
    private void syncAction(Runnable runnable) {
        synchronized (Reh.class) {
            int exceptionCount = 0;
            if (rehSp != null) {
                // Example: the first run reads "", so the count starts at 0, the version is
                // written, and 1 is committed; after the action the count goes back to 0. If the
                // process dies or the action throws, 1 stays committed, and every later call under
                // "1.0.8" returns above without running.
                String lastSdkVersion = rehSp.getString(KEY_SDK_VERSION, "");
                if ("1.0.8".equals(lastSdkVersion)) {
                    //版本一致
                    exceptionCount = rehSp.getInt(KEY_EXCEPTION_COUNT, 0);
                    if (exceptionCount > 0) {
                        return;
                    }
                }

                SharedPreferences.Editor e = rehSp.edit();
                if (!"1.0.8".equals(lastSdkVersion)) {
                    //版本不一致
                    e.putString(KEY_SDK_VERSION, "1.0.8");
                }
                exceptionCount += 1;
                e.putInt(KEY_EXCEPTION_COUNT, exceptionCount);
                // commit writes synchronously, so the raised count is stored before the native
                // call starts.
                e.commit();
            }

            runnable.run();

            if (rehSp != null) {
                SharedPreferences.Editor e = rehSp.edit();
                exceptionCount -= 1;
                e.putInt(KEY_EXCEPTION_COUNT, exceptionCount);
                e.commit();
            }
        }
    }

    public void startDebugMonitor(final DebugMonitorConfig config) {
        final DebugMonitorConfig cfg = config == null ? DebugMonitorConfig.defaultConfig() : config;

        syncAction(new Runnable() {
            @Override
            public void run() {
                // A config without a callback keeps any listener set by an earlier call.
                if (cfg.callback != null) {
                    debugCallback = cfg.callback;
                }
                onDm(cfg.timeGap, cfg.isExitIfDebugged, cfg.selfPtrace, cfg.traceIdThreshold);
            }
        });
    }

    public void stopDebugMonitor() {
        offDm();
    }

    public List<EnvInfo> getEnvInfos(final Throwable ex, final String ignores[]) {
        // The one-element array lets the anonymous Runnable replace the result. When syncAction
        // skips the action, the empty list created here is returned.
        final List<EnvInfo>[] retList = new List[]{new ArrayList<EnvInfo>()};

        syncAction(new Runnable() {
            @Override
            public void run() {
                retList[0] = EnvInfo.toEnvInfoList(gRei(ex, ignores));
            }
        });

        return retList[0];
    }

    //for native
    private Context gCtx() {
        return context;
    }

    //for native
    private void dm(String s) {
        // Null messages, or messages arriving before any callback is set, are dropped; malformed
        // JSON is printed and dropped.
        try {
            if (s != null && debugCallback != null) {
                debugCallback.onMessage(EnvInfo.toEnvInfo(new JSONObject(s)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private native void onDm(int timeGap, boolean isKillSelfAsDebugged, boolean asPtrace, int traceIdThreshold);

    private native void offDm();

    private native String gRei(Throwable e, String ignores[]);

}
