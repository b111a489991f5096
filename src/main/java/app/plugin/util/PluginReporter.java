/*
 * Reports plugin install results, update results and update actions in two ways: as event
 * broadcasts through the ModuleMarkerB service, and as JSON POSTs with a "sign" header to report
 * URLs. Each service is looked up in ServiceRegistry and cast to a concrete impl class; when a
 * lookup returns null the report is logged and dropped. sendPluginAction2Server builds one
 * metadata map of device, host app, network, version and event fields and posts it as a
 * one-element JSON list. A device identifier is cached in WLUtils.deviceInfoCache and persisted
 * through storage, so it is shared by all later calls.
 */
package app.plugin.util;

import app.log.Logger;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.plugin2.ResultCodes;
import app.module.ModuleMarkerB;
import app.module.ModuleMarkerJ;
import app.module.ModuleMarkerF;
import app.module.ServiceRegistry;
import app.module.StorageProvider;
import app.network.ApiPaths;
import app.module.ModuleMarkerG;
import app.module.impl.EventBroadcastImpl;
import app.module.impl.HttpServiceImpl;
import app.module.impl.PluginUpdateReporter;
import app.module.impl.ReportUpdateCallback;
import app.module.impl.ReportUrlConfigImpl;
import app.module.impl.SendActionCallback;
import app.module.impl.StorageAccessor;
import obrevo.game.GameService;
import app.util.StringUtils2;

