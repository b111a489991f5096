/*
 * Static helpers over a GamingContext; both ignore their argument, giving a null plugin and false
 * support.
 */
package app.gaming.netstats;

import androidx.annotation.Nullable;

import app.gaming.input.KeyEventHandler;

public final class GamingHelper {
    @Nullable
    public static KeyEventHandler getPlugin(GamingContext gameContext) {
        return null;
    }

    public static boolean isSupported(GamingContext gameContext) {
        return false;
    }
}
