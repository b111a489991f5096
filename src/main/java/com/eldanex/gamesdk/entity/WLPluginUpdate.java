/*
 * Describes one whole-package plugin update: WLUpdateBase's fields plus the plugin file's path,
 * MD5 and size, with null-safe getters and a copy method.
 */
package com.eldanex.gamesdk.entity;

public final class WLPluginUpdate extends WLUpdateBase {
    public String pluginPath; //下载的文件地址
    public String pluginMD5; //文件md5
    public int pluginFileSize = 0;

    /**
     * Reads the raw fields rather than the getters, so null strings stay null in the copy instead
     * of turning into empty strings. Every copied value is a String or a primitive, so the two
     * objects are independent afterwards.
     */
    public WLPluginUpdate cloneOne() {
        WLPluginUpdate clone = new WLPluginUpdate();
        clone.setPluginName(pluginName);
        clone.setUpdateType(updateType);
        clone.setVersionCode(versionCode);
        clone.setChannelId(channelId);
        clone.setTenantKey(tenantKey);
        clone.setUpdateNote(updateNote);
        clone.setForceUpdate(isForceUpdate);
        clone.setVersionName(versionName);
        clone.setPluginPath(pluginPath);
        clone.setPluginMD5(pluginMD5);
        clone.setPluginFileSize(pluginFileSize);
        return clone;
    }

    public int getPluginFileSize() {
        return pluginFileSize;
    }

    public String getPluginMD5() {
        return pluginMD5 == null ? "" : pluginMD5;
    }

    public String getPluginPath() {
        return pluginPath == null ? "" : pluginPath;
    }

    public void setPluginFileSize(int pluginFileSize) {
        this.pluginFileSize = pluginFileSize;
    }

    public void setPluginMD5(String pluginMD5) {
        this.pluginMD5 = pluginMD5;
    }

    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }
}
