/*
 * Debug-only logging helpers over android.util.Log. Each call does nothing unless ISDEBUG is true,
 * builds the tag as TAG-className, and sends an empty message when msg is null or empty.
 */
package com.eldanex.gamesdk.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 使用log类记录日志
 */
@Deprecated
public class MyLog {
    /**
     * Public and mutable, so changing it changes the prefix of every later tag. With className
     * "Net", the tag is WELINKSDK-Net.
     */
    public static String TAG = "WELINKSDK";
    /**
     * Defaults to false, so nothing is logged until it is set.
     */
    public static boolean ISDEBUG;

    public static void e(String className, String msg) {
        if (ISDEBUG){
            Log.e(new StringBuilder(TAG).append("-").append(className).toString(), TextUtils.isEmpty(msg) ? "" : msg);
        }
    }

    public static void d(String className, String msg) {
        if (ISDEBUG){
            Log.d(new StringBuilder(TAG).append("-").append(className).toString(), TextUtils.isEmpty(msg) ? "" : msg);
        }
    }

    public static void i(String className, String msg) {
        if (ISDEBUG){
            Log.i(new StringBuilder(TAG).append("-").append(className).toString(), TextUtils.isEmpty(msg) ? "" : msg);
        }
    }

    public static void v(String className, String msg) {
        if (ISDEBUG){
            Log.v(new StringBuilder(TAG).append("-").append(className).toString(), TextUtils.isEmpty(msg) ? "" : msg);
        }
    }

    public static void w(String className, String msg) {
        if (ISDEBUG){
            Log.w(new StringBuilder(TAG).append("-").append(className).toString(), TextUtils.isEmpty(msg) ? "" : msg);
        }
    }

    /**
     * Logs at info level under the bare TAG, with no class suffix.
     */
    public static void z( String msg) {
        if (ISDEBUG){Log.i(TAG, TextUtils.isEmpty(msg) ? "" : msg);}
    }

}
