/*
 * Holds one remote plugin entry plus a local file path. Every String getter returns an empty
 * string for null. Two alias getters expose version as the container version name and
 * pluginVersion as the game plugin base version code. equals compares status and nine string
 * fields but leaves localPath out, so two entries that differ only in localPath still compare
 * equal.
 */
package com.eldanex.gamesdk.entity;

import android.text.TextUtils;

public class RemotePluginInfo {

    public String id;
    public String version;
    public String systemType;
    public String tenantId;
    public String packageName;
    public String packageAddress;
    public int status;
    public String packageMd5;
    /**
     * Kept as a String here, so equals compares it as text, and "100" and "0100" differ.
     */
    public String packageLen;
    public String pluginVersion;
    public String localPath;//本地地址信息

    /**
     * Alias for getVersion, so it shares the null-to-empty rule, and changing the version field
     * changes both results.
     */
    public String getContainerVersionName() {
        return getVersion();
    }

    /**
     * Returns pluginVersion as a String, empty when unset; nothing here parses it to a number.
     */
    public String getGamePluginBaseVersionCode() {
        return getPluginVersion();
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version == null ? "" :version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSystemType() {
        return systemType == null ? "" :systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getTenantId() {
        return tenantId == null ? "" :tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getPackageName() {
        return packageName == null ? "" :packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageAddress() {
        return packageAddress == null ? "" :packageAddress;
    }

    public void setPackageAddress(String packageAddress) {
        this.packageAddress = packageAddress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPackageMd5() {
        return packageMd5 == null ? "" :packageMd5;
    }

    public void setPackageMd5(String packageMd5) {
        this.packageMd5 = packageMd5;
    }

    public String getPackageLen() {
        return packageLen == null ? "" :packageLen;
    }

    public void setPackageLen(String packageLen) {
        this.packageLen = packageLen;
    }

    public String getPluginVersion() {
        return pluginVersion == null ? "" :pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public String getLocalPath() {
        return localPath == null ? "" :localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        // Requires an exact class match rather than instanceof, so a subclass instance is never
        // equal to a RemotePluginInfo.
        if(obj == null || RemotePluginInfo.class != obj.getClass()){
            return false;
        }
        RemotePluginInfo plugin = (RemotePluginInfo)obj;
        // Compares the raw fields with TextUtils.equals rather than going through the getters. Two
        // nulls match, but null and an empty string do not, even though both getters would return
        // an empty string.
        return !(status != plugin.status ||
                !TextUtils.equals(id,plugin.id) ||
                !TextUtils.equals(pluginVersion,plugin.pluginVersion) ||
                !TextUtils.equals(packageAddress,plugin.packageAddress) ||
                !TextUtils.equals(packageMd5,plugin.packageMd5) ||
                !TextUtils.equals(packageName,plugin.packageName) ||
                !TextUtils.equals(packageLen,plugin.packageLen) ||
                !TextUtils.equals(tenantId,plugin.tenantId) ||
                !TextUtils.equals(systemType,plugin.systemType) ||
                !TextUtils.equals(version,plugin.version)
        );
    }

}
