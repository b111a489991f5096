/*
 * Shared fields for plugin and patch update records: the target plugin, tenant, version, notes,
 * update type and whether installation is forced. The String getters return an empty string in
 * place of null, while the int, long and boolean getters return the raw field.
 */
package com.eldanex.gamesdk.entity;

/**
 * 插件更新，补丁更新 基类
 */
public class WLUpdateBase {
    //更新用户渠道
    @Deprecated
    public String channelId;
    //插件名
    public String pluginName;
    //公司key
    public String tenantKey;
    //更新文字说明
    public String updateNote;
    //本次更新类型
    public int updateType;
    //强制安装
    public boolean isForceUpdate = false;//true 强制安装
    public long versionCode;
    public String versionName;

    //需要更新
    public static final int UPDATE_TYPE_NEED_UPDATE = 0;
    //重置插件
    public static final int UPDATE_TYPE_RESET = 2;
    //回滚到最初版本
    public static final int UPDATE_TYPE_ROLLBACK_2VERSION = 3;


    public WLUpdateBase() {
    }

    /**
     * channelId is deprecated but is still read and written here, and both subclasses' copy
     * methods carry it over.
     */
    public String getChannelId() {
        return channelId == null ? "" : channelId;
    }

    public String getPluginName() {
        return pluginName == null ? "" : pluginName;
    }

    public String getTenantKey() {
        return tenantKey == null ? "" : tenantKey;
    }

    public String getUpdateNote() {
        return updateNote == null ? "" : updateNote;
    }

    /**
     * Returns the stored int without any check, so the value is not limited to the UPDATE_TYPE
     * constants 0, 2 and 3 declared above.
     */
    public int getUpdateType() {
        return updateType;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName == null ? "" : versionName;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * The parameter is named forceUpdate, but the method writes the field isForceUpdate, which
     * defaults to false.
     */
    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public void setUpdateNote(String updateNote) {
        this.updateNote = updateNote;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
