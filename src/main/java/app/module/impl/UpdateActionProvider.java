/*
 * Assembles the plugin update report from several sources: device build data; this object's
 * taskId, oldVersion, version and versionBean; and app identity read through the StorageProvider
 * registered in ServiceRegistry. The caller sets those fields before calling buildUpdateAction;
 * any left unset go out as defaults (null taskId, version "-1"). One PluginUpdateAction is kept
 * and refilled on every call.
 */
package app.module.impl;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.eldanex.gamesdk.entity.PluginUpdateAction;
import com.eldanex.gamesdk.entity.PluginVersionBean;

import app.module.ModuleMarkerH;
import app.module.ServiceRegistry;
import app.module.StorageProvider;
import app.plugin.util.LogTag;

import obrevo.game.GameService;

/**
 * @Desc: 获取上报信息的能力提供者
 */
public class UpdateActionProvider implements ModuleMarkerH {

    public String logTag= LogTag.buildLogTag("GetPluginUpdateAction");

    //上报更新的数据
    public PluginUpdateAction updateAction;
    public PluginVersionBean versionBean;
    //插件更新上报所属taskId
    public String taskId=null;
    public int oldVersion=-1;//插件更新之前的旧版本
    public int version=-1;//即将更新的插件版本

    /**
     * 插件更新上报数据组装
     */
    public PluginUpdateAction buildUpdateAction(Application context){

        // The action is created once and reused, so every call returns the same object, and an
        // earlier result held elsewhere gets refilled.
        if(updateAction == null){
            updateAction = new PluginUpdateAction();
        }

        updateAction.resetAllState();
        //设备品牌
        updateAction.setEquipment(Build.BRAND);
        //设备机型
        updateAction.setModel(Build.MODEL);
        //系统版本号
        updateAction.setAndroidVersion(Build.VERSION.RELEASE);
        //cpu
        updateAction.setHardware(Build.HARDWARE);
        updateAction.setTaskId(taskId);
        // String.valueOf turns an unset -1 into "-1".
        updateAction.setOldVersion(String.valueOf(oldVersion));
        updateAction.setVersion(String.valueOf(version));
        //插件横幅状态
        if(versionBean!=null){
            updateAction.setBannerStatus(versionBean.getBannerStatus());
            updateAction.setBannerDay(versionBean.getBannerDay());
            updateAction.setBannerNum(versionBean.getBannerNum());
            updateAction.setBannerMsg(versionBean.getBannerMsg());
        }else{
            // Without versionBean, the banner setters are skipped and only an error is logged.
            Log.e(logTag,"------没有调用updatePluginVersionBean()！！！------");
        }

        StorageProvider serviceObj = ServiceRegistry.get(StorageProvider.class);
        if (serviceObj != null) {
            // This assumes the registered provider is a StorageAccessor; any other implementation
            // throws ClassCastException here.
            StorageAccessor storageAdpater = (StorageAccessor) serviceObj;

            // Absent keys read as empty strings.
            String appPackName = storageAdpater.getString4(context, "app_packagename");
            String appDeviceId = storageAdpater.getString4(context, "app_device_id");
            String appEnv = storageAdpater.getString4(context, "app_environment");
            String userId = storageAdpater.getString4(context, "userId");
            String tenantId = GameService.getInstance().getTenantKey();

            updateAction.setAppPackName(appPackName);
            updateAction.setDeviceId(appDeviceId);
            updateAction.setAppEnv(appEnv);
            updateAction.setUserId(userId);
            updateAction.setTenantId(tenantId);
        }else{
            // Without a registered provider, the app fields are skipped and only a warning is
            // logged.
            Log.w(logTag,"WLCGStoreProtocol is null!!!");
        }
        return updateAction;
    }
}
