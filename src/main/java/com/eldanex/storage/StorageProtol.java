/*
 * Declares a key-value storage contract. Call init with a Context first; the other methods save
 * single or batched values, remove keys, clear everything and read typed values. Each getter has
 * an overload that takes a default for absent keys.
 */
package com.eldanex.storage;

import android.content.Context;

import java.util.Map;
import java.util.Set;

public interface StorageProtol {

    void init(Context context);

    void save(String key, Object value);

    void save(Map<String, Object> values);

    void remove(String key);

    void clearAll();

    int getInt(String key);
    int getInt(String key, int defaultV);

    long getLong(String key);
    long getLong(String key, long defaultV);

    float getFloat(String key);
    float getFloat(String key, float defaultV);

    double getDouble(String key);
    double getDouble(String key, double defaultV);

    boolean getBoolean(String key);
    boolean getBoolean(String key, boolean defaultV);

    String getString(String key);
    String getString(String key, String defualtStr);

    Set<String> getSet(String key);
    Set<String> getSet(String key, Set<String> defualtStr);
}
