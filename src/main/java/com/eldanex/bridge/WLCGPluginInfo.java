/*
 * Read-only accessors for a plugin's version string, name and base version code.
 */
package com.eldanex.bridge;

/**
 * 获取插件信息
 */
public interface WLCGPluginInfo {

    public String getPluginVersion();

    public String getPluginName();

    public int getPluginBaseVersionCode();

}
