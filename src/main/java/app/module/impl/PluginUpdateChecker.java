/*
 * Decides which plugin patch or whole-package download, if any, the host should apply.
 * requestPluginUpdate first checks tenant, package name, environment, version codes, a cache
 * folder and free space, and stops with an empty `applyUpdate(0, …)` call on the first failure.
 * Otherwise it asks the registered PluginInitializer for version records and filters them in the
 * listener. It then picks a reset-to-base record or the first sorted match, builds patch and
 * whole-package update objects and hands them to the LoadCallback. Fields set during the request
 * are read later by the listener, and hostApplication must be set before reportCheckProgress
 * forwards anything.
 */
package app.module.impl;

import android.app.Application;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.obrevo.file_downloader.FileTransferUtils;
import com.obrevo.file_downloader.download.FileDownload;
import com.eldanex.gamesdk.WLCGConfig;
import com.eldanex.gamesdk.entity.PluginUpdateAction;
import com.eldanex.gamesdk.entity.PluginVersionBean;
import com.eldanex.gamesdk.entity.WLPatchPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginUpdateResult;
import com.eldanex.gamesdk.entity._enum.PluginUpdateTypeEnum;
import com.eldanex.gamesdk.entity._enum.PluginVersionStateEnum;
import com.eldanex.gamesdk.entity._enum.SystemTypeEnum;
import com.eldanex.gamesdk.entity.update.DeviceId;
import com.eldanex.gamesdk.entity.update.Equipment;
import com.eldanex.gamesdk.entity.update.Model;
import com.eldanex.gamesdk.utils.WLCGSdkSingleTest;
import com.eldanex.storage.GsonUtils;

import app.plugin2.PluginCachePaths;
import plugin.listener.LoadCallback;
import plugin.listener.ServiceMarker;
import app.module.PluginInitializer;
import app.module.ModuleMarkerC;
import app.module.ServiceRegistry;
import app.module.StorageProvider;
import app.module.ModuleMarkerG;
import app.module.ModuleMarkerH;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.PluginReporter;
import app.plugin.util.WLUtils;
import app.network.ApiPaths;
import obrevo.game.GameService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ModuleMarkerC. One instance keeps its fields between calls, so a later request can
 * see values left by an earlier one wherever a step does not overwrite them.
 */
public class PluginUpdateChecker implements ModuleMarkerC {
    /**
     * Prefixed to every log line and also concatenated, with no separator, into the extraMsg of
     * reported results.
     */
    public String logTag = LogTag.buildLogTag("PluginUpdateCheck");
    /**
     * Read from GameService only when a StorageProvider is registered. Otherwise it keeps its
     * previous value, which is null on a first call and then fails the emptiness check.
     */
    public String tenantKey = null;
    /**
     * Read from host storage with "" as the default, so a missing key fails the emptiness check
     * rather than leaving null.
     */
    public String appPackageName = null;
    public String appEnvironment = null;
    public String appDeviceIdString = null;
    /**
     * Assigned only when the stored device id string is non-empty. While it is null, any record
     * that lists device ids is rejected.
     */
    public DeviceId deviceId;
    /**
     * Built from Build.MODEL and later matched with List.contains, so matching depends on Model's
     * equals.
     */
    public Model model;
    /**
     * Built from Build.BRAND and matched with List.contains, the same way as model.
     */
    public Equipment equipment;
    /**
     * A format string with one %s slot, filled with a record's service or package address to form
     * the download path.
     */
    public String urlFormat;
    /**
     * Assigned only after all prechecks pass. Until then, reportCheckProgress logs an error and
     * returns, so early failures are only logged locally.
     */
    public Application hostApplication;
    /**
     * Id of the record last chosen. It is passed to every applyUpdate call, including failure
     * paths, where it may still hold the id from an earlier request.
     */
    public String lastVersionId = null;

