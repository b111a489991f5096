// Stand-in for the crash SDK's entry point (com.netease.androidcrashhandler.NTCrashHunterKit), which
// is not served. Only the members the app calls: parameters are kept in memory, and hunting installs
// an uncaught-exception handler that tells the Java crash callback and then the previous handler.
package com.netease.androidcrashhandler;

import android.content.Context;

import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;

public final class NTCrashHunterKit {
    private static final NTCrashHunterKit KIT = new NTCrashHunterKit();

    private final ParamsInfo paramsInfo = new ParamsInfo();
    private volatile JavaCrashCallBack javaCrashCallBack;
    private volatile boolean hunting;
    private volatile boolean userAgreed;
    private String branch;

    private NTCrashHunterKit() {
    }

    public static NTCrashHunterKit sharedKit() {
        return KIT;
    }

    public void init(Context context) {
    }

    public ParamsInfo getmCurrentParamsInfo() {
        return paramsInfo;
    }

    public void setParam(String key, String value) {
        paramsInfo.putParam(key, value);
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    /** No crash or ANR record is kept between runs here. */
    public boolean isLastTimeCrash() {
        return false;
    }

    public boolean isLastTimeAnr() {
        return false;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        javaCrashCallBack = callBack;
    }

    /** Records that the user agreed to the privacy terms, after which crash data may be sent. */
    public void throughUserAgreement() {
        userAgreed = true;
    }

    public synchronized void startHuntingCrash() {
        if (hunting) {
            return;
        }
        hunting = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            JavaCrashCallBack callBack = javaCrashCallBack;
            if (callBack != null) {
                try {
                    callBack.crashCallBack(throwable);
                } catch (Throwable ignored) {
                }
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
