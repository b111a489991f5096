/*
 * Holds the host app's version, package, Application class, main process, operator name and SDK
 * init-process settings, as gathered by WLStorageFactory.getStorageHostAppInfo. The string getters
 * turn null into an empty string so callers can compare values without null checks, while the
 * public fields themselves may still hold null. The init-process type defaults to
 * Only_Init_Main_Process. WLStorageFactory fills the designated process name only when the type is
 * Only_Init_Designate_Process.
 */
package com.eldanex.storage.entity;

public class HostAppInfo {

    //宿主应用版本名
    public String versionName;
    //宿主应用版本号
    public int versionCode;
    //宿主应用包名
    public String packageName;
    //宿主ApplicationClassName
    public String applicationClassName;
    //宿主MainProcessName
    public String appMainProcessName;
    //宿主驱动商
    public String providerName;
    //sdk初始化进程类型
    public InitProcessEnum sdkInitProcessEnum = InitProcessEnum.Only_Init_Main_Process;
    //sdk初始化进程名（当sdkInitProcessEnum为Only_Init_Designate_Process时设置）
    public String designateInitProcessName;


    public HostAppInfo() {
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null string shows as 'null' here even though its getter
        // would return an empty string.
        return "HostAppInfo{" +
                "versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", packageName='" + packageName + '\'' +
                ", applicationClassName='" + applicationClassName + '\'' +
                ", providerName='" + providerName + '\'' +
                ", sdkInitProcessEnum=" + sdkInitProcessEnum +
                ", designateInitProcessName='" + designateInitProcessName + '\'' +
                ", appMainProcessName='" + appMainProcessName + '\'' +
                '}';
    }

    public String getAppMainProcessName() {
        return appMainProcessName == null ?"":appMainProcessName;
    }

    public String getApplicationClassName() {
        return applicationClassName == null ? "" :applicationClassName;
    }

    public String getDesignateInitProcessName() {
        return designateInitProcessName == null ? "":designateInitProcessName;
    }


    public String getPackageName() {
        return packageName == null ? "":packageName;
    }

    public String getProviderName() {
        return providerName == null ? "":providerName;
    }

    /**
     * Unlike the string getters, no default is applied here, so a null passed to the setter comes
     * back as null.
     */
    public InitProcessEnum getSdkInitProcessEnum() {
        return sdkInitProcessEnum;
    }

    /**
     * Returns 0 when never set, since the field is a primitive int.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName == null ? "":versionName;
    }


    public void setAppMainProcessName(String appMainProcessName) {
        this.appMainProcessName = appMainProcessName;
    }

    public void setApplicationClassName(String applicationClassName) {
        this.applicationClassName = applicationClassName;
    }

    public void setDesignateInitProcessName(String designateInitProcessName) {
        this.designateInitProcessName = designateInitProcessName;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setSdkInitProcessEnum(InitProcessEnum sdkInitProcessEnum) {
        this.sdkInitProcessEnum = sdkInitProcessEnum;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
