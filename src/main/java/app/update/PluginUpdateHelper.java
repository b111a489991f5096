/*
 * Shared helpers for plugin updaters: one turns a patch-update description into a whole-package
 * one, three build a WLPluginUpdateResult for a failed, succeeded or skipped update and pass it to
 * an optional listener, and validateUpdate checks a downloaded plugin file before installation.
 * validateUpdate runs its checks in a fixed order: file readable, plugin name, optional version
 * increase, manifest version, then free space. It stops at the first failing check and reports it
 * through notifyUpdateFailed, so a caller only needs to act on the returned boolean.
 */
package app.update;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.netease.android.cloudgame.plugin.R;
import com.eldanex.gamesdk.entity.WLPatchPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginUpdateResult;
import com.eldanex.gamesdk.entity.WLUpdateBase;
import com.eldanex.gamesdk.listener.WLPluginUpdateListener;

import app.util.StringUtils2;

import app.plugin.util.ApkPackageUtils;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.WLUtils;

import java.io.File;

/**
 * 插件升级辅助类
 */
public class PluginUpdateHelper {
    public static final String logTag = LogTag.buildLogTag("PUM");

    /**
     * 将补丁升级实体转换成整包升级实体
     *
     * @param updateInfo 补丁升级实体
     * @return 整包升级实体
     */
    public static WLPluginUpdate toPluginUpdate(WLPatchPluginUpdate updateInfo) {
        // Only the seven fields copied below carry over, and the plugin path is left unset on the
        // new object. A caller must set it before validateUpdate, which builds a File from
        // getPluginPath().
        WLPluginUpdate pluginUpdate = new WLPluginUpdate();
        pluginUpdate.setPluginName(updateInfo.getPluginName());
        pluginUpdate.setUpdateType(updateInfo.getUpdateType());
        pluginUpdate.setVersionCode(updateInfo.getVersionCode());
        pluginUpdate.setTenantKey(updateInfo.getTenantKey());
        pluginUpdate.setUpdateNote(updateInfo.getUpdateNote());
        pluginUpdate.setForceUpdate(updateInfo.isForceUpdate());
        pluginUpdate.setVersionName(updateInfo.getVersionName());
        return pluginUpdate;
    }

    /**
     * 升级失败，回调listener
     *
     * @param updateInfo 升级信息
     * @param plugin     插件信息
     * @param errCode    错误码
     * @param msg        失败提示信息
     * @param listener   升级结果监听器
     */
    public static void notifyUpdateFailed(WLUpdateBase updateInfo, AgilePlugin plugin, int errCode, String msg, WLPluginUpdateListener listener) {
        // Every failure result uses status 220, and the caller's errCode goes into errorCode.
        // plugin may be null, in which case the from-version fields stay unset, but updateInfo
        // must not be null. With a null listener the outcome is only logged.
        Log.e(logTag, "update GamePlugin---->fail:" + msg);
        WLPluginUpdateResult result = new WLPluginUpdateResult(updateInfo.getPluginName(), 220);
        if (plugin != null) {
            result.fromVersionName = plugin.getVersionName();
            result.fromVersionCode = plugin.getVersionCode();
        }
        result.toVersionName = updateInfo.getVersionName();
        result.toVersionCode = String.valueOf(updateInfo.getVersionCode());
        result.errorCode = errCode;
        result.extraMsg = msg;
        if (listener != null) {
            listener.onUpdateResult(result);
        }
    }

    /**
     * 升级成功，回调listener
     *
     * @param updateInfo 升级信息
     * @param fromPlugin 升级前的插件信息
     * @param toPlugin   升级后的插件信息
     * @param listener   升级结果监听器
     */
    public static void notifyUpdateSucceeded(WLUpdateBase updateInfo, AgilePlugin fromPlugin, AgilePlugin toPlugin, WLPluginUpdateListener listener) {
        Log.i(logTag, "update GamePlugin---->success：");
        // fromPlugin and toPlugin must both be non-null here. Unlike the failure and skip paths,
        // the plugin name and both versions come from the AgilePlugin objects, and updateInfo
        // supplies only the update note. The status is fixed at 210.
        WLPluginUpdateResult result = new WLPluginUpdateResult(fromPlugin.getPluginName(), 210);
        result.fromVersionCode = fromPlugin.getVersionCode();
        result.fromVersionName = fromPlugin.getVersionName();
        result.toVersionCode = toPlugin.getVersionCode();
        result.toVersionName = toPlugin.getVersionName();
        result.updateNote = updateInfo.getUpdateNote();
        result.extraMsg = "update success!";
        if (listener != null) {
            listener.onUpdateResult(result);
        }
    }

    /**
     * 跳过升级，回调listener
     *
     * @param updateInfo 升级信息
     * @param plugin     待升级插件信息
     * @param msg        跳过提示信息
     * @param listener   升级结果监听器
     */
    public static void notifyUpdateSkipped(WLUpdateBase updateInfo, AgilePlugin plugin, String msg, WLPluginUpdateListener listener) {
        Log.i(logTag, "update GamePlugin---->skip this update:" + msg);
        // Built like a failure result but with status 225 and no errorCode set; msg carries the
        // reason the update was skipped.
        WLPluginUpdateResult result = new WLPluginUpdateResult(updateInfo.getPluginName(), 225);
        if (plugin != null) {
            result.fromVersionName = plugin.getVersionName();
            result.fromVersionCode = plugin.getVersionCode();
        }
        result.toVersionName = updateInfo.getVersionName();
        result.toVersionCode = String.valueOf(updateInfo.getVersionCode());
        result.extraMsg = msg;
        if (listener != null) {
            listener.onUpdateResult(result);
        }
    }

