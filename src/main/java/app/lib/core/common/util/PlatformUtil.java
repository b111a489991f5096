package app.lib.core.common.util;

import com.netease.android.cloudgame.config.MibeTix;

/** The platform id comes from the "mini"/"platform" config value; 0 when unset or not a number. */
public final class PlatformUtil {
    private PlatformUtil() {
    }

    public static int getPlatform() {
        try {
            return Integer.parseInt(MibeTix.INSTANCE.getValueOrDefault("mini", "platform", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isPlatform(int... ids) {
        int platform = getPlatform();
        for (int id : ids) {
            if (id == platform) {
                return true;
            }
        }
        return false;
    }
}
