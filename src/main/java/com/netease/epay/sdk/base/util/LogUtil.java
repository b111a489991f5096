/*
 * Writes SDK log messages to logcat and, once a printer is injected through setMsgLogging, also
 * forwards them to that AppPrinter on a background HandlerThread. e() prefixes the message with
 * the calling file and line taken from the current stack trace. d() only reaches the injected
 * printer, and v() writes to logcat only when SdkConfig.isLogEnable is set. clearMsgLogging stops
 * the thread and drops the printer.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.netease.epay.sdk.base.core.SdkConfig;

public class LogUtil {
    private static String defaultTag = "epaySdk_android7.8.2";

    public static void e(String log, Throwable t) {
        Log.e(defaultTag, getTargetStackTraceElement(log), t);
        // The forwarded text carries the throwable's stack trace but not the caller-location
        // prefix.
        printMsg(Log.ERROR, defaultTag, log + "\n" + Log.getStackTraceString(t));
    }

    public static void e(String log) {
        Log.e(defaultTag, getTargetStackTraceElement(log));
        printMsg(Log.ERROR, defaultTag, getTargetStackTraceElement(log));
    }

    public static void d(String log) {
        d(defaultTag, log);
    }

    public static void d(String tag, String log) {
        printMsg(Log.DEBUG, tag, log);
    }

    public static void v(String log) {
        if (SdkConfig.isLogEnable) {
            Log.v(defaultTag, log);
        }
        printMsg(Log.VERBOSE, defaultTag, log);
    }

    private static void printMsg(int priority, String tag, String msg) {
        // Messages are dropped until setMsgLogging has created the handler, and empty ones are
        // skipped; posting moves println off the caller's thread, and any exception from post is
        // ignored.
        if (sProxyHandler != null && !TextUtils.isEmpty(msg)) {
            try {
                sProxyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // sLogging is read when the task runs, so a printer replaced or cleared
                        // meanwhile affects messages already queued.
                        if (sLogging != null) {
                            sLogging.println(priority, tag, msg);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    // ----------------注入式logUtil扩展--------------
    private static AppPrinter sLogging;
    private static HandlerThread sProxyThead;
    private static Handler sProxyHandler;

    public interface AppPrinter {
        void println(int priority, String tag, String msg);
    }

    public static void setMsgLogging(Context context, AppPrinter logging) {
        // Outside the epay app or SDK context the call does nothing; a repeat call swaps the
        // printer but reuses the existing thread.
        if (!AppUtils.isEpayApp(context) && !AppUtils.isEpaySDK(context)) {
            return;
        }
        sLogging = logging;
        if (sProxyThead == null) {
            sProxyThead = new HandlerThread("LogProxyThread");
            sProxyThead.start();
            sProxyHandler = new Handler(sProxyThead.getLooper());
        }
    }

    public static void clearMsgLogging() {
        if (sProxyHandler != null) {
            // The queued reset only clears state if this same handler is still current, so a
            // setMsgLogging call made after sProxyThead is nulled keeps its new handler and
            // printer.
            final Handler handler = sProxyHandler;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (sProxyHandler == handler) {
                        sProxyHandler = null;
                        sLogging = null;
                    }
                }
            });
        }
        if (sProxyThead != null && sProxyThead.isAlive()) {
            // quitSafely still runs messages already queued, including the reset posted above,
            // before the looper stops.
            sProxyThead.quitSafely();
            sProxyThead = null;
        }
    }

    /**
     * Skips frames until the first LogUtil frame, then skips consecutive LogUtil frames, and takes
     * the next one: for [getStackTrace, getTargetStackTraceElement, e, Caller.foo] it picks
     * Caller.foo, giving "(Caller.java:42):msg".
     */
    private static String getTargetStackTraceElement(String log) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        boolean logUtilFound = false;
        StackTraceElement target = null;
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            boolean isLogUtil = stackTraceElement.getClassName().equals(LogUtil.class.getName());
            if (!logUtilFound || isLogUtil) {
                logUtilFound = isLogUtil;
                continue;
            }
            target = stackTraceElement;
            break;
        }
        return "(" + target.getFileName() + ":" + target.getLineNumber() + "):" + log;
    }
}
