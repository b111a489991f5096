/*
 * Describes one plugin version with fields for a package (packageAddress, packageMd5, packageLen)
 * and an upgrade package (serviceAddress, serviceMd5, serviceLen), plus device, tenant, status,
 * type and banner data. Its natural order puts entries of type RESET2BASEVERSION first and ranks
 * the rest by a version span. compareTo gets that span from two name parsers: getPluginPatchInfo
 * reads old and new versions out of serviceName, and getPluginVersionFromName reads a number out
 * of packageName, from which the version field is subtracted. Larger spans sort first, and equal
 * spans fall back to the larger times value.
 */
package com.eldanex.gamesdk.entity;

import android.graphics.Point;
import android.text.TextUtils;

import com.eldanex.gamesdk.entity._enum.PluginUpdateTypeEnum;

/**
 * 插件版本数据,包括游戏插件和Crash插件
 */
public class PluginVersionBean implements Comparable<PluginVersionBean> {

    /**
     * 主键id
     */
    public String id;
    /**
     * 版本号
     */
    public String version;
    /**
     * 包地址
     */
    public String packageAddress;
    /**
     * 包md5
     */
    public String packageMd5;
    /**
     * 下载包大小
     */
    public int packageLen;
    /**
     * 升级包地址
     */
    public String serviceAddress;
    /**
     * 升级包md5
     */
    public String serviceMd5;
    /**
     * 下载升级包大小
     */
    public int serviceLen;
    /**
     * 设备id
     */
    public String deviceId;
    /**
     * 系统类型
     */
    public String systemType;
    /**
     * 版本环境
     */
    public String env;
    /**
     * 版本状态
     */
    public int status;
    /**
     * 版本发布渠道
     */
    public String appPackName;
    /**
     * 插件名称
     */
    public String packageName;
    /**
     * 服务名称
     */
    public String serviceName;
    /**
     * 产品名称
     */
    public String model;
    /**
     * 设备
     */
    public String equipment;
    /**
     * 安卓版本
     */
    public String androidVersion;
    /**
     * 租户id
     */
    public String tenantId;
    /**
     * 版本类型
     */
    public int type;
    /**
     * 更新时间戳
     */
    public long times;
    /**
     * 条幅状态
     */
    public int bannerStatus;
    public int bannerNum;
    public int bannerDay;
    /**
     * 条幅消息
     */
    public String bannerMsg;

