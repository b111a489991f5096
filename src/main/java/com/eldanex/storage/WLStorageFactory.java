/*
 * Hands out named key-value stores backed by either MMKV or SharedPreference-style storage,
 * keeping one cached instance per store name for each engine. It also reads the host app's package
 * details and process-init settings into a cached HostAppInfo. A single shared factory is reached
 * through getInstance; class initialization picks the engine from the SDK channel, and
 * setStorageEnum can change it later. getStorageProtocol reads the engine on every call, so a
 * change affects only stores requested afterwards.
 */
package com.eldanex.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.eldanex.bridge.entity.SDKChannelEnum;
import com.eldanex.storage.entity.HostAppInfo;
import com.eldanex.storage.entity.InitProcessEnum;
import com.eldanex.storage.entity.StorageEnum;

import app.storage.MMKVStorage;
import app.storage.SpStorage;

import java.util.HashMap;

public class WLStorageFactory {

    public static final String TAG = StorageUtils.buildLogTAG("WLStorageFactory");
    /**
     * Engine used by getStorageProtocol: MMKV selects the MMKV map, and any other value selects
     * the SpStorage map. The static block overwrites this on the shared instance.
     */
    public StorageEnum mStorageEnum = StorageEnum.SharedPreference;
    public HostAppInfo mHostAppInfo;
    /**
     * One cached store per name for each engine. Entries are never removed, so the same name
     * returns the same object for the life of the factory.
     */
    public HashMap<String, MMKVStorage> mMMKVStorageMap = new HashMap<>();
    public HashMap<String, SpStorage> mSpStorageMap = new HashMap<>();
    /**
     * 是否获取宿主信息成功了
     */
    public boolean loadAppInfoSuccess = false;
    // 是否开启调试模式
    public boolean debugMode = false;



    /**
     * The instance is built when InstanceHolder is first touched, which happens during this
     * class's own static block below, after TAG is already set.
     */
    public static final class InstanceHolder {
        public static final WLStorageFactory instance = new WLStorageFactory();
    }
    public static final WLStorageFactory getInstance() {
        return InstanceHolder.instance;
    }

    static {
        Log.d(TAG, "version：1.1.0 BuildConfig.sdkChannel:ARM");
        // Maps the channel to a storage engine. An unmatched channel keeps the field default of
        // SharedPreference and only logs an error.
        switch (SDKChannelEnum.create("ARM")){
            case ARM:
                getInstance().setStorageEnum(StorageEnum.MMKV);
                break;
            case Kwai:
                getInstance().setStorageEnum(StorageEnum.SharedPreference);
                break;
            default:
                Log.e(TAG, "BuildConfig.sdkChannel没找到匹配的，可能是编译脚本出错了");
                break;
        }
    }

    /**
     * Fields are per instance, so an object built directly starts with SharedPreference and does
     * not get the engine chosen in the static block.
     */
    public WLStorageFactory() {

    }

    /**
     * Lazily creates and caches the store for storeName. A later call with the same name returns
     * the cached object instead of building another.
     */
    private StorageProtol getMMKVStorageImpl(String storeName){
        MMKVStorage result = mMMKVStorageMap.get(storeName);
        if (result == null) {
            result = new MMKVStorage(storeName);
            mMMKVStorageMap.put(storeName, result);
        }
        return result;
    }

    /**
     * Same lookup-or-create as getMMKVStorageImpl, but against the separate SpStorage map.
     */
    private StorageProtol getSpStorageImpl(String storeName){
        SpStorage result = mSpStorageMap.get(storeName);
        if (result == null) {
            result = new SpStorage(storeName);
            mSpStorageMap.put(storeName, result);
        }
        return result;
    }

