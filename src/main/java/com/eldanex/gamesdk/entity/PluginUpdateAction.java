/*
 * Holds one plugin update record: user, tenant and device details, the old and new version
 * strings, a type code, banner fields and four state codes for upload, install, effect and back.
 * Callers fill it through setters or the public fields, and string getters give empty strings for
 * null. resetAllState sets the type and the four states back to their NONE enum values and clears
 * updateTaskInfo. Identity, device, version, banner and message fields keep their values across
 * that reset.
 */
package com.eldanex.gamesdk.entity;

import com.eldanex.gamesdk.entity._enum.PluginActionStateEnum;
import com.eldanex.gamesdk.entity._enum.PluginUpdateTypeEnum;

public class PluginUpdateAction {

    public String userId;
    public String tenantId;
    public long nowTime;
    public String version;
    /**
     * resetAllState sets this to PluginUpdateTypeEnum.NONE.value, but the setter accepts any int
     * without checking it against the enum.
     */
    public int type;
    public String appPackName;
    public String oldVersion;
    public int bannerStatus;
    public int bannerNum;
    public int bannerDay;
    public String bannerMsg;
    public String appEnv;
    /**
     * These four codes take PluginActionStateEnum values once resetAllState has run; before that
     * they hold the int default 0, which need not equal NONE.value.
     */
    public int uploadState;
    public int installState;
    public int effectState;
    public int backState;

    public String deviceId;
    public String equipment;
    public String androidVersion;
    public String model;
    public String hardware;
    public String msg;

    /**
     * Keeps its value through resetAllState, even though updateTaskInfo is cleared.
     */
    public String taskId;

    /**
     * Starts false and resetAllState sets it false again; only setUpdateTaskInfo or a direct field
     * write turns it true.
     */
    public boolean updateTaskInfo = false;

    /**
     * Like every String getter in this class, this maps null to an empty string; the int, long and
     * boolean getters return the raw field.
     */
    public String getAppEnv() {
        return appEnv == null ? "" : appEnv;
    }

    public void setAppEnv(String appEnv) {
        this.appEnv = appEnv;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTenantId() {
        return tenantId == null ? "" : tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Returns the stored long as set; nothing here fills it with the current time.
     */
    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public String getVersion() {
        return version == null ? "" : version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppPackName() {
        return appPackName == null ? "" : appPackName;
    }

    public void setAppPackName(String appPackName) {
        this.appPackName = appPackName;
    }

    public String getOldVersion() {
        return oldVersion == null ? "" : oldVersion;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public int getBannerStatus() {
        return bannerStatus;
    }

    public void setBannerStatus(int bannerStatus) {
        this.bannerStatus = bannerStatus;
    }

    public int getBannerNum() {
        return bannerNum;
    }

    public void setBannerNum(int bannerNum) {
        this.bannerNum = bannerNum;
    }

    public int getBannerDay() {
        return bannerDay;
    }

    public void setBannerDay(int bannerDay) {
        this.bannerDay = bannerDay;
    }

    public String getBannerMsg() {
        return bannerMsg == null ? "" : bannerMsg;
    }

    public void setBannerMsg(String bannerMsg) {
        this.bannerMsg = bannerMsg;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getInstallState() {
        return installState;
    }

    public void setInstallState(int installState) {
        this.installState = installState;
    }

    public int getEffectState() {
        return effectState;
    }

    public void setEffectState(int effectState) {
        this.effectState = effectState;
    }

    public int getBackState() {
        return backState;
    }

    public void setBackState(int backState) {
        this.backState = backState;
    }

    public String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEquipment() {
        return equipment == null ? "" : equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getAndroidVersion() {
        return androidVersion == null ? "" : androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getHardware() {
        return hardware == null ? "" : hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTaskId() {
        return taskId == null ? "" : taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isUpdateTaskInfo() {
        return updateTaskInfo;
    }

    public void setUpdateTaskInfo(boolean updateTaskInfo) {
        this.updateTaskInfo = updateTaskInfo;
    }

    /**
     * Resets only the update progress: the four state codes and the type go to their enums' NONE
     * values, and updateTaskInfo goes to false. Ids, device details, versions, banner fields, msg
     * and taskId keep their values.
     */
    public void resetAllState(){
        this.uploadState = PluginActionStateEnum.NONE.value;
        this.installState = PluginActionStateEnum.NONE.value;
        this.effectState = PluginActionStateEnum.NONE.value;
        this.backState = PluginActionStateEnum.NONE.value;
        this.type = PluginUpdateTypeEnum.NONE.value;
        this.updateTaskInfo = false;
    }
}
