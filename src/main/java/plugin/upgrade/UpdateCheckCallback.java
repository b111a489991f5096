/*
 * Handles the server reply to a plugin update check and carries out what it asks. The reply text
 * is read from the response stream and parsed by UpdateApis.api. It then ends in one of: latest
 * version (status 0), rollback to the previous version (status 2), reset to the base version
 * (status 3), a plugin download handed to PluginDownloadCallback, or an error to the listener. A
 * request failure is reported as 102 and a read failure as 100.
 */
package plugin.upgrade;

import android.content.Context;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.PluginUpdateInfo;

import app.util.StringUtils2;
import app.dynamic.PluginUtils;
import app.plugin.update.CheckResultListener;
import v.c.plugin.download.DownloadResponse;
import v.c.plugin.download.Downloader;
import v.c.plugin.download.FileDownloader;
import v.c.plugin.download.HttpDownloader;
import v.c.plugin.storage.PathManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class UpdateCheckCallback implements Downloader.ResultCallback2 {

    public final AgilePlugin plugin;
    public final UpdateListener listener;
    public final String tag;
    public final Context context;

    public UpdateCheckCallback(UpdateListener listener, AgilePlugin plugin, String tag, Context context) {
        this.listener = listener;
        this.plugin = plugin;
        this.tag = tag;
        this.context = context;
    }

    @Override
    public void onError(Exception e) {
        if (null != listener) {
            PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), -1, 102, e);
            ((CheckResultListener)listener).onError(info);
        }
    }

    @Override
    public void onSuccess(DownloadResponse resp) {
        StringBuilder respString = new StringBuilder();
        try {
            InputStreamReader isr = new InputStreamReader(resp.stream);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            // Each line, the last included, gets a trailing newline, which the JSON parser
            // ignores.
            while ((line = br.readLine()) != null) {
                respString.append(line).append("\n");
            }
            br.close();
        } catch (Exception e) {
            if (null != listener) {
                PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), -1, 100, e);
                ((CheckResultListener)listener).onError(info);
            }
            return;
        } finally {
            // Closes the stream on every path, even after br.close has already closed it through
            // the reader chain.
            if (null != resp.stream) {
                try {
                    resp.stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d(tag, StringUtils2.builderOf("update result: ").append(respString.toString()).toString());
        UpdateResult result = UpdateApis.api.parseResponse(respString.toString());
        // Example: a reply of {"success":true} with no upgrade key reports the plugin as current
        // with status 0.
        if (result.success) {
            if (null == result.upgrade) {
                Log.e(tag, "the plugin is latest version.");
                if (null != listener) {
                    PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), 0);
                    ((CheckResultListener)listener).onResult(info);
                }
                return;
            }
            // Types 1 and 2 act on the installed plugin at once with no download; any other type
            // is treated as an upgrade.
            if (result.upgrade.upgradeType == 1) {
                Log.e(tag, "rollback plugin version to the previous version.");
                // revertVersion and resetVersion run before the listener is told, and their
                // outcome is not checked.
                plugin.revertVersion();
                if (null != listener) {
                    PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), 2,
                            result.upgrade.upgradeType);
                    ((CheckResultListener)listener).onResult(info);
                }
                return;
            }
            if (result.upgrade.upgradeType == 2) {
                Log.e(tag, "rollback plugin version to the base version.");
                plugin.resetVersion();
                if (null != listener) {
                    PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), 3,
                            result.upgrade.upgradeType);
                    ((CheckResultListener)listener).onResult(info);
                }
                return;
            }

            Log.e(tag, StringUtils2.builderOf("update plugin version to ").append(result.upgrade.version)
                    .append(", current version is ").append(plugin.getVersionCode()).toString());
            // Precondition: the plugin's version code must be a decimal number, since parseLong
            // throws otherwise and nothing here catches it. Example: offered 12 against current 10
            // downloads; offered 10 against 10 reports 101.
            if (result.upgrade.version > Long.parseLong(plugin.getVersionCode())) {
                UpdateResult.UpgradeInfo upgrade = result.upgrade;
                String downloadTag = PluginUtils.logTag(plugin.getPluginName());
                String targetVersion = String.valueOf(upgrade.version);
                String targetPath = PathManager.getInstance(context).getPluginApkPath(plugin.getPluginName(), targetVersion);
                // Passes three times the advertised size, with the apk path, to
                // StringUtils2.ensureSpace before downloading.
                StringUtils2.ensureSpace(upgrade.size * 3, targetPath);
                Log.e(downloadTag, "downloadPluginFile targetPath: " + targetPath);
                String downloadDir = PathManager.getInstance(context).getPluginDir(plugin.getPluginName(), targetVersion);
                FileDownloader downloader = HttpDownloader.fileDownloader;
                PluginDownloadCallback callback = new PluginDownloadCallback(downloadTag, listener, plugin,
                        upgrade, targetVersion, context);
                // The file is saved as plugin.apk in the version's plugin directory, and the
                // outcome continues in PluginDownloadCallback.
                downloader.download(upgrade.downloadUrl, downloadDir, "plugin.apk", callback);
            } else {
                if (null != listener) {
                    PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), -1, 101,
                            new RuntimeException(
                                    plugin.getPluginName() + " update version error: "
                                    + "update version = " + result.upgrade.version
                                    + ", currVersion = " + plugin.getVersionCode()));
                    ((CheckResultListener) listener).onError(info);
                }
            }
        } else {
            if (null != listener) {
                final String errMsg = plugin.getPluginName() + " check update failed, error: " + result.error;

                // The server's code is passed on; it is 0 when the reply carried none.
                PluginUpdateInfo info = new PluginUpdateInfo(plugin.getPluginName(), -1, result.code,
                        new RuntimeException(errMsg));
                ((CheckResultListener)listener).onError(info);
            }
        }
    }
}
