// Stand-in for the super-resolution library's log helper (com.netease.cg.hevc.Util), which is not
// served. Messages go to the logger set by the app, if any.
package com.netease.cg.hevc;

public class Util {
    public interface Logger {
        void v(String msg);

        void i(String msg);

        void d(String msg);

        void e(String msg);
    }

    private static volatile Logger logger;

    public static void setLogImpl(Logger impl) {
        logger = impl;
    }

    public static void logD(String msg) {
        Logger l = logger;
        if (l != null) {
            l.d(msg);
        }
    }
}
