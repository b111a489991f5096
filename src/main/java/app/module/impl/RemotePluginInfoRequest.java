/*
 * Fetches remote plugin details, checks them against the host's plugin base version and container
 * version, caches them, and hands them to a ProtocolMarker listener. requestRemotePluginInfo needs
 * context, requestUrl, responseKey and listener already set on the instance. Most rejections and
 * network failures go through handleRequestFailure, which retries with the shared counter. Once
 * that counter is exhausted, it falls back to localPluginInfo when that still matches.
 */
package app.module.impl;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.eldanex.gamesdk.entity.PluginConfig;
import com.eldanex.gamesdk.entity.RemotePluginInfo;
import com.eldanex.gamesdk.entity._enum.PluginVersionStateEnum;
import com.eldanex.http.HttpRequestFactory;
import com.eldanex.http.ResponseSuccessFulCallback;
import com.eldanex.storage.GsonUtils;

import app.util.StringUtils2;
import app.module.ModuleMarkerK;
import app.module.ModuleMarkerL;
import app.module.ServiceRegistry;
import app.module.StorageProvider;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.PluginReporter;
import app.plugin.util.WLUtils;
import app.update.RetryCounter;
import plugin.listener.ProtocolMarker;

import java.util.List;

import okhttp3.Call;

public class RemotePluginInfoRequest implements ModuleMarkerK {
    public final static String TAG = LogTag.buildLogTag("RequestRemotePlugin");
    public RetryCounter retryCounter = new RetryCounter(3);
    public ProtocolMarker listener;
    public Application context;
    public String requestUrl;
    public String responseKey;
    /**
     * A previously cached copy of the remote info; it decides isNewVersion on success and serves
     * as the fallback when every retry fails.
     */
    public RemotePluginInfo localPluginInfo;

