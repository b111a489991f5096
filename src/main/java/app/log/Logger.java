package app.log;

import android.util.Log;

import java.util.Arrays;

/**
 * Static logging facade over {@link android.util.Log}.
 *
 * <p>The varargs methods take an optional tag first: when more than one argument is given and the
 * first one is a String, it is the tag and the rest form the message; otherwise every argument is
 * part of the message and {@link #DEFAULT_TAG} is used. Message parts are joined with a space; a
 * Throwable part is written with its stack trace and an array part with its elements.
 *
 * <p>Nothing is logged while {@link #enabled} is false, and verbose and debug messages only while
 * {@link #debugEnabled} is true.
 */
public final class Logger {

    public static final String DEFAULT_TAG = "App";

    /** Master switch: while false nothing is logged. */
    public static volatile boolean enabled = true;

    /** Whether verbose and debug messages are logged. */
    public static volatile boolean debugEnabled = false;

    private Logger() {
    }

    // region verbose

    public static void verbose(Object... args) {
        write(Log.VERBOSE, args);
    }

    public static void trace(Object... args) {
        write(Log.VERBOSE, args);
    }

    // endregion

    // region debug

    public static void d(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void debug(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void debugValues(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        emit(Log.DEBUG, tag, String.format(format, args), null);
    }

    // endregion

    // region info

    public static void i(Object... args) {
        write(Log.INFO, args);
    }

    public static void info(Object... args) {
        write(Log.INFO, args);
    }

    public static void log(Object... args) {
        write(Log.INFO, args);
    }

    public static void print(Object... args) {
        write(Log.INFO, args);
    }

    public static void important(Object... args) {
        write(Log.INFO, args);
    }

    public static void infoValues(Object... args) {
        write(Log.INFO, args);
    }

    public static void infoAll(Object... args) {
        write(Log.INFO, args);
    }

    public static void infoWith(Object... args) {
        write(Log.INFO, args);
    }

    public static void infoArgs(Object... args) {
        write(Log.INFO, args);
    }

    public static void logArgs(Object... args) {
        write(Log.INFO, args);
    }

    public static void logAll(Object... args) {
        write(Log.INFO, args);
    }

    public static void logObject(Object... args) {
        write(Log.INFO, args);
    }

    public static void logInfo(Object... args) {
        write(Log.INFO, args);
    }

    public static void logMessage(Object... args) {
        write(Log.INFO, args);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        emit(Log.INFO, tag, String.format(format, args), null);
    }

    public static void logFormat(String tag, String format, Object... args) {
        emit(Log.INFO, tag, String.format(format, args), null);
    }

    /** Logs an outgoing request: its url and body. */
    public static void logRequest(String url, String body) {
        emit(Log.INFO, DEFAULT_TAG, "request " + url + " " + body, null);
    }

    /** Same as {@link #logRequest(String, String)}. */
    public static void request(String url, String body) {
        logRequest(url, body);
    }

    // endregion

    // region warn

    public static void w(Object... args) {
        write(Log.WARN, args);
    }

    public static void warn(Object... args) {
        write(Log.WARN, args);
    }

    public static void warnValues(Object... args) {
        write(Log.WARN, args);
    }

    public static void warnWith(Object... args) {
        write(Log.WARN, args);
    }

    public static void warnDetail(Object... args) {
        write(Log.WARN, args);
    }

    public static void warnFormat(String tag, String format, Object... args) {
        emit(Log.WARN, tag, String.format(format, args), null);
    }

    public static void warnThrowable(String tag, Throwable throwable) {
        emit(Log.WARN, tag, String.valueOf(throwable), throwable);
    }

    public static void warnWithError(String tag, Throwable throwable, String message) {
        emit(Log.WARN, tag, message, throwable);
    }

    public static void printWarning(Throwable throwable) {
        emit(Log.WARN, DEFAULT_TAG, String.valueOf(throwable), throwable);
    }

    // endregion

    // region error

    public static void e(Object... args) {
        write(Log.ERROR, args);
    }

    public static void error(Object... args) {
        write(Log.ERROR, args);
    }

    public static void errorValues(Object... args) {
        write(Log.ERROR, args);
    }

    public static void logError(Object... args) {
        write(Log.ERROR, args);
    }

    public static void errorFormat(String tag, Throwable throwable, String format, Object... args) {
        emit(Log.ERROR, tag, String.format(format, args), throwable);
    }

    public static void errorWithException(String tag, Throwable throwable) {
        emit(Log.ERROR, tag, String.valueOf(throwable), throwable);
    }

    public static void exception(Throwable throwable) {
        exception(DEFAULT_TAG, throwable);
    }

    public static void exception(String tag, Throwable throwable) {
        emit(Log.ERROR, tag, String.valueOf(throwable), throwable);
    }

    public static void logException(Throwable throwable) {
        exception(DEFAULT_TAG, throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        exception(tag, throwable);
    }

    public static void logExceptionWithMessage(String tag, Throwable throwable, String message) {
        emit(Log.ERROR, tag, message, throwable);
    }

    public static void logThrowable(Throwable throwable) {
        exception(DEFAULT_TAG, throwable);
    }

    public static void logThrowable(String tag, Throwable throwable) {
        exception(tag, throwable);
    }

    public static void logThrowable(String tag, Throwable throwable, String message) {
        emit(Log.ERROR, tag, message, throwable);
    }

    public static void printStack(String tag, Throwable throwable) {
        exception(tag, throwable);
    }

    public static void printThrowable(Throwable throwable) {
        exception(DEFAULT_TAG, throwable);
    }

    public static void printError(Throwable throwable) {
        exception(DEFAULT_TAG, throwable);
    }

    /** Logs a failed http call: the api name, the error code and the server message. */
    public static void logHttpError(String tag, String api, int code, String message) {
        emit(Log.ERROR, tag, api + " fail, code " + code + ", msg " + message, null);
    }

    // endregion

    private static void write(int priority, Object[] args) {
        String tag = DEFAULT_TAG;
        int first = 0;
        if (args.length > 1 && args[0] instanceof String) {
            tag = (String) args[0];
            first = 1;
        }
        StringBuilder message = new StringBuilder();
        for (int i = first; i < args.length; i++) {
            if (i > first) {
                message.append(' ');
            }
            message.append(toText(args[i]));
        }
        emit(priority, tag, message.toString(), null);
    }

    private static void emit(int priority, String tag, String message, Throwable throwable) {
        if (!enabled || (priority < Log.INFO && !debugEnabled)) {
            return;
        }
        Log.println(priority, tag, throwable == null ? message : message + '\n' + toText(throwable));
    }

    private static String toText(Object arg) {
        if (arg instanceof Throwable) {
            // getStackTraceString is empty for UnknownHostException; keep at least its text.
            String trace = Log.getStackTraceString((Throwable) arg);
            return trace.isEmpty() ? arg.toString() : trace;
        }
        if (arg instanceof Object[]) {
            return Arrays.deepToString((Object[]) arg);
        }
        return String.valueOf(arg);
    }
}
