/*
 * Fetches and decrypts the list of available plugin versions for the host app and hands it to a
 * ServiceMarker callback. init must run first: it gathers the update action, tenant key and app
 * identity from registered services, builds the request URL and starts requestVersionList. Failed
 * requests are retried through the shared retryCounter, at once when the network is up or after a
 * delay otherwise. Once retries run out, the failure is recorded in updateAction and reported, and
 * the callback receives null.
 */
package app.module.impl;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.eldanex.gamesdk.entity.PluginDownloadResult;
import com.eldanex.gamesdk.entity.PluginUpdateAction;
import com.eldanex.gamesdk.entity.PluginVersionBean;
import com.eldanex.gamesdk.entity._enum.PluginActionStateEnum;
import com.eldanex.gamesdk.utils.WLCGSdkSingleTest;
import com.eldanex.http.HttpRequestFactory;
import com.eldanex.http.ResponseSuccessFulCallback;
import com.eldanex.storage.GsonUtils;

import app.util.StringUtils2;
import app.module.PluginInitializer;
import app.module.ModuleMarkerG;
import app.module.ModuleMarkerH;
import app.module.ServiceRegistry;
import app.module.StorageProvider;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.network.ApiPaths;
import app.plugin.util.Md5Utils;
import app.plugin.util.PluginReporter;
import app.plugin.util.WLUtils;
import app.update.RetryCounter;
import plugin.listener.ServiceMarker;
import obrevo.game.GameService;

import java.util.List;

import okhttp3.Call;

public class PluginVersionListRequest implements PluginInitializer {
    public Application context;
    public AgilePlugin plugin;
    public PluginUpdateAction updateAction;
    public String TAG = LogTag.buildLogTag("PluginVersionListRequest");
    public String tenantKey;
    public String appPackageName;
    public String appEnvironment;
    public String appDeviceId;
    public ServiceMarker callback;
    /**
     * Shared by every attempt made by requestVersionList, including delayed retries, so the count
     * accumulates across the attempts of one init.
     */
    public RetryCounter retryCounter = new RetryCounter(2);
    /**
     * Stays null until init finds a ModuleMarkerG registered; requestVersionList reads it, so it
     * must not be called before then.
     */
    public String requestUrl = null;

    @Override
    public void init(Application context, AgilePlugin plugin, int versionCode, ServiceMarker callback) {
        Logger.i(TAG, "start request");
        this.context = context;
        this.plugin = plugin;
        this.callback = callback;
        ModuleMarkerH updateProtocol = ServiceRegistry.get(ModuleMarkerH.class);
        if (updateProtocol != null) {
            // The registered provider supplies a prefilled action; without one an empty
            // PluginUpdateAction is used, so setOldVersion and the failure report still have an
            // object.
            updateAction = ((UpdateActionProvider) updateProtocol).buildUpdateAction(this.context);
        } else {
            Log.e(TAG, "从GetPluginUpdateActionProtocol获取PluginUpdateAction失败，尝试new一个！");
            updateAction = new PluginUpdateAction();
        }
        // 相对变化的数据
        updateAction.setOldVersion(String.valueOf(versionCode));
		// 相对固定的数据
        StorageProvider wlcgStore = ServiceRegistry.get(StorageProvider.class);
        // When no StorageProvider is registered, the app fields stay null and enter the URL hash
        // below as the text "null"; tenantKey does too unless a test key replaces it.
        if (wlcgStore != null) {
            tenantKey = GameService.getInstance().getTenantKey();
            appPackageName = ((StorageAccessor) wlcgStore).getString4(this.context, "app_packagename");
            appEnvironment = ((StorageAccessor) wlcgStore).getString4(this.context, "app_environment");
            appDeviceId = ((StorageAccessor) wlcgStore).getString4(this.context, "app_device_id");
        } else {
            Log.e(TAG, "WLCGStoreProtocol is null");
        }
        // 如果是测试环境优先以测试为主
        String tenantKeyFromSingleTest = WLCGSdkSingleTest.getInstance().getTestTenantKey();
        // Only a non-empty test key overrides the key from GameService, so an empty test setting
        // keeps the GameService tenant.
        if (!TextUtils.isEmpty(tenantKeyFromSingleTest)) {
            Log.w(TAG, "使用WLCGSdkSingleTest配置的testTenantKey:" + tenantKeyFromSingleTest);
            tenantKey = tenantKeyFromSingleTest;
        }
        Logger.i(TAG, "tenantKey=" +
                tenantKey + " appPackageName=" +
                appPackageName + " appEnv=" +
                appEnvironment + " appDeviceId=" +
                appDeviceId);
        ModuleMarkerG urlProtocol = ServiceRegistry.get(ModuleMarkerG.class);
        if (urlProtocol != null) {
            String baseUrl = ApiPaths.host("https://sdk-config.example/sdkhot/");
            // The file name is the MD5 of tenantKey, environment, package name and versionCode
            // joined in that order; for versionCode 12 the input ends in "12", so a new version
            // code yields a different file.
            String requestModel = Md5Utils.computeConcatMd5(tenantKey + appEnvironment + appPackageName + versionCode, "");
            // The URL has the form base + tenantKey + "/" + hash + ".html", where base comes from
            // ApiPaths.host.
            requestUrl = String.format(baseUrl + tenantKey + "/%s.html", requestModel);
            Logger.i(TAG, "url=" + requestUrl);
            requestVersionList();
        } else {
            Log.e(TAG, "WLCGUrlProtocol is null");
            // Without a ModuleMarkerG no request is made, and the callback is told at once with
            // null.
            if (callback != null) {
                callback.onVersionListResult(null);
            }
        }
    }

