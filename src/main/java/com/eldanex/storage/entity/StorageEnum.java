/*
 * Names the two storage engines the factory can use, each with a description that toString prints
 * in braces.
 */
package com.eldanex.storage.entity;

public enum StorageEnum {
    /**使用sp存储*/
    SharedPreference("使用sp存储"),
    /**使用mmkv存储*/
    MMKV("使用mmkv存储");

    public String key;
    StorageEnum(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "{" +
                key + '}';
    }
}