    /**
     * Sorts by span in descending order: dValue is the other bean's span minus this one's, so a
     * positive result places this bean after the other. Example: this serviceName
     * "a_pluginPatch_3_to_5.zip" gives span 5-3=2 and the other's "a_pluginPatch_3_to_7.zip" gives
     * 4, so dValue is 2 and the other comes first. A null argument returns -1, which places this
     * bean ahead. When both beans or neither are RESET2BASEVERSION, the type check is skipped and
     * the spans decide.
     */
    @Override
    public int compareTo(PluginVersionBean pluginVersionBean) {
        if(pluginVersionBean == null){
            return -1;
        }
        if(getType() == PluginUpdateTypeEnum.RESET2BASEVERSION.value && pluginVersionBean.getType() != PluginUpdateTypeEnum.RESET2BASEVERSION.value){
            return -1;
        }else if(getType() != PluginUpdateTypeEnum.RESET2BASEVERSION.value && pluginVersionBean.getType() == PluginUpdateTypeEnum.RESET2BASEVERSION.value){
            return 1;
        }
        // Span of this bean. It stays 0 when neither name yields usable numbers, which ties it
        // with any other unparsable bean.
        int samePluginVersionName = 0;
        //先对比版本
        Point pluginPatchInfo = getPluginPatchInfo();
        // A parsable patch name takes priority over the package name; its span is new minus old,
        // taken from the Point's y and x.
        if(pluginPatchInfo != null){
            samePluginVersionName = pluginPatchInfo.y - pluginPatchInfo.x;
        }else {
            // Without a patch name, the span is the package-name version minus the version field.
            // For example, packageName "game_12.apk" and version "9" give 12-9=3. A null or
            // non-numeric version throws NumberFormatException, which is caught, and the version
            // stays 0.
            int version = getPluginVersionFromName();
            int currentVersion = 0;
            try {
                currentVersion = Integer.parseInt(getVersion());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A negative name version (a parse error) or a version of 0 or less leaves the span at 0.
            if(version >= 0 && currentVersion > 0){
                samePluginVersionName = version - currentVersion;
            }
        }
        //再对比版本大小
        Point anotherPluginPatchInfo = pluginVersionBean.getPluginPatchInfo();
        // Applies the same span rule to the other bean, so both sides are measured the same way.
        int anotherSamePluginVersionName = 0;
        if(anotherPluginPatchInfo != null){
            anotherSamePluginVersionName = anotherPluginPatchInfo.y - anotherPluginPatchInfo.x;
        }else {
            int anotherPluginVersionName = pluginVersionBean.getPluginVersionFromName();
            int anotherCurrentVersion = 0;
            try {
                anotherCurrentVersion = Integer.parseInt(pluginVersionBean.getVersion());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if(anotherPluginVersionName >= 0 && anotherCurrentVersion > 0){
                anotherSamePluginVersionName = anotherPluginVersionName - anotherCurrentVersion;
            }
        }
        // Positive when the other bean has the larger span, which sorts the other bean first.
        int dValue = anotherSamePluginVersionName - samePluginVersionName;
        // On equal spans, Long.compare with the arguments swapped puts the larger times value
        // first; times 200 sorts before 100.
        if(dValue == 0){
            //如果版本号一样，则需要对比时间戳
            dValue = Long.compare(pluginVersionBean.getTimes(), getTimes());
        }
        return dValue;
    }

    /**
     * 功能：解析版本号的结果
     * @return <0 说明版本号有错误
     */
    public int getPluginVersionFromName(){
        // Reads the digits between the last '_' and the last '.' of packageName, so "game_12.apk"
        // gives 12. It returns -1 for a null or empty name, -2 when either mark is missing or '_'
        // comes after '.', and -3 when the text between them is not an int. A negative number
        // written in that spot is returned as is, and compareTo ignores it like an error code.
        String strTemp = getPackageName();
        if(TextUtils.isEmpty(strTemp)){
            return -1;
        }
        int indexS = strTemp.lastIndexOf("_");
        int indexE = strTemp.lastIndexOf(".");
        if(indexS == -1 || indexE == -1 || indexS > indexE){
            return -2;
        }
        // Skips the '_' itself. If '_' sits directly before '.', the substring is empty and
        // parsing fails into -3.
        indexS += 1;
        String tempVersion = strTemp.substring(indexS,indexE);
        int version = -1;
        try {
            version = Integer.parseInt(tempVersion);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            version = -3;
        }
        return version;
    }

    /**
     * 功能：从服务名称解析升级包的旧版本号和新版本号
     * 服务名称格式：xxx_pluginPatch_旧版本号_to_新版本号.xxx
     * @return Point(旧版本号,新版本号)，格式不符时返回null
     */
    public Point getPluginPatchInfo(){
        // Expects a serviceName shaped like "a_pluginPatch_3_to_5.zip" and returns Point(3,5). x
        // comes from the text between "_pluginPatch_" and the last "_to_", and y comes from the
        // text between the last '_' and the last '.'. A missing marker, wrong order, or a number
        // that fails to parse or is negative gives null.
        String tempServiceName = getServiceName();
        if(TextUtils.isEmpty(tempServiceName)){
            return null;
        }
        int indexS = tempServiceName.lastIndexOf("_pluginPatch_");
        int indexE = tempServiceName.lastIndexOf("_to_");
        if(indexS == -1 || indexE == -1|| indexS > indexE){
            return null;
        }
        // 13 is the length of "_pluginPatch_", so indexS now points at the first digit of the old
        // version.
        indexS += 13;//跳过"_pluginPatch_"
        String sOldServiceVersion = tempServiceName.substring(indexS,indexE);
        int oldServiceVersion = -1;
        try {
            oldServiceVersion = Integer.parseInt(sOldServiceVersion);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if(oldServiceVersion < 0){
            return null;
        }
        // In a well-formed name the last '_' is the one that ends "_to_", so this substring is the
        // new version.
        int indexS2 = tempServiceName.lastIndexOf("_");
        int indexE2 = tempServiceName.lastIndexOf(".");
        if(indexS2 == -1 || indexE2 == -1 || indexS2 >indexE2){
            return null;
        }
        int newServiceVersion = -1;
        indexS2 += 1;
        String sNewServiceVersion = tempServiceName.substring(indexS2,indexE2);
        try {
            newServiceVersion = Integer.parseInt(sNewServiceVersion);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if(newServiceVersion < 0){
            return null;
        }
        return new Point(oldServiceVersion,newServiceVersion);
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Unlike getId or getServiceName, this returns the raw field and can be null; in compareTo,
     * parseInt then throws NumberFormatException, which is caught.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageAddress() {
        return packageAddress;
    }

    public void setPackageAddress(String packageAddress) {
        this.packageAddress = packageAddress;
    }

    public String getPackageMd5() {
        return packageMd5;
    }

    public void setPackageMd5(String packageMd5) {
        this.packageMd5 = packageMd5;
    }

    public int getPackageLen() {
        return packageLen;
    }

    public void setPackageLen(int packageLen) {
        this.packageLen = packageLen;
    }

    public String getServiceAddress() {
        return serviceAddress == null ? "" : serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public String getServiceMd5() {
        return serviceMd5 == null ? "" : serviceMd5;
    }

    public void setServiceMd5(String serviceMd5) {
        this.serviceMd5 = serviceMd5;
    }

    public int getServiceLen() {
        return serviceLen;
    }

    public void setServiceLen(int serviceLen) {
        this.serviceLen = serviceLen;
    }

    public String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAppPackName() {
        return appPackName;
    }

    public void setAppPackName(String appPackName) {
        this.appPackName = appPackName;
    }

    /**
     * Also returned raw; getPluginVersionFromName checks it with TextUtils.isEmpty before use.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Null becomes an empty string here, which getPluginPatchInfo turns into a null Point.
     */
    public String getServiceName() {
        return serviceName == null ? "" : serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public void setModel(String model) {
        this.model = model;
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

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimes() {
        return times;
    }

    public void setTimes(long times) {
        this.times = times;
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
}
