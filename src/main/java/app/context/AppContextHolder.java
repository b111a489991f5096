package app.context;

import android.app.Application;
import android.content.Context;

import app.base.common.core.analytics.ReporterFactory;
import app.base.common.core.analytics.report.Reporter;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;

/**
 * Holds the application context, set once from Application.attachBaseContext through
 * {@link #init(Context)}, and the app-wide analytics reporter.
 */
public final class AppContextHolder {

    /** The app-wide reporter, the same object {@link #getReporter()} returns. */
    public static final Reporter reporter = ReporterFactory.getReporter();

    /** The app-wide reporter as its implementation, for starting and stopping it. */
    public static final ReporterImpl reporterImpl = (ReporterImpl) reporter;

    private static volatile Context context;

    private AppContextHolder() {
    }

    /**
     * Keeps the application context. An Application is kept as is, because during
     * attachBaseContext its getApplicationContext() is still null.
     */
    public static void init(Context ctx) {
        context = ctx instanceof Application ? ctx : ctx.getApplicationContext();
    }

    /** The application context, or null before {@link #init(Context)}. */
    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context appContext() {
        return context;
    }

    public static Context context() {
        return context;
    }

    public static Reporter getReporter() {
        return reporter;
    }

    public static Reporter reporter() {
        return reporter;
    }
}