    /**
     * Current plugin version from config, compared with record versions to choose upgrade (type
     * 0), rollback (type 3) or skip.
     */
    public int pluginVersionCode;
    /**
     * Base version from config. It must equal a record's version string and the base in its patch
     * info.
     */
    public int baseVersionCode;
    /**
     * Looks up the ModuleMarkerH service and casts it to UpdateActionProvider, so a different
     * implementation would throw ClassCastException. It stores the record and copies its four
     * banner fields onto the provider's updateAction when one exists. A null record only logs and
     * leaves the stored record unchanged. If no service is registered, nothing happens.
     */
    public final void updatePluginVersion(PluginVersionBean pluginVersionBean){
        ModuleMarkerH updateActionProtocol = ServiceRegistry.get(ModuleMarkerH.class);
        if (updateActionProtocol != null) {
            UpdateActionProvider updateActionProvider = (UpdateActionProvider) updateActionProtocol;
            if (pluginVersionBean == null) {
                Log.e(updateActionProvider.logTag, "updatePluginVersion: pluginVersionBean cannot be null");
            } else {
                new StringBuilder("updatePluginVersionBean: ").append(GsonUtils.toJSONString(pluginVersionBean)).toString();
                WLUtils.isFeatureDisabled();
                // Must be stored first, because the banner setters below read day, number and
                // message back through versionBean.
                updateActionProvider.versionBean = pluginVersionBean;
                PluginUpdateAction pluginUpdateAction = updateActionProvider.updateAction;
                if (pluginUpdateAction != null) {
                    pluginUpdateAction.setBannerStatus(pluginVersionBean.getBannerStatus());
                    updateActionProvider.updateAction.setBannerDay(updateActionProvider.versionBean.getBannerDay());
                    updateActionProvider.updateAction.setBannerNum(updateActionProvider.versionBean.getBannerNum());
                    updateActionProvider.updateAction.setBannerMsg(updateActionProvider.versionBean.getBannerMsg());
                }
            }
        }
    }
    /**
     * Logs the message and forwards it as progress. When needReport is true, it also sends a
     * WLPluginUpdateResult carrying the plugin's current name and version. isError picks result
     * code 221 and the word "error"; otherwise code 225 and "skip". For example, isError=false
     * with needReport=true reports code 225, while needReport=false only logs.
     */
    public final void reportUpdateResult(Application application, AgilePlugin agilePlugin, String msg, boolean isError, boolean needReport){
        String progressMsg = "update GamePlugin---->"+ (isError ? "error":"skip")+" this update:"+msg;
        Log.i(logTag,progressMsg);
        // Reaches the reporter only if hostApplication is set and the test-tool switch is on.
        reportCheckProgress(progressMsg);
        if (isError){
            if (needReport){
                WLPluginUpdateResult wlPluginUpdateResult = new WLPluginUpdateResult(agilePlugin.getPluginName(), 221);
                wlPluginUpdateResult.fromVersionName = agilePlugin.getVersionName();
                wlPluginUpdateResult.fromVersionCode = agilePlugin.getVersionCode();
                wlPluginUpdateResult.extraMsg = logTag+msg;
                PluginReporter.reportUpdateResult(application, wlPluginUpdateResult.updateResultCode, wlPluginUpdateResult);
            }
        }else {
            if (needReport){
                WLPluginUpdateResult wlPluginUpdateResult = new WLPluginUpdateResult(agilePlugin.getPluginName(), 225);
                wlPluginUpdateResult.fromVersionName = agilePlugin.getVersionName();
                wlPluginUpdateResult.fromVersionCode = agilePlugin.getVersionCode();
                wlPluginUpdateResult.extraMsg = logTag+msg;
                PluginReporter.reportUpdateResult(application, wlPluginUpdateResult.updateResultCode, wlPluginUpdateResult);
            }

        }

    }

