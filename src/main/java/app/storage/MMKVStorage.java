/*
 * Implements StorageProtol on a named MMKV store opened in multi-process mode, mapping each typed
 * save and get onto MMKV's encode and decode calls. init must run before any other method, because
 * mmkv stays null until then; later init calls keep the first instance. Saving null removes the
 * key, and values of a type with no matching overload are stored as their toString text.
 */
package app.storage;

import android.content.Context;

import com.eldanex.storage.StorageProtol;
import com.tencent.mmkv.MMKV;

import java.util.Map;
import java.util.Set;

public class MMKVStorage implements StorageProtol {

    /**
     * Used as the MMKV id, so two instances built with the same name read and write the same data.
     */
    public final String storeName;
    public MMKV mmkv;

    public MMKVStorage(String storeName) {
        this.storeName = storeName;
    }

    @Override
    public void init(Context context) {
        if (mmkv == null) {
            // The context argument is unused; MMKV must already be initialized for the process
            // before mmkvWithID can open the store.
            mmkv = MMKV.mmkvWithID(storeName, MMKV.MULTI_PROCESS_MODE);
        }
    }

    @Override
    public void save(String key, Object value) {
        if (value == null) {
            mmkv.removeValueForKey(key);
        } else if (value instanceof Integer) {
            mmkv.encode(key, (Integer) value);
        } else if (value instanceof Long) {
            mmkv.encode(key, (Long) value);
        } else if (value instanceof Float) {
            mmkv.encode(key, (Float) value);
        } else if (value instanceof Double) {
            mmkv.encode(key, (Double) value);
        } else if (value instanceof Boolean) {
            mmkv.encode(key, (Boolean) value);
        } else if (value instanceof Set) {
            mmkv.encode(key, (Set<String>) value);
        } else {
            // Any other object, such as a String or an enum, is saved as its toString text, so
            // getString returns that text afterwards.
            mmkv.encode(key, value.toString());
        }
    }

    @Override
    public void save(Map<String, Object> values) {
        // A null map saves nothing; otherwise each entry is written on its own through save(key,
        // value), so null values remove their keys.
        if (values == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            save(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void remove(String key) {
        mmkv.removeValueForKey(key);
    }

    @Override
    public void clearAll() {
        mmkv.clearAll();
    }

    @Override
    public int getInt(String key) {
        // The one-argument getters pass no default and take MMKV's own value for a missing key.
        return mmkv.decodeInt(key);
    }

    @Override
    public int getInt(String key, int defaultV) {
        return mmkv.decodeInt(key, defaultV);
    }

    @Override
    public long getLong(String key) {
        return mmkv.decodeLong(key);
    }

    @Override
    public long getLong(String key, long defaultV) {
        return mmkv.decodeLong(key, defaultV);
    }

    @Override
    public float getFloat(String key) {
        return mmkv.decodeFloat(key);
    }

    @Override
    public float getFloat(String key, float defaultV) {
        return mmkv.decodeFloat(key, defaultV);
    }

    @Override
    public double getDouble(String key) {
        return mmkv.decodeDouble(key);
    }

    @Override
    public double getDouble(String key, double defaultV) {
        return mmkv.decodeDouble(key, defaultV);
    }

    @Override
    public boolean getBoolean(String key) {
        return mmkv.decodeBool(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultV) {
        return mmkv.decodeBool(key, defaultV);
    }

    @Override
    public String getString(String key) {
        // For a missing key this returns null, whereas SpStorage.getString returns "".
        return mmkv.decodeString(key);
    }

    @Override
    public String getString(String key, String defualtStr) {
        return mmkv.decodeString(key, defualtStr);
    }

    @Override
    public Set<String> getSet(String key) {
        return mmkv.decodeStringSet(key);
    }

    @Override
    public Set<String> getSet(String key, Set<String> defualtStr) {
        return mmkv.decodeStringSet(key, defualtStr);
    }
}
