/*
 * Handles the result of downloading a plugin apk for an offered upgrade and reports to the
 * listener through PluginUpdateInfo codes. A download failure is 108, a missing file or checksum
 * mismatch is 103, a failed version switch is 104 and a failed extracted-version update is 105.
 * Any exception in onSuccess is 107, and a prepare result other than 2 is passed through as the
 * code. On success the listener receives status 1 with the upgrade type.
 */
package plugin.upgrade;

import android.content.Context;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.PluginUpdateInfo;

import app.dynamic.PluginUtils;
import app.plugin.update.CheckResultListener;
import app.plugin.update.Md5Utils;
import v.c.plugin.download.FileDownloader;

import java.io.File;

public final class PluginDownloadCallback implements FileDownloader.FileCallback {

    public final AgilePlugin plugin;
    public final UpdateResult.UpgradeInfo upgradeInfo;
    public final String targetVersion;
    public final Context context;
    public final UpdateListener listener;
    public final String tag;

    public PluginDownloadCallback(String tag, UpdateListener listener, AgilePlugin plugin, UpdateResult.UpgradeInfo upgradeInfo, String targetVersion, Context context) {
        this.tag = tag;
        this.listener = listener;
        this.plugin = plugin;
        this.upgradeInfo = upgradeInfo;
        this.targetVersion = targetVersion;
        this.context = context;
    }

    @Override
    public void onError(Exception e) {
        if (null != listener) {
            PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), -1, 108, e);
            ((CheckResultListener)listener).onError(info);
        }
    }

    @Override
    public void onSuccess(File file) {
        try {
            Log.e(tag, "downloadPluginFile finish: ");
            // A null or absent file counts as failure, and the message names the download URL.
            if (null == file || !file.exists()) {
                if (null != listener) {
                    PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), -1, 103,
                            new RuntimeException("download file: " + upgradeInfo.downloadUrl + " fail."));
                    ((CheckResultListener)listener).onError(info);
                }
                return;
            }

            // String.equals is case-sensitive; UpdateApis lower-cases the expected digest when
            // parsing, and the mismatching file is deleted before reporting.
            if (!Md5Utils.md5OfFile(file).equals(upgradeInfo.downloadMd5)) {
                file.delete();
                if (null != listener) {
                    PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), -1, 103,
                            new RuntimeException("check md5 fail."));
                    ((CheckResultListener)listener).onError(info);
                }
                return;
            }

            // Upgrade and prepare run on the copy from cloneOne, while plugin still supplies the
            // name and the old version fields reported below.
            AgilePlugin newPlugin = plugin.cloneOne();
            boolean upgradeRet = newPlugin.upgradeVersion(targetVersion);
            int errCode;
            String errMsg;
            if (upgradeRet) {
                int ret = newPlugin.prepare();
                // prepare returns 2 on success; only then is the new version recorded through
                // PluginUtils.updateExtractedVersion.
                if (ret == 2 /* prepare plugin success */) {
                    if (!PluginUtils.updateExtractedVersion(context, newPlugin.getPluginName(), targetVersion)) {
                        errCode = 105;
                        errMsg = "set new plugin version fail.";
                    } else {
                        Log.e(tag, "plugin update success, target version is " + targetVersion);
                        if (null != listener) {
                            PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), 1,
                                    upgradeInfo.upgradeType);
                            // errorMessage holds the old version code, downloadUrl the new version
                            // code and filePath the release note, alongside the old and new
                            // version names.
                            info.errorMessage = plugin.getVersionCode();
                            info.oldVersion = plugin.getVersionName();
                            info.downloadUrl = newPlugin.getVersionCode();
                            info.newVersion = newPlugin.getVersionName();
                            info.filePath = upgradeInfo.releaseNote;
                            boolean forceUpdate = upgradeInfo.forceUpdate;
                            ((CheckResultListener)listener).onResult(info);
                        }

                        return;
                    }
                } else {
                    // the prepare result is reported as the error code
                    errCode = ret;
                    // -203 gets its own message for an invalid apk or a version code that differs
                    // from the package's; any other code uses the generic message.
                    if (ret == -203) {
                        errMsg = "the plugin apk invalid or the plugin update version code is not same to the package info.";
                    } else {
                        errMsg = "prepare plugin fail.";
                    }
                }
            } else {
                errCode = 104;
                errMsg = "upgrade new plugin version fail, is null?";
            }

            // Reached by each failing branch above, which sets errCode and errMsg instead of
            // returning.
            if (null != listener) {
                PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), -1, errCode,
                        new RuntimeException(errMsg));
                ((CheckResultListener)listener).onError(info);
            }

        } catch (Exception e) {
            //if catch exception 107
            if (null != listener) {
                // This also catches exceptions thrown by the listener's own onResult or onError
                // calls above, which are then reported again as 107.
                PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), -1, 107, e);
                ((CheckResultListener)listener).onError(info);
            }
        }
    }
}
