package app.base.common.core.analytics;

import app.base.common.core.analytics.report.Reporter;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;

/**
 * Gives out the app-wide analytics reporter, a single {@link ReporterImpl}.
 */
public final class ReporterFactory {

    private static final ReporterImpl REPORTER = new ReporterImpl();

    private ReporterFactory() {
    }

    public static Reporter getReporter() {
        return REPORTER;
    }
}