import com.eldanex.gamesdk.entity.PluginUpdateAction;
import com.eldanex.gamesdk.entity.WLPluginInstallResult;
import com.eldanex.gamesdk.entity.WLPluginUpdateResult;
import com.eldanex.gamesdk.utils.WLCGSdkSingleTest;
import com.eldanex.gamesdk.utils.WLProcessUtils;
import com.eldanex.http.HttpRequestFactory;
import com.eldanex.http.HttpRequestProtocol;
import com.eldanex.storage.WLStorageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PluginReporter {
    public static final String TAG = LogTag.buildLogTag("ReportUtils");


    /**
     * 上报插件安装结果
     *
     * @param installResult
     */
    public static final void reportInstallResult(final Application hostApplication, final int pluginId, final WLPluginInstallResult installResult, boolean sendEvent, boolean send2Server) {
        // Any exception in either reporting path is printed and swallowed, so callers never see a
        // failure.
        try {

            if (WLUtils.checkNotNull(hostApplication, "hostApplication")) {
                return;
            }
            if (WLUtils.checkNotNull(installResult, "WLPluginInstallResult")) {
                return;
            }
            // 直接使用API接口中的 installResult
            String installResultJson = WLUtils.toJson(installResult);

            WLUtils.isFeatureDisabled();
            WLUtils.isFeatureDisabled();

            if (sendEvent) {
                // Event发送安装结果通知
                reportInstallUpdateEvent(hostApplication, 100, pluginId, installResultJson);
            }
            if (send2Server) {
                // 发送插件安装信息到服务器
                sendPluginAction2Server(hostApplication, pluginId, installResultJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created when the class loads and bound to the main looper; runOnMainThread posts to it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 上报插件更新结果
     *
     * @param updateResult
     */
    public static final void reportUpdateResult(final Application hostApplication, final int pluginId, final WLPluginUpdateResult updateResult) {
        try {
            if (WLUtils.checkNotNull(hostApplication, "hostApplication")) {
                return;
            }
            if (WLUtils.checkNotNull(updateResult, "WLPluginUpdateResult")) {
                return;
            }

            String updateResultJson = WLUtils.toJson(updateResult);

            // Event发送更新结果通知
            reportInstallUpdateEvent(hostApplication, 200, pluginId, updateResultJson);
            // 发送插件更新信息到服务器
            sendPluginAction2Server(hostApplication, pluginId, updateResultJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 向服务器发送插件安装或者更新后的结果信息
     *
     * @param installResult
     */
    public static final void sendPluginAction2Server(Application hostApplication, int pluginId, final String installResult) {
        Logger.log(TAG, "sendPluginAction2Server will report this message,code:" + pluginId);
        // Event code 110 is never posted to the server; only the log line above records it.
        if (pluginId == 110) {
            Log.d(TAG, "install plugin success,do not report");
            return;
        }
        ModuleMarkerF sendPluginProtocol = ServiceRegistry.get(ModuleMarkerF.class);
        if (sendPluginProtocol != null) {
            // The cast throws ClassCastException when a different implementation is registered
            // under ModuleMarkerF.
            HttpServiceImpl sendPluginActionProtocol = (HttpServiceImpl) sendPluginProtocol;

            // The tenant key is sent twice: as the "t" field and signed into the request's "sign"
            // header.
            String signToken = GameService.getInstance().getTenantKey();

            String userId = "";
            String deviceId = "";

            StorageProvider storageProtocol = ServiceRegistry.get(StorageProvider.class);
            if (storageProtocol != null) {

                // Both values stay "" when no StorageProvider is registered.
                userId = ((StorageAccessor) storageProtocol).getStorage(hostApplication).getString("userId", "");
                deviceId = ((StorageAccessor) storageProtocol).getStorage(hostApplication).getString("app_device_id", "");
            }
            List<Map<String, String>> metaDataList = new ArrayList<Map<String, String>>(1);
            Map<String, String> metaData = new HashMap<String, String>();
            // 当前时间戳
            metaData.put("ts", String.valueOf(System.currentTimeMillis()));

            // The device id is resolved in order: the in-memory cache, then the stored
            // "device_id", then getDeviceInfo, and it is saved back so later calls and later runs
            // reuse it.
            if (TextUtils.isEmpty(WLUtils.deviceInfoCache)) {
                StorageProvider deviceIdStorage = ServiceRegistry.get(StorageProvider.class);
                if (deviceIdStorage != null) {
                    WLUtils.deviceInfoCache = ((StorageAccessor) deviceIdStorage).getStorage(hostApplication).getString("device_id", "");
                }
                if (TextUtils.isEmpty(WLUtils.deviceInfoCache)) {
                    String deviceInfo;
                    try {
                        deviceInfo = WLUtils.getDeviceInfo();
                        // UUID.fromString rejects any string that is not in UUID form, which sends
                        // control to the catch block and a random UUID.
                        deviceInfo = UUID.fromString(deviceInfo).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceInfo = UUID.randomUUID().toString();
                    }
                    WLUtils.deviceInfoCache = deviceInfo;
                    if (deviceIdStorage != null) {
                        ((StorageAccessor) deviceIdStorage).getStorage(hostApplication).save("device_id", deviceInfo);
                    }
                }
            }
            metaData.put("d", WLUtils.deviceInfoCache);
            String pnKey = "o";

            metaData.put(pnKey, WLStorageFactory.getInstance().getStorageHostAppInfo(hostApplication).getProviderName());

            // 网络类型：-1 无连接，2 移动网络，1 WIFI，0 其他
            int networkCode = -1;
            // Any exception here, for example a SecurityException without the network-state
            // permission, leaves the code at -1.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) hostApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    int type = networkInfo.getType();
                    if (type == ConnectivityManager.TYPE_MOBILE) {
                        networkCode = 2;
                    } else if (type == ConnectivityManager.TYPE_WIFI) {
                        networkCode = 1;
                    } else {
                        networkCode = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                networkCode = -1;
            }
            metaData.put("nc", String.valueOf(networkCode));

            // 宿主应用版本号
            metaData.put("c", String.valueOf(ApkPackageUtils.getHostVersionCode(hostApplication)));
            // 宿主应用版本名称
            metaData.put("apkv", WLStorageFactory.getInstance().getStorageHostAppInfo(hostApplication).getVersionName());
            // 宿主包名
            metaData.put("apkn", hostApplication.getPackageName());

            // 品牌
            metaData.put("b", Build.BRAND);
            // 型号
            metaData.put("m", Build.MODEL);
            // Android版本
            metaData.put("av", Build.VERSION.RELEASE);
            // 硬件名称
            metaData.put("hw", Build.HARDWARE);
            // 指定为ANDROID
            metaData.put("os", "ANDROID");

            String versionName = GameService.getInstance().getContainerVerName2();
            String pluginVersion;
            // When the task queue throws IllegalStateException, the version becomes "null-"
            // followed by the exception message, so the report is still sent.
            try {
                pluginVersion = GameService.getInstance().taskQueue.getContainerVerName();
            } catch (IllegalStateException e) {
                pluginVersion = StringUtils2.startMessage("null-").append(e.getLocalizedMessage()).toString();
            }
            // The result reads like "version=A-GamePluginVersion=B-pn=process", joining the
            // container version, the plugin version and the current process name.
            metaData.put("v", StringUtils2.concat("version=", versionName, "-GamePluginVersion=", pluginVersion, "-pn=", WLProcessUtils.getCurrentProcessName(hostApplication)));

            // tenantKey
            metaData.put("t", signToken);
            // 本地UserId
            metaData.put("u", userId);

            // 本地生成的deviceId
            metaData.put("did", deviceId);

            //eventType
            metaData.put("e", "" + pluginId);

            //metaType
            String eventType = "INFO";
            // ERROR is checked before WARN, so a code present in both lists is reported as ERROR;
            // codes in neither list stay INFO.
            List<Integer> errorCodeList = Arrays.asList(ResultCodes.singleCode);
            if (errorCodeList.contains(Integer.valueOf(pluginId))) {
                eventType = "ERROR";
            } else {
                List<Integer> warningCodeList = Arrays.asList(ResultCodes.mainCodes);
                if (warningCodeList.contains(Integer.valueOf(pluginId))) {
                    eventType = "WARN";
                }
            }
            metaData.put("mt", eventType);

            //metaMessage
            metaData.put("ms", installResult);

            // The server receives a list, even though it holds only this one map.
            metaDataList.add(metaData);

            ModuleMarkerG reportUrlConfig = ServiceRegistry.get(ModuleMarkerG.class);
            if (reportUrlConfig != null) {
                HttpRequestProtocol httpProtocol450 = HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest();
                ReportUrlConfigImpl urlConfig = (ReportUrlConfigImpl) reportUrlConfig;
                if (WLCGSdkSingleTest.getInstance().isOpenImportantLog()) {
                    Logger.log(urlConfig.tag, "mCollectMessageUrl=" + urlConfig.collectMessageUrl);
                }

                // The body is the JSON list, the "sign" header is derived from the tenant key, and
                // the response goes to a SendActionCallback wrapping the send-action service.
                httpProtocol450.postJsonWithHeaders(urlConfig.collectMessageUrl, WLUtils.toJson(metaDataList), StringUtils2.createMap("sign", WLUtils.buildSignedToken(signToken)), new SendActionCallback(sendPluginActionProtocol));

            } else {
                Log.e(sendPluginActionProtocol.tag, "WLCGUrlProtocol is null");
            }
        } else {
            Log.e(TAG, "sendPluginInstallUpdateResult2Server SendPluginActionProtocol is null");
        }
    }

    /**
     * 上报插件升级动作到服务器
     *
     * @param pluginUpdateAction
     */
    public static final void reportPluginUpdateAction(Application hostApplication, PluginUpdateAction pluginUpdateAction, boolean sendEvent, boolean send2Server) {
        if (WLUtils.checkNotNull(hostApplication, "hostApplication")) {
            return;
        }
        if (WLUtils.checkNotNull(pluginUpdateAction, "pluginUpdateAction")) {
            return;
        }

        // 1.记录事件触发的时间
        pluginUpdateAction.setNowTime(System.currentTimeMillis());
        // 2.Plugin的UpdateAction结构化数据
        String pluginUpdateActionJson = WLUtils.toJson(pluginUpdateAction);
        /**
         * 判断上报方式
         * 第一种：以Event方式，外部监听入口
         * 第二种：发送到服务器
         */
        if (sendEvent) {
            // 以event方式上报，提供整个jsonString
            reportUpdateActionEvent(hostApplication, WLUtils.toJson(pluginUpdateAction));
        }
        if (send2Server) {
            ModuleMarkerJ sendPluginActionProtocol = ServiceRegistry.get(ModuleMarkerJ.class);
            if (sendPluginActionProtocol != null) {
                PluginUpdateReporter reportUpdateAction = (PluginUpdateReporter) sendPluginActionProtocol;

                ModuleMarkerG sendUrlConfigProtocol = ServiceRegistry.get(ModuleMarkerG.class);
                if (sendUrlConfigProtocol != null) {
                    ReportUrlConfigImpl sendUrlConfig = (ReportUrlConfigImpl) sendUrlConfigProtocol;
                    // The chosen URL is stored in the shared reporter's reportUrl field and stays
                    // there after this call.
                    if (WLCGSdkSingleTest.getInstance().isUrlProtocolTest()) {
                        // 测试模式下使用测试上报地址
                        reportUpdateAction.reportUrl = ApiPaths.host("http://report.example/collect/mb/sdk");
                        if (WLCGSdkSingleTest.getInstance().isOpenImportantLog()) {
                            Logger.log(sendUrlConfig.tag, "目前测试时url=http://report.example/collect/mb/sdk" + "\n正式发布时需要替换为：" + sendUrlConfig.sdkReportUrl);
                        }
                    } else {
                        if (WLCGSdkSingleTest.getInstance().isOpenImportantLog()) {
                            Logger.log(sendUrlConfig.tag, "reporturl=" + sendUrlConfig.sdkReportUrl);
                        }
                        reportUpdateAction.reportUrl = sendUrlConfig.sdkReportUrl;
                    }


                    String pluginUpdateActionData = WLUtils.toJson(pluginUpdateAction);
                    Logger.log(reportUpdateAction.tag, "PluginUpdateAction result:\n");
                    Logger.debug(reportUpdateAction.tag, pluginUpdateActionData);

                    // Here the signature comes from the action's own tenant id, not from the
                    // GameService tenant key used by sendPluginAction2Server.
                    HashMap<String, String> headers = StringUtils2.createMap("sign", WLUtils.buildSignedToken(pluginUpdateAction.getTenantId()));
                    HttpRequestProtocol httpProtocol450 = HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest();
                    httpProtocol450.postJsonWithHeaders(reportUpdateAction.reportUrl, pluginUpdateActionData, headers, new ReportUpdateCallback(reportUpdateAction));
                } else {
                    Log.e(reportUpdateAction.tag, "WLCGUrlProtocol is null");
                }
            } else {
                Log.e(TAG, "reportPluginUpdateAction ReportPluginUpdateActionProtocol is null");
            }
        } else {
            Logger.info(TAG, "reportPluginUpdateAction will not send2Server!");
        }
    }


    /**
     * @param installResultJson
     */
    public static void reportInstallUpdateEvent(Application hostApplication, int actionType, int pluginId, String installResultJson) {
        // 将插件安装或更新结果回传给上层
        ModuleMarkerB protocol = ServiceRegistry.get(ModuleMarkerB.class);
        if (protocol != null) {
            EventBroadcastImpl wlcgGameEventProtocol = (EventBroadcastImpl) protocol;
            // Action type, event code and JSON are passed through unchanged to the broadcast.
            wlcgGameEventProtocol.sendEventBroadcast(hostApplication, actionType, pluginId, installResultJson);
        } else {
            Log.e(TAG, "reportPluginInstallUpdateResultEvent WLCGGameEventProtocol is null");
        }
    }

    /**
     * @param actionString
     */
    public static void reportUpdateActionEvent(Application hostApplication, String actionString) {
        // 将插件升级动作回传给上层
        ModuleMarkerB protocol = ServiceRegistry.get(ModuleMarkerB.class);
        if (protocol != null) {
            EventBroadcastImpl wlcgGameEventProtocol = (EventBroadcastImpl) protocol;
            // Update actions always go out with action type 200 and code 300, whatever the action
            // contains.
            wlcgGameEventProtocol.sendEventBroadcast(hostApplication, 200, 300, actionString);
        } else {
            Log.e(TAG, "reportPluginUpdateActionEvent WLCGGameEventProtocol is null");
        }
    }

    /**
     * On the main thread the runnable runs before this method returns; from any other thread it is
     * queued and runs later.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (WLUtils.isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
