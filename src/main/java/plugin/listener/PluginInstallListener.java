/*
 * Logs the outcome of plug-in installation. The failure, success and suspend callbacks each write
 * one line with the plug-in name, then the whole result serialized to JSON. Both lines use a tag
 * rebuilt from the tag field on every call. The JSON line is always at error level, and only the
 * failure name line goes through the platform Log.
 */
package plugin.listener;

import android.util.Log;

import com.calbetra.agileplugin.PluginInstallResult;

import v.c.plugin.PluginInitCallback;
import app.util.StringUtils2;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.WLUtils;

/**
 * 插件安装的回调
 */
public class PluginInstallListener implements PluginInitCallback {
    /**
     * Base name passed to LogTag.buildLogTag; changing it renames the tag used by all three
     * callbacks.
     */
    public String tag = "PluginInstall";

    @Override
    public void onInitFailure(PluginInstallResult result) {
        Log.e(LogTag.buildLogTag(tag), StringUtils2.startBuilder("plugin install fail\uff1apluginName\uff1a").append(result.pluginName).toString());
        Logger.error(LogTag.buildLogTag(tag), WLUtils.toJson(result));
    }

    @Override
    public void onInitSuccess(PluginInstallResult result) {
        Logger.info(LogTag.buildLogTag(tag), StringUtils2.startBuilder("plugin install Success\uff1apluginName\uff1a").append(result.pluginName).toString());
        Logger.error(LogTag.buildLogTag(tag), WLUtils.toJson(result));

    }

    @Override
    public void onInitSuspend(PluginInstallResult result) {
        Logger.info(LogTag.buildLogTag(tag), StringUtils2.startBuilder("plugin install Suspend\uff1a").append(result.pluginName).toString());
        Logger.error(LogTag.buildLogTag(tag), WLUtils.toJson(result));
    }
}
