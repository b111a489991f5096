/*
 * Implements StorageProtol on a private SharedPreferences file named by storeName. init must run
 * with a non-null context before any other method, since sp stays null until then; it takes the
 * application context rather than the one passed in. Every write goes through put into an editor
 * and is then applied with apply, which returns before the data reaches disk. Doubles have no
 * SharedPreferences type of their own, so they are kept as text and parsed back by getDouble.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldanex.storage.StorageProtol;

import java.util.Map;
import java.util.Set;

public class SpStorage implements StorageProtol {

    public final String storeName;
    public SharedPreferences sp;

    public SpStorage(String storeName) {
        this.storeName = storeName;
    }

    @Override
    public void init(Context context) {
        // A null context leaves sp null, and a second call keeps the first instance.
        if (sp == null && context != null) {
            sp = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
        }
    }

    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        // Null removes the key, as in MMKVStorage, so saving null and calling remove have the same
        // effect.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            // A Double is written as text: 2.5 becomes "2.5", which getDouble parses back and
            // getString also returns.
            editor.putString(key, String.valueOf(value));
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
    }

    @Override
    public void save(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        put(editor, key, value);
        editor.apply();
    }

    @Override
    public void save(Map<String, Object> values) {
        if (values == null) {
            return;
        }
        // All entries share one editor, so the whole map is applied together in a single apply
        // rather than one per key.
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            put(editor, entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    @Override
    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    @Override
    public void clearAll() {
        sp.edit().clear().apply();
    }

    @Override
    public int getInt(String key) {
        // The one-argument getters fill in fixed defaults: 0 for the number types, false for
        // booleans, "" for strings and null for sets.
        return getInt(key, 0);
    }

    @Override
    public int getInt(String key, int defaultV) {
        return sp.getInt(key, defaultV);
    }

    @Override
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    @Override
    public long getLong(String key, long defaultV) {
        return sp.getLong(key, defaultV);
    }

    @Override
    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    @Override
    public float getFloat(String key, float defaultV) {
        return sp.getFloat(key, defaultV);
    }

    @Override
    public double getDouble(String key) {
        return getDouble(key, 0d);
    }

    @Override
    public double getDouble(String key, double defaultV) {
        String value = sp.getString(key, null);
        // A key that was never written yields defaultV, as does stored text that is not a number,
        // such as "abc".
        if (value == null) {
            return defaultV;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultV;
        }
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultV) {
        return sp.getBoolean(key, defaultV);
    }

    @Override
    public String getString(String key) {
        return getString(key, "");
    }

    @Override
    public String getString(String key, String defualtStr) {
        return sp.getString(key, defualtStr);
    }

    @Override
    public Set<String> getSet(String key) {
        return getSet(key, null);
    }

    @Override
    public Set<String> getSet(String key, Set<String> defualtStr) {
        return sp.getStringSet(key, defualtStr);
    }
}
