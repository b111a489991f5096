/*
 * Bridges a native crash handler to Java. init loads the native library through SoLoader and
 * initializes it with the SDK level and a tombstones directory. enter and exit register and drop
 * the listener. Native code calls crashCallback when a crash is recorded, which may append a Java
 * stack of the crashed thread and then routes the report through the singleton to the stored
 * EventCallback. initNativeLibOk is set once and never cleared, so init succeeds at most once per
 * process.
 */
package com.netease.epay.brick.rcollect.jni;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.epay.brick.rcollect.EventCallback;
import com.netease.epay.brick.rcollect.utils.FileUtils;
import com.netease.epay.brick.rcollect.utils.SoLoader;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class NativeHandler {
    public static final String TAG = "NativeHandler";

    private EventCallback callback;

    /**
     * Set only after SoLoader and nativeCrashInit both succeed; every native call other than the
     * init itself is gated on it.
     */
    private boolean initNativeLibOk = false;

    public static NativeHandler getInstance() {
        return SingleTonHoler.INSTANCE;
    }


    private NativeHandler() {
    }

    /**
     * Once initialized, this re-registers the signal handler and keeps the callback only if that
     * returns 0. On the first call, or when registration fails, it runs init and stores the
     * callback whatever init returned.
     */
    public void enter(Context ctx, EventCallback callback){
        if (initNativeLibOk){
            int ret = nativeRegisterCrashSignalHandler();
            if (0==ret){
                this.callback = callback;
                return;
            }else {
                Log.e(TAG, "register signal failed");
            }
        }

        init(ctx);
        this.callback = callback;
    }

    /**
     * The callback is cleared first, so a crash reported while unregistering reaches no listener.
     * The library stays initialized, so a later enter registers again.
     */
    public void exit(){
        callback = null;
        if (initNativeLibOk){
            nativeUnregisterCrashSignalHandler();
        }
    }

    /**
     * Returns 0 on success, -1 for a null context and -3 for every other failure, including an
     * earlier successful init.
     */
    private int init(Context ctx) {
        if (null == ctx) {
            return -1;
        }
        if (initNativeLibOk) {
            return -3;
        }
        if (SoLoader.load() != 0) {
            return -3;
        }
        try {
            // Resolves to the app's private files directory plus "/tombstones".
            String tombstoneDir = ctx.getFilesDir() + "/" + "tombstones";
            int ret = nativeCrashInit(Build.VERSION.SDK_INT, tombstoneDir);
            if (0 != ret) {
                Log.e(TAG, "init failed");
                return -3;
            }
            initNativeLibOk = true;
        } catch (Throwable t) {
            Log.e(TAG, "init failed", t);
            return -3;
        }

        return 0;
    }

    public void testNativeCrash(boolean asyn){
        if (!initNativeLibOk) {
            return;
        }
        nativeTestCrash(asyn?1:0);
    }

    // called from native code
    private void callback(String path, String info) {
        // cleanTheDirtyFile runs on the reported path before the listener is told; a report with
        // empty info is never passed on.
        if (!TextUtils.isEmpty(path)) {
            File dirtyFile = new File(path);
            FileUtils.cleanTheDirtyFile(dirtyFile);
        }
        if (!TextUtils.isEmpty(info)){
            if (callback != null) {
                callback.onEvent(info, path);
            }
        }
    }

    private static String getStacktraceByThreadName(boolean isMainThread, String threadName) {
        try {
            Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
            Iterator<Map.Entry<Thread, StackTraceElement[]>> it = map.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<Thread, StackTraceElement[]> entry = it.next();
                Thread thread = entry.getKey();
                // The main thread is matched by the exact name "main", any other thread by a name
                // containing threadName. Map order is unspecified, so with several matches any one
                // may be used. A null threadName for a non-main thread throws inside the try and
                // yields null.
                if (isMainThread && thread.getName().equals("main")
                        || !isMainThread && thread.getName().contains(threadName)) {
                    StringBuilder sb = new StringBuilder();

                    for (StackTraceElement element : entry.getValue()) {
                        // Each frame becomes a line such as "    at pkg.Cls.run(Cls.java:10)".
                        sb.append("    at ").append(element.toString()).append("\n");
                    }
                    return sb.toString();
                }

            }
        } catch (Exception e){
            Log.e(TAG, "getStacktraceByThreadName failed", e);
        }

        return null;
    }

    // called from native code
    private static void crashCallback(String path, String info, boolean noSymbol, boolean isMainThread, String threadName){
        // The Java stack is appended only when the native side reports no symbols and a matching
        // thread is found.
        if (noSymbol){
            String stackTrack = getStacktraceByThreadName(isMainThread, threadName);
            if (!TextUtils.isEmpty(stackTrack)){
                info += stackTrack;
            }
        }


        // This static entry from native code forwards to the singleton, so the report reaches
        // whatever listener enter last stored.
        getInstance().callback(path, info);
    }

    private static native int nativeCrashInit(int sdkInt, String tombstoneDir);

    private static native int nativeRegisterCrashSignalHandler();

    private static native void nativeUnregisterCrashSignalHandler();

    private static native void nativeTestCrash(int asyn);

    private static class SingleTonHoler{
        private static NativeHandler INSTANCE = new NativeHandler();
    }


}
