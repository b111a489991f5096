/*
 * Singleton access to the private "cg_mini_local" SharedPreferences for storing longs, booleans
 * and ints. getPrefs opens the file once, from the given context or from the application context
 * when that is null. It caches the result in a static field that every later call reuses, even one
 * passing a different context. Writes use apply, so they return before the change reaches disk.
 */
package app.mibetix;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.android.cloudgame.application.CGApp;

public final class MiniLocalStore {
    public static SharedPreferences cachedPrefs;
    public static final MiniLocalStore INSTANCE = new MiniLocalStore();

    public static boolean localFlag;
    public static boolean localFlagExtra;

    public final SharedPreferences getPrefs(Context context) {
        SharedPreferences sharedPreferences = cachedPrefs;
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        // Whichever context comes first decides where the file is opened; later contexts are
        // ignored once cachedPrefs is set.
        SharedPreferences sp = context == null ? CGApp.getContext().getSharedPreferences("cg_mini_local", Context.MODE_PRIVATE) : context.getSharedPreferences("cg_mini_local", Context.MODE_PRIVATE);
        cachedPrefs = sp;
        return sp;
    }

    public final void saveLong(String str, long j) {
        SharedPreferences.Editor editor = getPrefs(null).edit();
        editor.putLong(str, j);
        editor.apply();
    }

    public final long getLongValue(String key) {
        // Missing keys read as 0.
        return getPrefs(null).getLong(key, 0L);
    }

    public final long getLongWithContext(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }

    public final void saveBoolean(String str, boolean z) {
        SharedPreferences.Editor editor = getPrefs(null).edit();
        editor.putBoolean(str, z);
        editor.apply();
    }

    public final boolean getBooleanOrFalse(String str) {
        // Missing keys read as false.
        return getPrefs(null).getBoolean(str, false);
    }

    public final boolean getBooleanWithDefault(String key, boolean defValue) {
        return getPrefs(null).getBoolean(key, defValue);
    }

    public final int getIntValue(String key, int defValue) {
        return getPrefs(null).getInt(key, defValue);
    }
}
