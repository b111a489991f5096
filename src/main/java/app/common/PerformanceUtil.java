package app.common;

import android.content.Context;

import com.netease.android.cloudgame.config.CustomizeSettings;

/**
 * Low-performance check for the full-game download entry: the server's verdict for this phone,
 * synced into the "judge_low_performance_phone" settings (key "qrsj_mini_cn_1") when the office
 * download switch is on. "1" means low performance; a missing value means not.
 */
public final class PerformanceUtil {
    private PerformanceUtil() {
    }

    public static boolean isLowPerformance(Context context) {
        return "1".equals(CustomizeSettings.instance.getString2("judge_low_performance_phone", "qrsj_mini_cn_1"));
    }
}
