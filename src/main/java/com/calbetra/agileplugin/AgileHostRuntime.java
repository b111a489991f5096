package com.calbetra.agileplugin;

import android.app.Application;

/**
 * Holds the host application for framework code that has no context at hand.
 */
public class AgileHostRuntime {
    public static Application sHostApplication;

    public static void init(Application application) {
        sHostApplication = application;
    }

    public static Application getHostApplication() {
        return sHostApplication;
    }
}
