/*
 * Decides whether the plugin's remote build must be downloaded and drives that download, reporting
 * to a callback that must be a PluginInfo.RemotePluginCallback. loadRemotePlugin first writes the
 * remote md5 and version into the AgilePlugin through reflection. It then weighs an existing local
 * apk and the extracted version against the remote version. When a download is needed, it checks
 * free space and configures the registered RemotePluginManager with a listener, a cache folder and
 * a download address. Lookup and download failures end in onFailure with a result from
 * WLUtils.createInstallResult; the success paths end in onSuccess.
 */
package app.fenlalia;

import android.app.Application;
import android.text.format.Formatter;
import android.util.Log;

import app.dynamic.PluginUtils;
import app.module.ModuleMarkerI;
import app.module.ServiceRegistry;
import app.network.ApiPaths;
import app.module.ModuleMarkerG;
import app.module.impl.RemotePluginManager;
import app.module.impl.ReportUrlConfigImpl;
import plugin.listener.ConfigMarker;
import plugin.listener.ProtocolMarker;
import plugin.listener.PluginTag;
import app.log.Logger;
import app.plugin.util.WLUtils;
import app.plugin2.PluginCachePaths;

import com.obrevo.file_downloader.download.FileDownload;
import com.eldanex.gamesdk.entity.RemotePluginInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 此类用于加载远程插件:
 * 1. 从本地获取默认安装插件apk,当默认的插件apk版本低于线上插件版本时,则下载线上的插件apk到本地进行加载
 * 2. 此类用于将拉取的远端插件信息实例，更新到当前待加载插件对象中，并提供加载远端插件的回调接口
 */
public class RemotePluginLoader implements ProtocolMarker {

    /**
     * PluginInfo whose agilePlugin, channel and application are read throughout.
     */
    public final PluginInfo host;

    /**
     * Typed as ConfigMarker but cast to PluginInfo.RemotePluginCallback at each use, so any other
     * implementation throws ClassCastException on the first outcome.
     */
    public final ConfigMarker callback;