    public final void requestVersionList() {
        Logger.i(TAG, "start requestPluginVersionListInfo," + retryCounter.retryCount);
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest()
                .get(requestUrl, new ResponseSuccessFulCallback() {
                    @Override
                    public void onCallbackSuccess(Call call, String response) {
                        List<PluginVersionBean> versionBeanList;
                        try {
                            // The body is decrypted with tenantKey as the key, so the same tenant
                            // value that named the URL must also open the reply.
                            String dataStr = StringUtils2.decrypt(response, tenantKey);
                            WLUtils.isFeatureDisabled();
                            versionBeanList = GsonUtils.parseArray(dataStr, PluginVersionBean.class);
                            callback.onVersionListResult(versionBeanList);
                        } catch (Exception e) {
                            Log.e(TAG, "parse String has exception:\n", e);
                            callback.onVersionListResult(null);
                        }
                    }

                    @Override
                    public void onFail(final int errorCode, final String body) {
                        // canRetry is checked before recordRetry, so the attempt that finds the
                        // counter exhausted is the one that reports the failure.
                        if (retryCounter.canRetry()) {
                            retryCounter.recordRetry();
                            // The runnable calls requestVersionList again, which makes a new
                            // request to the same requestUrl with a new anonymous callback.
                            final Runnable retryRun = new Runnable() {
                                @Override
                                public void run() {
                                    requestVersionList();
                                }
                            };
                            if (WLUtils.isNetworkConnected(context)) {
                                //有网络就立即重试
                                Log.i(TAG, "will retry request,current retry count = " + retryCounter.retryCount);
                                retryRun.run();
                            } else {
                                //没网络就延迟一段时间重试
                                Log.i(TAG, "network is not connected,will retry request after 5000ms,current retry count = " + retryCounter.retryCount);
                                // When offline, the retry is posted to PluginReporter's main
                                // handler after 5000 ms instead of running now, giving the network
                                // time to return.
                                PluginReporter.mainHandler.postDelayed(retryRun, 5000);
                            }
                        } else {
                            // Once retries are exhausted, the failure is written into updateAction
                            // as JSON of a PluginDownloadResult with a null update base and the
                            // retry count, then reported before the callback gets null.
                            PluginDownloadResult pluginDownloadResult = new PluginDownloadResult();
                            //首先，设置插件名称
                            pluginDownloadResult.setPluginName(plugin.getPluginName());
                            //其次，设置错误信息
                            pluginDownloadResult.setMessage("版本信息列表[" + requestUrl + "]获取失败，code=" + errorCode + ",message=" + body);
                            //然后，设置更新信息
                            pluginDownloadResult.setUpdateBase(null);
                            //然后，设置重试下载次数
                            pluginDownloadResult.setRetryDownloadCount(retryCounter.retryCount);

                            //设置更新操作的状态为失败
                            updateAction.setUploadState(PluginActionStateEnum.FAIL.value);
                            //将更新的返回的错误信息保存起来
                            updateAction.setMsg(WLUtils.toJson(pluginDownloadResult));
                            //直接将本次结果上报
                            PluginReporter.reportPluginUpdateAction(context, updateAction, false,true);

                            if (callback != null) {
                                callback.onVersionListResult(null);
                            }
                        }
                    }
                });
    }
}
