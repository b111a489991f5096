package common.log;

import app.log.Logger;

/** Builds a log line piece by piece and writes it with the value that closes it. */
public final class LogHelper {
    private LogHelper() {
    }

    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    public static void appendAndLog(StringBuilder builder, boolean value, String tag) {
        Logger.info(tag, builder.append(value).toString());
    }
}