    public RemotePluginLoader(PluginInfo host, ConfigMarker callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onRequestFailed(int errorCode, String msg, int retryCount) {
        // A failure to fetch remote plugin info is passed on with the same error code; retryCount
        // appears only in the message.
        Log.e(PluginInfo.TAG_LOAD, "load remotePlugin fail,code=" + errorCode + ",message=" + msg + ",retryCount=" + retryCount);
        ((PluginInfo.RemotePluginCallback) callback).onFailure(WLUtils.createInstallResult(host.agilePlugin, host.channel, errorCode, "reuqestRemotePluginInfo fail,code=" + errorCode + ",message=" + msg + ",已重试[" + retryCount + "]次"));
    }

    /**
     * 加载远程插件
     *
     * @param remotePluginInfo
     * @param hasNewVersion    是否需要下载新的远程插件
     */
    public void loadRemotePlugin(RemotePluginInfo remotePluginInfo, boolean hasNewVersion) {
        //set Myplugin pluginfo
        try {
            // Overwrites the private mPluginInfo and mBaseVersion fields and invokes
            // initPluginVersion so the AgilePlugin carries the remote md5 and version; a missing
            // member or access error is only logged, and the method goes on with whatever state
            // remains.
            Field pInfo = host.agilePlugin.getClass().getDeclaredField("mPluginInfo");
            pInfo.setAccessible(true);
            com.calbetra.agileplugin.PluginInfo myInfo = (com.calbetra.agileplugin.PluginInfo) pInfo.get(host.agilePlugin);
            myInfo.md5 = remotePluginInfo.getPackageMd5();
            myInfo.version = remotePluginInfo.getPluginVersion();
            pInfo.set(host.agilePlugin, myInfo);
            Logger.e(PluginInfo.TAG_REFLECT, "reflect plugin mPluginInfo success");
            Field mBaseVersionField = host.agilePlugin.getClass().getDeclaredField("mBaseVersion");
            mBaseVersionField.setAccessible(true);
            mBaseVersionField.set(host.agilePlugin, remotePluginInfo.getPluginVersion());
            Logger.e(PluginInfo.TAG_REFLECT, "reflect plugin mBaseVersion success");
            Method method = host.agilePlugin.getClass().getDeclaredMethod("initPluginVersion");
            method.setAccessible(true);
            method.invoke(host.agilePlugin);
            Logger.e(PluginInfo.TAG_REFLECT, "reflect plugin method initPluginVersion success");
        } catch (Exception e) {
            Log.e(PluginInfo.TAG_REFLECT, "reflect fail:" + e.getMessage());
        }
        // Logged after the reflection so the JSON shows the values actually in effect.
        com.calbetra.agileplugin.PluginInfo pluginInfo = host.agilePlugin.getPluginInfo();
        Logger.e(PluginInfo.TAG_REFLECT, pluginInfo.toJsonString());
        //判断本地插件文件是否已经存在
        File apkFile = new File(host.agilePlugin.getApkFilePath());
        Log.d(PluginInfo.TAG_DEBUG, "getApkFilePath:exits:" + apkFile.exists() + "\n" + apkFile.getAbsolutePath() + "\n" + apkFile.length());
        // No local apk means download; a local apk with hasNewVersion false is used as is; with
        // hasNewVersion true the versions decide. Example: loaded 5 against remote 3 keeps the
        // local apk, while loaded 3 against remote 3 downloads, because only a strictly greater
        // loaded version avoids it.
        boolean isLoad = apkFile.exists();
        // Both strings are parsed before any branch needs them, so a non-numeric version throws
        // NumberFormatException out of this method even when no comparison would be made.
        Long remotePluginVersion = Long.parseLong(remotePluginInfo.getPluginVersion());
        Long loadedPluginVersion = Long.parseLong(PluginUtils.getExtractedVersion(host.application, host.agilePlugin.getPluginName()));
        Log.d(PluginInfo.TAG_DEBUG, "remotePluginVersion=" + remotePluginVersion + " loadedPluginVersion=" + loadedPluginVersion);
        if (isLoad && hasNewVersion) {
            Log.d(PluginInfo.TAG_DEBUG, "本地已经加载了远端插件，远端插件版本更新了");
            if (loadedPluginVersion > remotePluginVersion) {
                Log.d(PluginInfo.TAG_DEBUG, "已经加载的插件版本大于远端插件版本，不执行加载");
                isLoad = true;
            } else {
                Log.d(PluginInfo.TAG_DEBUG, "已经加载的插件版本不大于远端插件版本，执行加载");
                isLoad = false;
            }
        }
        if (isLoad) {
            Logger.e(PluginInfo.TAG_LOAD, "already load plugin!!!");
            ((PluginInfo.RemotePluginCallback) callback).onSuccess();
        } else {
            Logger.e(PluginInfo.TAG_LOAD, "not load plugin,wille download remote plugin!!!");
            //加载远程动态插件
            ModuleMarkerI downloadProtocol = ServiceRegistry.get(ModuleMarkerI.class);
            // With no registered download module, the load fails with -1 and no download is tried.
            if (downloadProtocol == null) {
                Log.e(PluginInfo.TAG_LOAD, "DownloadRemotePluginProtocol is null!");
                ((PluginInfo.RemotePluginCallback) callback).onFailure(WLUtils.createInstallResult(host.agilePlugin, host.channel, -1, "DownloadRemotePluginProtocol is null!"));
                return;
            }
            Application application = host.application;
            // Download failures are forwarded with their own code; on success the downloaded path,
            // md5 and version go into mPluginInfo by the same reflection before onSuccess.
            PluginTag downloadListener = new PluginTag() {
                @Override
                public void onDownloadFailed(int errorCode, String msg, int retryCount) {
                    Log.e(PluginInfo.TAG_LOAD, "load remotePlugin fail:downloadError,code=" + errorCode + ",message=" + msg + ",retryCount=" + retryCount);
                    ((PluginInfo.RemotePluginCallback) callback).onFailure(WLUtils.createInstallResult(host.agilePlugin, host.channel, errorCode, "download remotePlugin fail,code=" + errorCode + ",message=" + msg + ",已重试[" + retryCount + "]次"));
                }

                @Override
                public void onDownloadSuccess(RemotePluginInfo newRemotePluginInfo) {
                    //set Myplugin pluginfo path
                    try {
                        Field pInfo = host.agilePlugin.getClass().getDeclaredField("mPluginInfo");
                        pInfo.setAccessible(true);
                        com.calbetra.agileplugin.PluginInfo myInfo = (com.calbetra.agileplugin.PluginInfo) pInfo.get(host.agilePlugin);
                        myInfo.path = newRemotePluginInfo.getLocalPath();
                        myInfo.md5 = newRemotePluginInfo.getPackageMd5();
                        myInfo.version = newRemotePluginInfo.getPluginVersion();
                        pInfo.set(host.agilePlugin, myInfo);
                        Logger.e(PluginInfo.TAG_REFLECT, "reflect plugin mPluginInfo success");
                    } catch (Exception e) {
                        Log.e(PluginInfo.TAG_REFLECT, "reflect fail:" + e.getMessage());
                    }
                    com.calbetra.agileplugin.PluginInfo pluginInfo = host.agilePlugin.getPluginInfo();
                    Logger.e(PluginInfo.TAG_REFLECT, pluginInfo.toJsonString());
                    ((PluginInfo.RemotePluginCallback) callback).onSuccess();
                }
            };
            //下载远程动态插件
            RemotePluginManager remotePluginManager = (RemotePluginManager) downloadProtocol;
            // The registered module is cast to RemotePluginManager; its listener, application and
            // plugin info are set first because every step below reads them back from the manager.
            Logger.e(RemotePluginManager.TAG, "start requestRemotePlugin");
            remotePluginManager.loadListener = downloadListener;
            remotePluginManager.application = application;
            remotePluginManager.pluginInfo = remotePluginInfo;
            if (downloadListener == null) {
                Log.e(RemotePluginManager.TAG, "DownloadRemotePluginListener is null!!!!!!!!!");
                return;
            }
            if (remotePluginInfo == null) {
                Log.e(RemotePluginManager.TAG, "RemotePluginInfo is null!!!!!!!!!");
                return;
            }
            // The folder lives under the app cache directory; if it can't be created, the listener
            // reports -1011, which reaches the callback's onFailure.
            File cacheDir = new File(remotePluginManager.application.getCacheDir(), PluginCachePaths.REMOTE_PLUGIN_CACHE);
            if (!WLUtils.createDir(cacheDir)) {
                Log.w(RemotePluginManager.TAG, "create remotePluginCacheDir fail!!" + cacheDir.getAbsolutePath());
                remotePluginManager.loadListener.onDownloadFailed(-1011, "创建下载插件的缓存文件夹失败：" + cacheDir.getAbsolutePath(), 0);
                return;
            }
            Logger.e(RemotePluginManager.TAG, "create remotePluginCacheDir success," + cacheDir.getAbsolutePath());
            // The download folder is set before the space check, so it changes even when no
            // download follows.
            FileDownload.getInstance().setFolder(cacheDir.getAbsolutePath());
            // 可用空间不少于100M时才下载
            long availableSize = WLUtils.getAvailableBytes2(cacheDir.getAbsolutePath());
            // 104857600 bytes is 100 MiB (100 × 1024 × 1024); exactly that much free space still
            // downloads, while one byte less ends with -1012.
            if (availableSize >= 104857600L) {
                ModuleMarkerG urlProtocol = ServiceRegistry.get(ModuleMarkerG.class);
                // The URL module is only checked for presence; the address comes from formatting
                // the package address into the host pattern, and downloadUrl and downloadDir
                // receive the same string.
                if (urlProtocol != null) {
                    ReportUrlConfigImpl urlConfig = (ReportUrlConfigImpl) urlProtocol;
                    remotePluginManager.downloadUrl = remotePluginManager.downloadDir = String.format(ApiPaths.host("https://paas-sdk-config.service.example/%s"),
                            remotePluginManager.pluginInfo.getPackageAddress());
                    remotePluginManager.startDownload();
                    return;
                }
                // Enough space but no URL module fails with -1.
                remotePluginManager.loadListener.onDownloadFailed(-1, "WLCGUrlProtocol is null", 0);
                return;
            }
            // Both the available size and the threshold are shown in readable form from
            // Formatter.formatFileSize.
            remotePluginManager.loadListener.onDownloadFailed(-1012, "本地存储可用空间不足:" + Formatter.formatFileSize(remotePluginManager.application, availableSize)
                    + ",小于" + Formatter.formatFileSize(remotePluginManager.application, 104857600L), 0);
        }
    }

}