    /**
     * 获取宿主应用信息以及用户在meta-data中配置的sdk初始化进程要求
     * @param appContext
     * @return
     */
    public HostAppInfo getStorageHostAppInfo(Context appContext) {
        // Rebuilds only when nothing is cached or the last attempt threw. After one full success,
        // every later call returns the same object and ignores the Context.
        if (mHostAppInfo == null || !loadAppInfoSuccess) {
            // A fresh object replaces any partial one left by a failed attempt, so values from
            // that attempt are not carried into this one.
            mHostAppInfo = new HostAppInfo();
            try {
                PackageInfo packageInfo = appContext.getPackageManager().
                        getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                mHostAppInfo.setPackageName(packageInfo.packageName);
                mHostAppInfo.setVersionCode(packageInfo.versionCode);
                mHostAppInfo.setVersionName(packageInfo.versionName);
                mHostAppInfo.setApplicationClassName(packageInfo.applicationInfo.className);
                mHostAppInfo.setProviderName(StorageUtils.getOperator(appContext));
                ApplicationInfo applicationInfo = null;
                try {
                    // A missing package here is only logged, and a null result falls through to
                    // the default branch below.
                    applicationInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getStorageHostAppInfo: " + e);
                }
                if (applicationInfo!=null && applicationInfo.metaData != null) {
                    // An absent key yields 0, the value of Only_Init_Main_Process. An unknown
                    // number such as 5 is also mapped to Only_Init_Main_Process by create.
                    int initProcessIntType = applicationInfo.metaData.getInt("WLSDK_INIT_PROCESS_TYPE",InitProcessEnum.Only_Init_Main_Process.value);
                    InitProcessEnum initProcessType = InitProcessEnum.create(initProcessIntType);
                    Log.d(TAG, "initProcessType: " + initProcessType);
                    mHostAppInfo.setSdkInitProcessEnum(initProcessType);
                    mHostAppInfo.setAppMainProcessName(applicationInfo.processName);
                    if (initProcessType == InitProcessEnum.Only_Init_Designate_Process){
                        // Falls back to the main process name. For example, type 1 with no
                        // WLSDK_INIT_PROCESS_NAME makes designateName equal processName, which
                        // logs the warning and stores the main process as the designated one.
                        String designateName = applicationInfo.metaData.getString("WLSDK_INIT_PROCESS_NAME",applicationInfo.processName);
                        if (TextUtils.equals(designateName, applicationInfo.processName)){
                            Log.w(TAG, "-----当前sdk加载使用了指定进程模式，但是没有配置指定的进程名或者指定了主进程名，默认使用主进程，只在主进程加载--------");
                        }
                        mHostAppInfo.setDesignateInitProcessName(designateName);
                    }
                }else {
                    // Without meta-data, the package name is used as the main process name.
                    Log.d(TAG, "use default value");
                    mHostAppInfo.setSdkInitProcessEnum(InitProcessEnum.Only_Init_Main_Process);
                    mHostAppInfo.setAppMainProcessName(appContext.getPackageName());
                }
                // Set only when every step above finished. If an exception skips it, the partly
                // filled object is still returned and the next call tries again.
                loadAppInfoSuccess = true;//成功之后为true
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getHostAppInfo has exception:" + e);
            }
            Log.d(TAG, "getStorageHostAppInfo: " + mHostAppInfo.toString());
        }
        return mHostAppInfo;
    }

    public StorageProtol getStorageProtocol(Context ctx, String storeName){
        StorageProtol result = null;
        // The engine is read at call time, so the same store name fetched before and after
        // setStorageEnum can come from different maps.
        switch (mStorageEnum){
            case MMKV:
                result = getMMKVStorageImpl(storeName);
                break;
            default:
                result = getSpStorageImpl(storeName);
        }
        // init runs on every fetch, cached instances included, with whatever Context the current
        // caller passes.
        result.init(ctx);
        return result;
    }



    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 是否开启调试模式
     * @param debugMode
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * 设置存储引擎
     * @param storeEnum
     */
    public void setStorageEnum(StorageEnum storeEnum){
        // A null engine is rejected and the previous choice is kept. Stores already cached under
        // the old engine stay in their map.
        if (storeEnum == null){
            Log.e(TAG, "setStorageEnum storeEnum can not be null!");
            return;
        }
        Log.d(TAG, "setStorageEnum: " + storeEnum.toString());
        mStorageEnum = storeEnum;
    }
}
