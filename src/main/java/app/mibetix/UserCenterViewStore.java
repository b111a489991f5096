/*
 * Static helpers over the private "SP_MUserCenterViewINI" SharedPreferences for string and boolean
 * values. The preferences are opened once, when the class initialises, from the application
 * context, so CGApp must have a context before first use. Writes use apply and return before
 * reaching disk.
 */
package app.mibetix;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.android.cloudgame.application.CGApp;

public final class UserCenterViewStore {
    public static final UserCenterViewStore INSTANCE = null;
    public static final SharedPreferences prefs = CGApp.getContext().getSharedPreferences("SP_MUserCenterViewINI", Context.MODE_PRIVATE);

    public static final void putString(String str, String str2) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(str, str2);
        editor.apply();
    }

    public static final String getString(String key, String defValue) {
        String string = prefs.getString(key, defValue);
        // A stored null falls back to defValue, so a non-null default is always returned as
        // non-null.
        return string != null ? string : defValue;
    }

    public static final void putBoolean(String str, boolean z) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(str, z);
        editor.apply();
    }

    public static final boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
