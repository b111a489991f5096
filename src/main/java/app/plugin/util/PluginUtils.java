/*
 * Decides whether the current Android process should install plugins or check plugin updates by
 * reading the stored host-app info (the SDK init-process mode, the main process name and the
 * designated process name) and comparing the current process name against it. The two checks treat
 * the modes differently. For install, modes past the first two allow every process. For update,
 * every mode except the designated one falls back to the main process. A refused update also
 * reports the skip through PluginUpdateHelper so the listener learns the reason. A null
 * application makes both checks return false.
 */
package app.plugin.util;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.AgilePluginManager;
import com.eldanex.gamesdk.entity.WLUpdateBase;
import com.eldanex.gamesdk.listener.WLPluginUpdateListener;
import com.eldanex.gamesdk.utils.WLProcessUtils;
import com.eldanex.storage.WLStorageFactory;
import com.eldanex.storage.entity.HostAppInfo;
import com.eldanex.storage.entity.InitProcessEnum;

import app.update.PluginUpdateHelper;

public class PluginUtils {

    public static final String TAG = LogTag.buildLogTag("PluginUtils");

    /**
     * 检测当前进程是否该执行安装操作
     *
     * @param hostApplication 宿主application
     * @return true 当前进程可以安装插件 false 不可以安装插件
     */
    public static final boolean isInstallAllowed(Application hostApplication) {
        // A null application is logged and refused rather than thrown, so callers can treat it
        // like a process that must not install.
        if (hostApplication == null) {
            Log.w(TAG, "check install,hostApplication is null!!!");
            return false;
        }

        // Host info is read from storage on every call, so a changed init mode takes effect on the
        // next check without restarting this class.
        HostAppInfo storageHostAppInfo = WLStorageFactory.getInstance().getStorageHostAppInfo(hostApplication);
        InitProcessEnum sdkInitProcessEnum = storageHostAppInfo.getSdkInitProcessEnum();
        String currentProcessName = WLProcessUtils.getCurrentProcessName(hostApplication);
        Log.v(TAG, "check install,currentProcessName:" + currentProcessName + " sdkInitType=" + sdkInitProcessEnum.explain);
        // ordinal 0 compares with the main process, 1 with the designated process, any other allows every process
        switch (sdkInitProcessEnum.ordinal()) {
            case 0:
                // TextUtils.equals counts two nulls as equal, so an unknown current process name
                // matches an unset stored main-process name.
                return TextUtils.equals(currentProcessName, storageHostAppInfo.getAppMainProcessName());
            case 1:
                return TextUtils.equals(currentProcessName, storageHostAppInfo.getDesignateInitProcessName());
            default:
                return true;
        }
    }

    /**
     * 检测当前的进程是否该执行插件的检测更新的操作
     *
     * @param hostApplication  宿主application
     * @param wlPluginUpdate   检测更新入参实例
     * @param pluginUpdateCall 监听器，用于回调跳过本次更新
     * @return true 当前进程可以执行检测更新的操作 false 当前进程跳过检测更新
     */
    public static final boolean checkUpdateProcess(Application hostApplication,
                                                   WLUpdateBase wlPluginUpdate,
                                                   WLPluginUpdateListener pluginUpdateCall) {
        if (hostApplication == null) {
            Log.w(TAG, "check update,hostApplication is null!!!");
            return false;
        }

        // Unlike a null application, a missing update request is a caller error and throws instead
        // of returning false.
        if (wlPluginUpdate == null) {
            Log.e(TAG, String.format("when [%s] found [%s] is null", "checkUpdateEnv", "updateBase"));
            throw new IllegalArgumentException("wlPluginUpdate can not be null!");
        }

        HostAppInfo storageHostAppInfo = WLStorageFactory.getInstance().getStorageHostAppInfo(hostApplication);
        InitProcessEnum sdkInitProcessEnum = storageHostAppInfo.getSdkInitProcessEnum();
        String currentProcessName = WLProcessUtils.getCurrentProcessName(hostApplication);
        Log.v(TAG, "check update,currentProcessName:" + currentProcessName + " sdkInitType=" + sdkInitProcessEnum.explain);
        // ordinal 1 compares with the designated process, every other value with the main process
        switch (sdkInitProcessEnum.ordinal()) {
            case 1:
                if (TextUtils.equals(currentProcessName, storageHostAppInfo.getDesignateInitProcessName())) {
                    return true;
                }
                // The plugin is looked up by the request's plugin name so the skip notification
                // carries both the request and the installed plugin together with the reason text.
                PluginUpdateHelper.notifyUpdateSkipped(wlPluginUpdate, AgilePluginManager.instance().getPlugin(wlPluginUpdate.getPluginName()), "The current process is not the designate process, skip this update", pluginUpdateCall);
                return false;
            default:
                if (TextUtils.equals(currentProcessName, storageHostAppInfo.getAppMainProcessName())) {
                    return true;
                }
                // Reached for ordinal 0 and every other mode, including the modes that allow any
                // process to install.
                PluginUpdateHelper.notifyUpdateSkipped(wlPluginUpdate, AgilePluginManager.instance().getPlugin(wlPluginUpdate.getPluginName()), "The current process is not the main process, skip this update", pluginUpdateCall);
                return false;
        }
    }

}