    /**
     * Runs every precheck in order, using the isSuccess flag instead of early returns, so all
     * failures meet at a single `applyUpdate(0, null, null, lastVersionId)` call. loadCallback is
     * used without a null check. On success it sets device fields and starts the version-list
     * request. Records are validated and chosen only inside the listener, which may run after this
     * method returns.
     */
    public void requestPluginUpdate(Application application, AgilePlugin agilePlugin, LoadCallback loadCallback) {
        boolean isSuccess = true;
        // With a null application or plugin, every later check is skipped, and the cache-folder
        // step is never reached because isSuccess is already false.
        if (application == null || agilePlugin == null) {
            Log.w(logTag, "requestPluginUpdate hostApplication is null or agilePlugin is null!");
            isSuccess = false;
        }else {
            Log.v(logTag, "requestPluginUpdate start...");
            // All three storage values come from the same storage object, reached by casting the
            // provider to StorageAccessor.
            StorageProvider storageProvider = ServiceRegistry.get(StorageProvider.class);
            if (storageProvider != null) {
                tenantKey = GameService.getInstance().getTenantKey();
                appPackageName = ((StorageAccessor) storageProvider).getStorage(application).getString("app_packagename", "");
                appEnvironment = ((StorageAccessor) storageProvider).getStorage(application).getString("app_environment", "");
                appDeviceIdString = ((StorageAccessor) storageProvider).getStorage(application).getString("app_device_id", "");
            }

            // Tenant, package name and environment are checked in that order. The first empty one
            // stops the chain without any report, because hostApplication is not yet set.
            if (TextUtils.isEmpty(tenantKey)) {
                Log.w(logTag, "tenantKey is null!");
                isSuccess = false;
            } else {
                if (TextUtils.isEmpty(appPackageName)) {
                    Log.w(logTag, "appPackageName is null!");
                    isSuccess = false;
                }else {
                    if (TextUtils.isEmpty(appEnvironment)) {
                        Log.w(logTag, "appEnv is null!");
                        isSuccess = false;
                    }else {

                        //单测工具配置的假tenantKey
                        String testTenantKey = WLCGSdkSingleTest.getInstance().getTestTenantKey();
                        // The test-tool tenant key replaces the real one only after the real key
                        // has passed the emptiness check. The replacement is what later gets
                        // compared with each record's tenant id.
                        if (!TextUtils.isEmpty(testTenantKey)) {
                            Log.w(logTag, "使用WLCGSdkSingleTest配置的testTenantKey:" + testTenantKey);
                            tenantKey = testTenantKey;
                        }
                        Logger.info(logTag, "tenantKey=" + tenantKey + " appPackageName=" + appPackageName + " appEnv=" + appEnvironment+" appDeviceId="+appDeviceIdString);

                        // A negative base version code is reported as an error (code 221). The
                        // plugin version code is not read in that case.
                        this.baseVersionCode = WLCGConfig.getGamePluginSDKBaseVersionCode();
                        if (baseVersionCode < 0){
                            //报告更新失败
                            reportUpdateResult(application,agilePlugin,"skip update,pluginBaseVersionCode is less than zero:"+baseVersionCode,true,true);
                            isSuccess = false;
                        }else {
                            this.pluginVersionCode = WLCGConfig.getGamePluginSDKVersionCode();
                            if (pluginVersionCode < 0){
                                //报告更新失败
                                reportUpdateResult(application,agilePlugin,"skip update,pluginVersionCode is less than zero:"+pluginVersionCode,true,true);
                                isSuccess = false;
                            }else {
                                // Only the presence of a ModuleMarkerG service is checked. The
                                // format string itself comes from ApiPaths.host.
                                ModuleMarkerG urlProtocol = ServiceRegistry.get(ModuleMarkerG.class);
                                if (urlProtocol != null) {
                                    this.urlFormat = ApiPaths.host("https://plugin-update.example/%s");
                                } else {
                                    // A missing URL service counts as a skip and is not reported,
                                    // yet it still ends with the empty callback.
                                    reportUpdateResult(application,agilePlugin,"skip update,WLCGUrlProtocol is null",false,false);
                                    isSuccess = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (isSuccess){
            // The download folder lives under the app cache directory. It is created before the
            // downloader is pointed at it.
            File file = new File(application.getCacheDir(), PluginCachePaths.DOWNLOAD_CACHE);
            if (!WLUtils.createDir(file)) {
                //报告更新失败
                reportUpdateResult(application,agilePlugin,"创建插件更新时文件的缓存文件夹失败！",false,true);
                isSuccess = false;
            }else {
                Log.d(logTag,"plugin update cache dir="+file.getAbsolutePath());
                // The downloader is initialised and given the folder before the free-space check.
                // They stay configured even if that check then fails.
                FileTransferUtils.init(application);
                FileDownload.getInstance().setFolder(file.getAbsolutePath());
                long availableBytes = WLUtils.getAvailableBytes2(file.getAbsolutePath());
                // The threshold is 200 * 1024 * 1024 = 209,715,200 bytes. This fits in an int and
                // is widened for the comparison with the long value, so 150 MB free fails and 250
                // MB passes.
                if (availableBytes < 200 * 1024 * 1024) {
                    // Low space is reported with the skip code 225 (isError is false). Both sizes
                    // are formatted for display.
                    reportUpdateResult(application,agilePlugin,
                            "本地存储可用空间不足:" + Formatter.formatFileSize(
                                    application,
                                    availableBytes) + ",小于" + Formatter.formatFileSize(application, 200 * 1024 * 1024)
                            ,false,true);
                    isSuccess = false;
                }
            }
        }
        if (!isSuccess){
            loadCallback.applyUpdate(0, null, null,lastVersionId);
            return;
        }

        //*******下载验证
        hostApplication = application;
        // An empty stored device id leaves deviceId as it was, which is null on a first call.
        if (!TextUtils.isEmpty(appDeviceIdString)) {
            this.deviceId = new DeviceId(appDeviceIdString);
        }
        this.model = new Model(Build.MODEL);
        this.equipment = new Equipment(Build.BRAND);

        // The initializer receives the base version code and a listener. If no initializer is
        // registered, only an error is logged and loadCallback is never called.
        PluginInitializer initiator = ServiceRegistry.get(PluginInitializer.class);
        if (initiator != null) {

            initiator.init(application, agilePlugin, baseVersionCode, new ServiceMarker() {
                // Filters the records in two stages, then either handles a reset-to-base record or
                // builds update objects from the first sorted match. Each exit calls applyUpdate
                // once.
                @Override
                public void onVersionListResult(List<PluginVersionBean> list) {
                    //插件信息列表为空
                    if (WLUtils.isNullOrEmpty(list)) {
                        Log.w(logTag, "plugin verison list is empty!");
                        loadCallback.applyUpdate(0, null, null,lastVersionId);
                        return;
                    }
                    //更新列表
                    List<PluginVersionBean> availList = new ArrayList<PluginVersionBean>();
                    //开始能否用此版本更新的验证
                    for (PluginVersionBean bean : list) {
                        boolean isValidate = true;
                        //判断实体是否为空
                        if (bean == null) {
                            isValidate = false;
                            //PluginVersionBean对象为空，不支持更新
                            reportCheckProgress("PluginVersionBean为null，跳过此版本信息！");
                            Logger.info(logTag, "PluginVersionBean is null,skip this");
                        }
                        //判断当前系统是否是Android
                        else if (!TextUtils.equals(bean.getSystemType(), SystemTypeEnum.ANDROID.value)) {
                            isValidate = false;
                            //当前系统不是Android，不支持更新
                            reportCheckProgress(bean.getId()+"不是Android任务，跳过此版本信息！");
                            Logger.info(logTag, bean.getId()+" not Android task,skip this");
                        }
                        //判断状态为开启状态
                        else if (bean.getStatus() != PluginVersionStateEnum.OPEN.value) {
                            isValidate = false;
                            //当前不是开启状态，不支持更新
                            reportCheckProgress(bean.getId()+"不是open状态,open is ["+PluginVersionStateEnum.OPEN.value +"]，task is ["+bean.getStatus()+"]，跳过此版本信息！");
                            Logger.info(logTag, bean.getId()+" task not open,skip this");
                        } else {
                            //判断基础版本一致
                            if (!TextUtils.equals(String.valueOf(baseVersionCode), bean.getVersion())) {
                                isValidate = false;
                                //基础版本不一致，不支持更新
                                reportCheckProgress(bean.getId()+"version不匹配,插件的基础version是["+baseVersionCode+"],task的version是["+bean.getVersion()+"],跳过此版本信息！");
                                Logger.info(logTag, bean.getId()+" version not match,skip this");
                            } else {
                                //判断租户一致
                                if (!TextUtils.equals(tenantKey, bean.getTenantId())) {
                                    isValidate = false;
                                    //租户不一致，不支持更新
                                    reportCheckProgress(bean.getId()+"租户不匹配，当前租户是["+tenantKey+"],task租户是["+bean.getTenantId()+"],跳过此版本信息！");
                                    Logger.info(logTag, bean.getId() + " tenantId not match,skip this");
                                } else {
                                    //判断包名一致
                                    if (!TextUtils.equals(appPackageName, bean.getAppPackName())) {
                                        isValidate = false;
                                        //包名不一致，不支持更新
                                        reportCheckProgress(bean.getId()+"包名不匹配,当前包名是["+appPackageName+"],task包名是["+bean.getAppPackName()+"],跳过此版本信息！");
                                        Logger.info(logTag, bean.getId() + " packageName not match,skip this");
                                    } else {
                                        //判断环境变量一致
                                        if (!TextUtils.equals(appEnvironment, bean.getEnv())) {
                                            isValidate = false;
                                            //环境变量不一致，不支持更新
                                            reportCheckProgress(bean.getId()+"env不匹配,当前env是["+appEnvironment+"],task env是["+bean.getEnv()+"],跳过此版本信息！");
                                            Logger.info(logTag, bean.getId() + " env not match,skip this");
                                        } else {
                                            //判断version范围
                                            String androidVersionString = bean.getAndroidVersion();
                                            WLUtils.isFeatureDisabled();
                                            if (TextUtils.isEmpty(androidVersionString)) {
                                                //未指定Android版本，不限制
                                                Log.e(logTag, "androidVersion is empty，没有指定andorid版本，需要添加这个更新任务");
                                            } else {
                                                try {
                                                    List<String> supportVersionList = GsonUtils.parseArray(androidVersionString, String.class);
                                                    // If parsing yields null, this call throws, and the
                                                    // catch below rejects the record.
                                                    if (supportVersionList.isEmpty()) {
                                                        //未指定Android版本，不限制
                                                        Log.e(logTag, "parse androidVersion is empty，没有指定andorid版本，需要添加这个更新任务");
                                                    } else {
                                                        String currentVersion = String.valueOf(Build.VERSION.SDK_INT);
                                                        if (supportVersionList.contains(currentVersion)) {
                                                            isValidate = true;
                                                        } else {
                                                            isValidate = false;
                                                            //版本号不一致，不支持更新
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    isValidate = false;
                                                    Log.e(logTag, "skip this update bean for parse androidVersion fail:" + e.toString());
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }

                        if (!isValidate) {
                            continue;
                        }

                        //******可用版本
                        isValidate = true;
                        String validDeviceString = bean.getDeviceId();
                        String validModelString = bean.getModel();
                        String validEquipmentString = bean.getEquipment();
                        // Updated before each parse so the catch log names the field whose parsing
                        // threw.
                        String parseExceptionMsg = " parse deviceId has exception:\n";
                        try {
                            // An empty string or an empty parsed list means no device restriction.
                            // A non-empty list needs a local deviceId that it contains.
                            if (!TextUtils.isEmpty(validDeviceString)) {
                                List<DeviceId> deviceIdList = GsonUtils.parseArray(validDeviceString, DeviceId.class);
                                if (!WLUtils.isNullOrEmpty(deviceIdList)) {
                                    //有可用列表信息，需要验证
                                    if (deviceId == null) {
                                        Log.w(logTag, "app not config deviceId,skip");
                                        isValidate = false;
                                    } else if (deviceIdList.contains(deviceId)) {
                                        isValidate = true;
                                    } else {
                                        Logger.info(logTag, bean.getId() + " not found in deviceId");
                                        isValidate = false;
                                    }
                                } else {
                                    //无可用列表信息，不需要验证
                                    isValidate = true;
                                }
                            } else {
                                //无可用列表信息，不需要验证
                                isValidate = true;
                            }

                            //deviceId验证通过，在继续验证
                            if (isValidate) {
                                parseExceptionMsg = " parse model has exception:\n";
                                if (!TextUtils.isEmpty(validModelString)) {
                                    List<Model> modelList = GsonUtils.parseArray(validModelString, Model.class);
                                    if (!WLUtils.isNullOrEmpty(modelList)) {
                                        //有可用列表信息，需要验证
                                        if (modelList.contains(model)) {
                                            isValidate = true;
                                        } else {
                                            Logger.info(logTag, bean.getId() + " not found in model");
                                            isValidate = false;
                                        }
                                    } else {
                                        //无可用列表信息，不需要验证
                                        isValidate = true;
                                    }
                                } else {
                                    //无可用列表信息，不需要验证
                                    isValidate = true;
                                }
                            }

                            //验证通过，在继续验证
                            if (isValidate) {
                                parseExceptionMsg = " parse equipment has exception:\n";
                                if (!TextUtils.isEmpty(validEquipmentString)) {
                                    List<Equipment> equipmentList = GsonUtils.parseArray(validEquipmentString, Equipment.class);
                                    if (!WLUtils.isNullOrEmpty(equipmentList)) {
                                        //有可用列表信息，需要验证
                                        if (equipmentList.contains(equipment)) {
                                            isValidate = true;
                                        } else {
                                            Logger.info(logTag, bean.getId() + " not found in equipment");
                                            isValidate = false;
                                        }
                                    } else {
                                        //无可用列表信息，不需要验证
                                        isValidate = true;
                                    }
                                } else {
                                    //无可用列表信息，不需要验证
                                    isValidate = true;
                                }
                            }

                        } catch (Exception e) {
                            isValidate = false;
                            Log.e(logTag, bean.getId() + parseExceptionMsg + e.toString());
                        }


                        if (isValidate) {
                            availList.add(bean);
                        }
                    }


                    // No surviving record is a skip that is not reported. It ends with mode 0 and
                    // no updates.
                    if (WLUtils.isNullOrEmpty(availList)) {
                        //报告本次没有更新
                        reportUpdateResult(application,agilePlugin,"没有匹配的版本信息列表，plugin version list is empty!",false,false);
                        loadCallback.applyUpdate(0, null, null,lastVersionId);
                        return;
                    }

                    //将所有可用的列表排序
                    Collections.sort(availList);
                    //查找回到基础版本的信息
                    boolean needReset2baseVersion = false;
                    PluginVersionBean targetBean = null;
                    // The first reset-to-base record in sorted order wins, even if other records
                    // follow. Its id becomes lastVersionId.
                    for (PluginVersionBean bean : availList) {
                        if (bean.getType() == PluginUpdateTypeEnum.RESET2BASEVERSION.value) {
                            needReset2baseVersion = true;
                            targetBean = bean;
                            lastVersionId = bean.getId();
                            break;
                        }
                    }
                    //有回到基础版本的信息
                    if (needReset2baseVersion) {
                        Log.i(logTag, "needRest2baseVersion is true");
                        // The reset record's banner data is stored whether or not the reset is
                        // actually carried out.
                        updatePluginVersion(targetBean);
                        // When the plugin already runs its base version, mode 0 with no updates is
                        // sent. Otherwise mode 2 asks the callback to roll back to the base.
                        if (baseVersionCode == pluginVersionCode) {
                            Log.i(logTag, "plugin currentVersion is the baseVersion,skip reset2BaseVersion!!!");
                            reportCheckProgress("插件已是最初版本，不执行回退到基础版本");
                            loadCallback.applyUpdate(0, null, null, lastVersionId);
                        } else {
                            Log.i(logTag, "will reset2BaseVersion!!!!");
                            reportCheckProgress("插件即将执行回退到基础版本");
                            loadCallback.applyUpdate(2, null, null, lastVersionId);
                        }
                        //不再继续执行后续的流程
                        return;
                    }

                    //非回到基础版本的情况，取排序后的第一个进行后续更新处理
                    PluginVersionBean pluginVersionBean = availList.get(0);
                    Logger.info(logTag, "=================PluginVersionBean===============");
                    String logInfo = WLUtils.toJson(pluginVersionBean);
                    Logger.debug(logTag, logInfo);
                    reportCheckProgress("用来计算插件更新/回退的版本信息："+logInfo);

                    // Recorded before building updates, so the final callback carries this id even
                    // when both update objects end up null.
                    lastVersionId = pluginVersionBean.getId();
                    //**********补丁更新信息********
                    WLPatchPluginUpdate patchUpdate = null;
                    // -1 means no patch version was read. The whole-package step uses it to decide
                    // whether the two versions must agree.
                    int patchVersion = -1;

                    //插件服务更新地址
                    String serviceAddress = pluginVersionBean.getServiceAddress();
                    if (!TextUtils.isEmpty(serviceAddress)) {
                        //获取插件补丁的基础版本号和补丁版本号
                        Point pluginPatchInfo = pluginVersionBean.getPluginPatchInfo();
                        if (pluginPatchInfo != null){
                            int baseVersion = pluginPatchInfo.x;
                            patchVersion = pluginPatchInfo.y;
                            // A base mismatch reports an error and builds no patch. patchVersion
                            // already holds y, though, so the whole-package step still compares
                            // against it.
                            if (baseVersion != baseVersionCode){
                                reportUpdateResult(application,agilePlugin,"补丁更新-基础版本号不匹配，本地基础版本号："+baseVersionCode+",补丁对应的基础版本号:"+baseVersion,true,true);
                            }else {
                                // For example, with patch info (12, 40) and base 12: plugin 38
                                // gives update type 0 to 40, plugin 45 gives rollback type 3, and
                                // plugin 40 skips the patch.
                                if (pluginVersionCode != patchVersion) {
                                    patchUpdate = new WLPatchPluginUpdate();
                                    patchUpdate.setPluginName(agilePlugin.getPluginName());
                                    patchUpdate.setVersionCode(patchVersion);
                                    patchUpdate.setTenantKey(tenantKey);
                                    if (pluginVersionCode < patchVersion) {
                                        Log.v(logTag,"create patch update bean");
                                        //升级
                                        patchUpdate.setUpdateType(0);
                                    } else {
                                        Log.v(logTag,"create patch rollback bean");
                                        //回滚
                                        patchUpdate.setUpdateType(3);
                                    }
                                    // The service address fills the single slot in urlFormat.
                                    patchUpdate.setPatchPath(String.format(urlFormat, serviceAddress));
                                    patchUpdate.setPatchMD5(pluginVersionBean.getServiceMd5());
                                }else {
                                    reportUpdateResult(application,agilePlugin,"跳过此补丁升级：当前插件版本号："+pluginVersionCode+" = 升级版本号："+patchVersion,false,false);
                                }
                            }
                        }else {
                            reportUpdateResult(application,agilePlugin,"补丁更新-从name中获取版本号失败:"+pluginVersionBean.getServiceName(),true,true);
                        }
                    }else {
                        reportUpdateResult(application,agilePlugin,"补丁包地址为null",false,false);
                    }

                    //************整包更新信息***********
                    WLPluginUpdate pluginUpdate = null;
                    //插件包地址
                    String packageAddress = pluginVersionBean.getPackageAddress();
                    if (!TextUtils.isEmpty(packageAddress)) {
                        //从packageName中获取插件的整包版本号
                        int packageVersion = pluginVersionBean.getPluginVersionFromName();
                        // A negative value means no version could be read from the package name.
                        // This is reported as an error and no whole-package update is built.
                        if (packageVersion < 0){
                            reportUpdateResult(application,agilePlugin,"整包更新-从name中获取版本号失败:"+pluginVersionBean.getPackageName(),true,true);
                        }else if (patchVersion == -1 || packageVersion == patchVersion){
                            //补丁验证正常
                            if (pluginVersionCode == packageVersion){
                                reportUpdateResult(application,agilePlugin,"跳过此整包升级：当前插件版本号："+pluginVersionCode+" = 升级版本号："+packageVersion,false,false);
                            }else {
                                pluginUpdate = new WLPluginUpdate();
                                pluginUpdate.setPluginName(agilePlugin.getPluginName());
                                pluginUpdate.setVersionCode(packageVersion);
                                pluginUpdate.setTenantKey(tenantKey);
                                // A higher package version is an upgrade (type 0) and a lower one
                                // is a rollback (type 3), matching the patch rules.
                                if (pluginVersionCode < packageVersion) {
                                    Logger.verbose(logTag,"create whole update bean");
                                    //升级
                                    pluginUpdate.setUpdateType(0);
                                } else {
                                    Logger.verbose(logTag,"create whole rollback bean");
                                    //回滚
                                    pluginUpdate.setUpdateType(3);
                                }
                                pluginUpdate.setPluginPath(String.format(urlFormat, packageAddress));
                                pluginUpdate.setPluginMD5(pluginVersionBean.getPackageMd5());
                            }
                        }else {
                            reportUpdateResult(application,agilePlugin,
                                    "跳过此整包升级：整包版本号："+packageVersion+" 不等于补丁包的版本号："+patchVersion+
                                            " 可能是整包或者补丁包上传错误导致！！！",true,true);
                        }

                    }else {
                        reportUpdateResult(application,agilePlugin,"整包地址为null",false,false);
                    }


                    // Both objects being null is only logged. The callback below still runs with
                    // them.
                    if (patchUpdate == null && pluginUpdate == null) {
                        Log.w(logTag,"补丁更新-整包更新的bean均为null");
                    }

                    //缓存PluginVersionBean
                    updatePluginVersion(pluginVersionBean);

                    // Mode 0 with whichever of the patch and whole-package updates were built.
                    // Either or both may be null, and the callback chooses between them.
                    loadCallback.applyUpdate(0, patchUpdate, pluginUpdate,lastVersionId);
                }
            });
        } else {
            Log.e(logTag, "WLCGPluginUpdateRequestProtocol is null!!!");
        }
    }


    /**
     * Forwards a progress message to the reporter only when hostApplication is set and the test
     * tool's progress switch is on. Otherwise it logs an error or does nothing.
     */
    public final void reportCheckProgress(String msg){
        if (hostApplication == null){
            Log.e(logTag, "when reportCheckProgress,mHostApplication is null!!!");
            return;
        }
        WLCGSdkSingleTest instance = WLCGSdkSingleTest.getInstance();
        if (instance.isReportPluginUpdateCheckProgressEvent()){
            PluginReporter.reportUpdateActionEvent(hostApplication,msg);
        }
    }
}
