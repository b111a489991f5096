/*
 * Read access to the private launcher preferences file, opened once when the class is first used.
 */
package app.gaming.launch;

import android.content.SharedPreferences;

import com.netease.android.cloudgame.application.CGApp;

import kotlin.jvm.internal.Intrinsics;

public final class PrestartPrefs {
    public static final SharedPreferences prefs;

    static {
        CGApp cGApp = CGApp.instance;
        SharedPreferences sharedPreferences = CGApp.getAppContext().getSharedPreferences("game_launcher", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getApplicationContext().…ME, Context.MODE_PRIVATE)");
        prefs = sharedPreferences;
    }

    public static final String getPrestartId() {
        // Returns the saved prestart id, or null when none has been stored.
        return prefs.getString("prestart_id", null);
    }
}
