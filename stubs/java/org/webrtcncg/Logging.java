// Stand-in for the WebRTC fork's logging front (org.webrtcncg.Logging), which is not served.
// Messages go to the injected Loggable when there is one, otherwise to android.util.Log.
package org.webrtcncg;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    /** The injected sink, or null. */
    public static volatile Loggable b;
    static volatile Severity minSeverity = Severity.LS_INFO;

    /** Injects a sink; messages below the severity are dropped. */
    public static synchronized void e(Loggable loggable, Severity severity) {
        b = loggable;
        minSeverity = severity == null ? Severity.LS_INFO : severity;
    }

    static void log(Severity severity, String tag, String message) {
        Loggable sink = b;
        if (sink != null) {
            if (severity.ordinal() >= minSeverity.ordinal()) {
                sink.onLogMessage(message, severity, tag);
            }
            return;
        }
        switch (severity) {
            case LS_VERBOSE: Log.v(tag, String.valueOf(message)); break;
            case LS_INFO: Log.i(tag, String.valueOf(message)); break;
            case LS_WARNING: Log.w(tag, String.valueOf(message)); break;
            case LS_ERROR: Log.e(tag, String.valueOf(message)); break;
            default: break;
        }
    }

    /** Info-level message. */
    public static void a(String tag, String message) {
        log(Severity.LS_INFO, tag, message);
    }

    /** Warning-level message. */
    public static void b(String tag, String message) {
        log(Severity.LS_WARNING, tag, message);
    }

    /** Error with its cause. */
    public static void c(String tag, String message, Throwable e) {
        log(Severity.LS_ERROR, tag, message + "\n" + Log.getStackTraceString(e));
    }

    /** Verbose message. */
    public static void g(String tag, String message) {
        log(Severity.LS_VERBOSE, tag, message);
    }
}
