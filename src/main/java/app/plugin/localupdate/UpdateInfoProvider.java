/*
 * Supplies plugin update information from a WLPluginUpdate held in memory instead of a server
 * reply. buildRequest returns the marker URL that LocalFileHttpClient answers locally.
 * parseResponse ignores that response and always reports success with an UpgradeInfo copied from
 * the stored update.
 */
package app.plugin.localupdate;

import android.content.Context;

import com.calbetra.agileplugin.AgilePlugin;
import com.eldanex.gamesdk.entity.WLPluginUpdate;

import plugin.upgrade.UpdateApi;
import plugin.upgrade.UpdateRequest;
import plugin.upgrade.UpdateResult;
import plugin.upgrade.UpdateResult.UpgradeInfo;

public class UpdateInfoProvider implements UpdateApi {
    public WLPluginUpdate pluginUpdate;
    public UpdateInfoProvider(WLPluginUpdate pluginUpdate) {
        this.pluginUpdate = pluginUpdate;
    }

    @Override
    public UpdateResult parseResponse(String response) {
        UpdateResult result = new UpdateResult();
        UpgradeInfo info = new UpgradeInfo();
        info.upgradeType = pluginUpdate.getUpdateType();
        info.version = pluginUpdate.getVersionCode();
        info.downloadMd5 = pluginUpdate.getPluginMD5();
        // The plugin path becomes the download URL. A path that is not a stream URL is opened as a
        // local file by LocalFileHttpClient.
        info.downloadUrl = pluginUpdate.getPluginPath();
        info.size = pluginUpdate.getPluginFileSize();
        info.releaseNote = pluginUpdate.getUpdateNote();
        pluginUpdate.getVersionName();
        info.forceUpdate = pluginUpdate.isForceUpdate();
        result.upgrade = info;
        result.success = true;
        return result;
    }

    @Override
    public UpdateRequest buildRequest(Context context, AgilePlugin pluginInstance) {
        UpdateRequest request = new UpdateRequest();
        request.url = "partner_update_by_localfile";
        return request;
    }
}
