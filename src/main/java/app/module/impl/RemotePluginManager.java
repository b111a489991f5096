/*
 * Downloads a remote game plugin APK, verifies it and reports the outcome through a
 * PluginLoadCallback. startDownload fetches downloadUrl into downloadDir as remotePlugin.apk,
 * pushes progress to loadListener and, on finish, hands the file to checkRemotePluginFile with a
 * DownloadCallback. Download errors go to onDownloadError, which retries through
 * RemotePluginRetryTask while the RetryCounter allows it. Once retries are spent, it checks a
 * previously cached copy with a RemotePluginSaveCallback instead. application, downloadUrl,
 * downloadDir, loadListener and pluginInfo are all read along these paths and need to be set
 * before startDownload.
 */
package app.module.impl;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.obrevo.file_downloader.Progress;
import com.obrevo.file_downloader.download.FileDownload;
import com.eldanex.bridge.WLCGPluginInfo;
import com.eldanex.gamesdk.entity.PluginConfig;
import com.eldanex.gamesdk.entity.RemotePluginInfo;

import app.plugin2.PluginCachePaths;
import plugin.listener.DownloadLogListener;
import plugin.listener.PluginLoadCallback;
import plugin.listener.PluginTag;
import app.module.ModuleMarkerI;
import app.module.ModuleMarkerL;
import app.module.ServiceRegistry;
import app.plugin.util.ApkPackageUtils;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.PluginReporter;
import app.plugin.util.WLUtils;
import app.update.RetryCounter;

import dalvik.system.DexClassLoader;

import java.io.File;

public class RemotePluginManager implements ModuleMarkerI {

    public final static String TAG = LogTag.buildLogTag("DownloadRemotePlugin");

    public Application application;
    public RetryCounter retryCounter;
    public String downloadDir;
    public String downloadUrl;
    public PluginTag loadListener;
    public RemotePluginInfo pluginInfo;
    {
        // The counter is created with 3 and shared by every attempt of this instance, so retries
        // accumulate across repeated startDownload calls.
        retryCounter = new RetryCounter(3);
    }


    /**
     * Runs four checks in order and stops at the first failure: the file is accessible (else
     * -1016), its content matches the expected MD5 (else -1013), its plugin name is "obrevo_game"
     * (else -1013), and the base version code loaded from the APK equals the host config's game
     * plugin base version (else -1013). Each branch calls exactly one of onSuccess or onFailure.
     */
    public final void checkRemotePluginFile(File remotePluginFile, RemotePluginInfo remotePluginInfo, PluginLoadCallback listener) {
        Log.d(TAG, "start checkRemotePluginFile," +
                "\nfile=" +remotePluginFile.getAbsolutePath());

        String failMsg;
        if (WLUtils.isAccessableFile(remotePluginFile)){
            Log.d(TAG,"remotePluginFile is accessable:" +
                    WLUtils.isAccessableFile(remotePluginFile));
            if (WLUtils.isFileContentEqual(remotePluginFile, remotePluginInfo.getPackageMd5())){
                String pluginName = null;
                try {
                    // A failure here leaves pluginName null, which then fails the name check below
                    // instead of aborting the method.
                    pluginName = WLUtils.getPluginName2(application, remotePluginFile);
                }catch (Exception e){
                    Log.e(TAG, "getPluginFile pluginName fail：" + e.getMessage());
                }
                if (TextUtils.equals(pluginName, "obrevo_game")){
                    // The sentinels -1 here and -2 for the host differ, so if both lookups fail
                    // the versions still compare unequal and the check fails.
                    int pluginFileVersionCode = -1;
                    try {
                        // load the plugin info class from the downloaded apk to read its base version
                        String pluginInfoClassName = ApkPackageUtils.getFileApplicationName(application, remotePluginFile);
                        // When the APK declares no application class name, a default class name is
                        // used; any failure to load, instantiate or cast that class leaves the
                        // version at -1.
                        String className = TextUtils.isEmpty(pluginInfoClassName)
                                ? "com.eldanex.hotfix_sdk.HotFixApp" : pluginInfoClassName;
                        // The app's class loader is the parent, so WLCGPluginInfo resolves to the
                        // host's copy of the interface and the cast below can succeed.
                        DexClassLoader classLoader = new DexClassLoader(remotePluginFile.getAbsolutePath(),
                                application.getCacheDir().getAbsolutePath(), null, application.getClassLoader());
                        WLCGPluginInfo filePluginInfo = (WLCGPluginInfo) classLoader.loadClass(className).newInstance();
                        pluginFileVersionCode = filePluginInfo.getPluginBaseVersionCode();
                    }catch (Exception e){
                        Log.e(TAG, "getPluginFilePluginBaseVersion fail:" + e.getMessage());
                    }

                    int hostPluginBaseVerCode = -2;
                    ModuleMarkerL protocol = ServiceRegistry.get(ModuleMarkerL.class);
                    if (protocol != null){
                        // The registered ModuleMarkerL is cast to RemotePluginConfigProvider, so
                        // any other implementation throws ClassCastException here.
                        RemotePluginConfigProvider provider = (RemotePluginConfigProvider) protocol;
                        PluginConfig pluginConfig = provider.getPluginConfig();
                        hostPluginBaseVerCode = pluginConfig.getGamePluginBaseVerCode();
                    }else {
                        Log.e(TAG, "GetRemotePluginConfigProtocol is null!");
                    }
                    // Example: with the provider's base version 100808, a downloaded plugin
                    // reporting 100808 succeeds, while one reporting 100807 fails with -1013.
                    if (hostPluginBaseVerCode == pluginFileVersionCode){
                        Logger.info(TAG,"checkRemotePluginFile success!");
                        listener.onSuccess(remotePluginFile, remotePluginInfo);
                    }else {
                        Log.w(TAG,"checkRemotePluginFile:插件基准版本不匹配");
                        failMsg = "校验失败：壳依赖的插件基础版本号跟下载下来的插件不匹配，可能是上传的插件有错误！"
                                + "壳依赖版本=" + hostPluginBaseVerCode
                                + " 下载的文件版本=" + pluginFileVersionCode;
                        listener.onFailure(-1013, failMsg);
                    }
                }else {
                    Log.w(TAG,"checkRemotePluginFile:插件名不匹配");
                    failMsg = "校验失败：this download plugin file is not the " +
                            "plugin[obrevo_game]";
                    listener.onFailure(-1013, failMsg);
                }
            }else {
                Log.w(TAG,"checkRemotePluginFile:MD5不匹配");
                failMsg = "校验失败：this download plugin file md5 is match fail";
                listener.onFailure(-1013, failMsg);
            }
        }else {
            Log.w(TAG,"checkRemotePluginFile:file not accessable!");
            failMsg = remotePluginFile.getName() + " not exist";
            listener.onFailure(-1016, failMsg);
        }
    }