    /**
     * 校验升级信息，在执行升级前，辅助校验
     *
     * @param app         application
     * @param updateInfo  升级信息
     * @param plugin      待升级插件信息
     * @param listener    升级结果监听器
     * @param checkVersion 是否检查版本号
     */
    public static final boolean validateUpdate(Application app, WLPluginUpdate updateInfo, AgilePlugin plugin,
                                               boolean checkVersion, WLPluginUpdateListener listener) {
        // This long is compared twice below: with the installed plugin's version, only when
        // checkVersion is true, and always with the version read from the file itself.
        long versionCode = updateInfo.getVersionCode();
        String pluginName = updateInfo.getPluginName();
        File pluginFile = new File(updateInfo.getPluginPath());
        WLUtils.grantOpenPermission(pluginFile);
        // 文件不可读
        if (!WLUtils.isAccessableFile(pluginFile)) {
            notifyUpdateFailed(updateInfo, plugin, -3002,
                    app.getString(R.string.wlplugin_pluginfile_not_accessable), listener);
            return false;
        } else {
            try {
                // The name read from the file must equal the requested name exactly. Any exception
                // while reading it is reported as -3005 and returns false instead of propagating.
                String updatePluginName = WLUtils.getPluginName2(app, pluginFile);
                Logger.i(logTag, "update GamePlugin---->get updatePluginFile pluginName success：" + updatePluginName);
                if (!TextUtils.equals(pluginName, updatePluginName)) {
                    ///////////////////////////////////////////////////////////////////////////////////////////////
                    //  下载的插件文件错误
                    ///////////////////////////////////////////////////////////////////////////////////////////////
                    notifyUpdateFailed(updateInfo, plugin, -3004,
                            app.getString(R.string.wlplugin_plugin_name_not_match), listener);
                    return false;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                StringUtils2.logException(exception, new StringBuilder("getPluginFile pluginName fail："), logTag);
                notifyUpdateFailed(updateInfo, plugin, -3005,
                        app.getString(R.string.wlplugin_is_not_wlcg_plugin), listener);
                return false;
            }
            // 按需检查版本号
            Logger.i(logTag, "will check version=" + checkVersion);
            // Example: an update with versionCode 5 against an installed "5" fails with 101,
            // because 5 <= 5, while 6 passes. plugin must be non-null when checkVersion is true.
            // If the installed version string is not a number, the NumberFormatException is only
            // logged and validation goes on as if this check had passed.
            if (checkVersion) {
                // 检查待升级插件版本号是否大于目前插件版本号
                try {
                    long localVersionCode = Long.parseLong(plugin.getVersionCode());
                    if (versionCode <= localVersionCode) {
                        /////////////////////////////////////////////////////////////////////////////////////
                        // 提供的插件版本太低或者相同，插件拒绝更新
                        /////////////////////////////////////////////////////////////////////////////////////
                        notifyUpdateFailed(updateInfo, plugin, 101,
                                app.getString(R.string.wlplugin_plugin_version_not_match2), listener);
                        return false;
                    }
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                    StringUtils2.logException(exception, new StringBuilder("version code check fail:"), logTag);
                }
            }

            // Both values are turned into decimal strings before comparing, so they need not share
            // a type. A declared 6 against a file version of 6 passes, while 5 fails with -203.
            // This check runs even when checkVersion is false.
            if (!TextUtils.equals(String.valueOf(versionCode), String.valueOf(ApkPackageUtils.getFileVersionCode(app, pluginFile)))) {
                /////////////////////////////////////////////////////////////////////////////////////
                // 提供的插件版本与清单文件版本不一致，插件拒绝安装
                /////////////////////////////////////////////////////////////////////////////////////
                notifyUpdateFailed(updateInfo, plugin, -203,
                        app.getString(R.string.wlplugin_plugin_version_not_match), listener);
                return false;
            } else {
                // 检查空间，需要插件文件大小4倍的可用空间
                final long MULTIPLE_PLUGIN = 4;
                // Four times the file size must be free on the volume that holds the file. A
                // 10,000,000-byte file needs 40,000,000 bytes: with exactly that much available it
                // passes, and with 39,000,000 it fails with -3006, both numbers going into the
                // message.
                long requiredBytes = pluginFile.length() * MULTIPLE_PLUGIN;
                long available = WLUtils.getAvailableBytes2(pluginFile.getAbsolutePath());
                if (requiredBytes <= available) {
                    // 空间足够，返回true
                    return true;
                }
                String errMsg = app.getString(R.string.wlplugin_available_space_not_enough, String.valueOf(requiredBytes), String.valueOf(available));
                notifyUpdateFailed(updateInfo, plugin, -3006, errMsg, listener);
                return false;
            }
        }
    }
}
