/*
 * Opens a private SharedPreferences file named by the given key and keeps it, along with one
 * Editor created at construction, in public fields.
 */
package app.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储工具类
 */
@Deprecated
public class SharedPrefsHelper {

    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;

    public SharedPrefsHelper(Context context, String globleCacheKey) {
        prefs = context.getSharedPreferences(globleCacheKey, context.MODE_PRIVATE);
        editor = prefs.edit();
    }
}