    /**
     * Each call starts a new request; the listener below routes errors into onDownloadError,
     * progress fractions into loadListener and the finished file into verification.
     */
    public final void startDownload(){
        Logger.info(TAG,"start download remotePlugin,"+retryCounter.retryCount);
        FileDownload.getInstance()
                .request(downloadUrl, downloadDir)
                .fileName("remotePlugin.apk")
                .register(new DownloadLogListener(downloadUrl) {

                    @Override
                    public void onError(com.obrevo.file_downloader.Progress progress) {
                        super.onError(progress);
                        String errorMessage = WLUtils.getStackTrace(progress.exception);
                        // Every download error is passed on with code 108 and the exception's
                        // stack trace as the message.
                        onDownloadError(RemotePluginManager.this, 108, errorMessage);
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        Logger.debug(logTag, "download onProgress:" +
                                progress.toString());
                        float downloadProgress = progress.fraction;
                        // loadListener must be set before the download starts, or this call
                        // throws.
                        loadListener.downloadProgress(downloadProgress);
                    }

                    @Override
                    public void onFinish(Object o, com.obrevo.file_downloader.Progress progress) {
                        // The finished object is cast to File and then checked against pluginInfo,
                        // with a DownloadCallback receiving the outcome.
                        File file = (File) o;
                        super.onFinish(progress);
                        Logger.info(logTag, "download finish");
                        checkRemotePluginFile(file, pluginInfo, new DownloadCallback(RemotePluginManager.this));
                    }
                }).save().start();
    }

    /**
     * While retries remain, records one and runs a RemotePluginRetryTask at once if the network is
     * connected, or posts it on the main handler after 2000 ms otherwise. When retries are
     * exhausted, it falls back to verifying remotePlugin.apk in the REMOTE_PLUGIN_CACHE directory
     * under the cache dir, and RemotePluginSaveCallback receives the original code and message.
     */
    public static void onDownloadError(RemotePluginManager loader, int code,  String errorMessage) {
        RetryCounter retryCounter = loader.retryCounter;
        Log.w(TAG,"downloadError,"+ "code="+code+" "+"message="+errorMessage);
        if (retryCounter.canRetry()){
            // Recording happens before the task runs, so the retryCount the task passes to
            // tryAgain is the value after recording.
            retryCounter.recordRetry();
            RemotePluginRetryTask retryTask = new RemotePluginRetryTask(loader);
            boolean isNetAvaliable = WLUtils.isNetworkConnected(loader.application);
            if (isNetAvaliable){
                Log.i(TAG,"will retry download,"+"current retry download count = "+retryCounter.retryCount);
                // run() executes on the current thread, so the new download starts from inside the
                // error callback.
                retryTask.run();
            }else {
                Log.i(TAG,"network is not connected,will retry download after 2000ms,"+"current retry download count = "+retryCounter.retryCount);
                PluginReporter.mainHandler.postDelayed(retryTask, 2000L);
            }
        }else {
            Log.w(TAG, "download remotePlugin failed!!!");
            File rootLoc = new File(loader.application.getCacheDir(), PluginCachePaths.REMOTE_PLUGIN_CACHE);
            File remotePluginFile = new File(rootLoc,"remotePlugin.apk");
            Logger.info(TAG,"wille check local saved remotePlugin file");
            loader.checkRemotePluginFile(
                    remotePluginFile, loader.pluginInfo,
                    new RemotePluginSaveCallback(loader, code, errorMessage)
            );
        }
    }

}