    public final void requestRemotePluginInfo() {
        Logger.e(TAG, "start request remotePlugin info," + retryCounter.retryCount);
        HttpRequestFactory.getInstance().getShortTimeoutHttpRequest()
                .get(requestUrl, new ResponseSuccessFulCallback() {
                    @Override
                    public void onCallbackSuccess(Call call, String response) {
                        try {
                            String fetchResponseData = StringUtils2.decrypt(response, responseKey);
                            List<RemotePluginInfo> remotePluginInfoList = GsonUtils.parseArray(fetchResponseData, RemotePluginInfo.class);
                            if (WLUtils.isNullOrEmpty(remotePluginInfoList)) {
                                // An empty list, a null first entry (-1014) and a status other
                                // than OPEN (-1015) are treated like network errors and may be
                                // retried.
                                handleRequestFailure(RemotePluginInfoRequest.this, -1014, "远端插件版本列表是空的");
                                return;
                            }
                            RemotePluginInfo remotePluginInfo = remotePluginInfoList.get(0);
                            if (remotePluginInfo == null) {
                                handleRequestFailure(RemotePluginInfoRequest.this, -1014, "远端插件版本是空的");
                                return;
                            } else if (remotePluginInfo.getStatus() != PluginVersionStateEnum.OPEN.value) {
                                //远端插件版本状态未开放
                                handleRequestFailure(RemotePluginInfoRequest.this, -1015, "远端插件版本未开放");
                                return;
                            }
                            // A base version mismatch goes straight to the listener with -1013,
                            // bypassing both the retry and the local fallback in
                            // handleRequestFailure.
                            if (!isLocalVersionMatch(remotePluginInfo)) {
                                //壳依赖的插件的基础版本跟请求到的远端插件详情的基础版本不一致
                                listener.onRequestFailed(-1013, "壳依赖的插件的基础版本跟请求到的远端插件详情的基础版本不一致", retryCounter.retryCount);
                                return;
                            }
                            StorageProvider wlcgStore = ServiceRegistry.get(StorageProvider.class);
                            if (wlcgStore != null) {
                                ((StorageAccessor) wlcgStore).save2(context, "remoteplugin_info", WLUtils.toJson(remotePluginInfo));
                            } else {
                                Log.w(TAG, String.format("when [%s] found [%s] is null", "save RemotePluginInfo", "WLCGStoreProtocol"));
                            }
                            // isNewVersion is true when there is no cached copy or when the
                            // fetched info is not equal to it by equals.
                            boolean isNewVersion = localPluginInfo == null || !remotePluginInfo.equals(localPluginInfo);
                            Log.d(TAG, "is the same RemotePluginInfo");
                            listener.loadRemotePlugin(remotePluginInfo, isNewVersion);
                        } catch (Exception e) {
                            String failedInfo = "reuqestRemotePluginInfo [" + response + "]success,but callback has error:" + WLUtils.getStackTrace(e);
                            handleRequestFailure(RemotePluginInfoRequest.this, -1102, failedInfo);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        handleRequestFailure(RemotePluginInfoRequest.this, errorCode, msg);
                    }
                });
    }

    /**
     * Takes the request explicitly and reads its counter, context and listener, so the callback
     * and every retry share one retry budget per instance.
     */
    public static void handleRequestFailure(final RemotePluginInfoRequest request, int errorCode, String msg) {
        Log.w(TAG, "reuqestRemotePluginInfo fail," + "code=" + errorCode + "," + "message=" + msg);
        if (request.retryCounter.canRetry()) {
            request.retryCounter.recordRetry();
            final Runnable retryRun = new TaskRunnable(request);
            // With a network, the retry runs at once on the current thread; without one, it is
            // posted to the main handler after 2000 ms.
            if (WLUtils.isNetworkConnected(request.context)) {
                Log.i(TAG, "will retry request,current retry download count = " + request.retryCounter.retryCount);
                retryRun.run();
            } else {
                Log.i(TAG, "network is not connected,will retry request after 2000ms,current retry download count = " + request.retryCounter.retryCount);
                PluginReporter.mainHandler.postDelayed(retryRun, 2000);
            }
        } else {
            // After the last retry, a cached copy is used only if it still matches the host's
            // versions, and it is passed with isNewVersion false since nothing new was fetched.
            if (request.localPluginInfo != null) {
                Log.w(TAG, "request remotePluginInfo failed,but localRemotePluginInfo is exits!!!");
                if (request.isLocalVersionMatch(request.localPluginInfo)) {
                    Log.w(TAG, "will use localRemotePluginInfo!!!");
                    request.listener.loadRemotePlugin(request.localPluginInfo, false);
                } else {
                    request.listener.onRequestFailed(-1013, "壳依赖的插件的基础版本跟本地缓存的远端插件详情的基础版本不一致", request.retryCounter.retryCount);
                }
            } else {
                Log.w(TAG, "request remotePluginInfo failed & localRemotePluginInfo is null,will retrun onFail!!!");
                // With no cache, the last error code is reported with the request URL appended to
                // the message.
                request.listener.onRequestFailed(errorCode, msg + ",url=" + request.requestUrl, request.retryCounter.retryCount);
            }
        }
    }

    /**
     * Returns false when no ModuleMarkerL is registered. Otherwise the base version code, compared
     * as text (e.g. 3 against "3"), and the container version name must both be equal;
     * TextUtils.equals also counts two nulls as equal.
     */
    public final boolean isLocalVersionMatch(RemotePluginInfo remotePluginInfo) {
        ModuleMarkerL configSource = ServiceRegistry.get(ModuleMarkerL.class);
        if (configSource == null) {
            return false;
        }
        PluginConfig config = ((RemotePluginConfigProvider) configSource).getPluginConfig();
        return TextUtils.equals(String.valueOf(config.getGamePluginBaseVerCode()),
                remotePluginInfo.getGamePluginBaseVersionCode()) &&
                TextUtils.equals(config.getContainerVerName(),
                        remotePluginInfo.getContainerVersionName());
    }


}
