package app.base.common.core.analytics.report;

import com.netease.android.cloudgame.enhance.analysis.ReportLevel;

import java.util.Map;

/**
 * Sends named analytics events with optional parameters. A null params map means none.
 */
public interface Reporter {

    void report(ReportLevel level, String event, Map<String, ?> params);

    default void report(String event, Map<String, ?> params) {
        report(ReportLevel.NORMAL, event, params);
    }

    default void report(ReportLevel level, String event) {
        report(level, event, null);
    }
}
