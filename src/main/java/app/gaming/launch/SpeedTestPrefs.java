/*
 * Reads and writes speed-test results in a private preferences file opened once at class load:
 * measured bandwidth, a quality string per resolution, and whether the last test failed.
 */
package app.gaming.launch;

import android.content.SharedPreferences;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.net.ResolutionType;
import com.netease.android.cloudgame.gaming.net.SpeedResponse;

import kotlin.jvm.internal.Intrinsics;

public final class SpeedTestPrefs {
    public static final SharedPreferences prefs;

    static {
        CGApp cGApp = CGApp.instance;
        SharedPreferences sharedPreferences = CGApp.getAppContext().getSharedPreferences("speed_test", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getApplicationContext().…ST, Context.MODE_PRIVATE)");
        prefs = sharedPreferences;
    }

    public static final long getBandwidth() {
        // Returns 0 when no bandwidth has been stored.
        return prefs.getLong("bandwidth", 0L);
    }

    public static final String getQuality(String str) {
        // Keys are the prefix joined with the resolution text, matching the keys saveSpeedResult
        // writes.
        return prefs.getString("quality" + str, null);
    }

    public static final boolean lastTestFailed() {
        return prefs.getBoolean("last_speed_test_not_pass", false);
    }

    /**
     * Stores the 720, 1080 and 1081 quality strings under their resolution keys in one apply; a
     * null response throws NullPointerException and writes nothing.
     */
    public static final void saveSpeedResult(SpeedResponse speedResponse) {
        if (speedResponse != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("quality" + ResolutionType.P720.getRes(), speedResponse.getQuality720());
            edit.putString("quality" + ResolutionType.P1080.getRes(), speedResponse.getQuality1080());
            edit.putString("quality" + ResolutionType.P1081.getRes(), speedResponse.getQuality1081());
            edit.apply();
            return;
        }
        Intrinsics.throwNpe("speed");
        throw null;
    }

    public static final void setLastTestFailed(boolean z) {
        // Saved with apply, so the disk write is asynchronous while in-memory reads see the value
        // at once.
        prefs.edit().putBoolean("last_speed_test_not_pass", z).apply();
    }
}
