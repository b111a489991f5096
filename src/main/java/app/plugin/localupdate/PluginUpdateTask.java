/*
 * Runs one plugin update: run calls the plugin's update and maps its result code to a listener
 * callback for reset, skip, failure or success. On success, cacheUpdatedPlugin reports the result.
 * It then copies the plugin package named by the update info into a per-version cache directory,
 * next to an MD5 file. The whole switch, including that file copy, runs while holding the listener
 * object's monitor, so tasks sharing one listener report and cache one at a time. The constructor
 * needs a non-null update info, because it logs the plugin name.
 */
package app.plugin.localupdate;

import android.app.Application;
import android.util.Log;

import app.plugin2.PluginCachePaths;
import app.update.PluginUpdateHelper;
import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.WLUtils;
import app.util.StringUtils2;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.PluginUpdateInfo;
import com.eldanex.storage.FileUtils;
import com.eldanex.gamesdk.WLCGConfig;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginUpdateResult;
import com.eldanex.gamesdk.listener.WLPluginUpdateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PluginUpdateTask implements Runnable {
    /**
     * Initial value only; the constructor replaces it with the prefixed tag from
     * LogTag.buildLogTag.
     */
    public String TAG = "AliLogic";
    public AgilePlugin agilePlugin;
    public WLPluginUpdate updateInfo;
    public WLPluginUpdateListener updateListener;
    /**
     * Read from the WLCGConfig singleton when the task is built; it supplies the cache directory
     * used when saving the whole package.
     */
    public Application hostApplication = WLCGConfig.getInstance().getHostApplication();

    public PluginUpdateTask(AgilePlugin agilePlugin, WLPluginUpdate updateInfo, WLPluginUpdateListener updateListener) {

        this.agilePlugin = agilePlugin;
        this.updateInfo = updateInfo;
        this.updateListener = updateListener;

        TAG = LogTag.buildLogTag("AliLogic");
        Log.v(TAG, StringUtils2.startMessage("use AliLogicRunnable to update plugin:").append(updateInfo.getPluginName()).toString());
    }

    @Override
    public void run() {
        // The update runs synchronously on whatever thread runs this task, and its resultCode
        // alone selects the branch below.
        PluginUpdateInfo patchInfo = agilePlugin.update();
        String pluginName = patchInfo.pluginName;
        String updateResultJson;

        // The listener object is the lock, so two tasks sharing a listener never interleave their
        // callbacks or cache writes.
        synchronized (updateListener) {
            switch (patchInfo.resultCode) {
                // Codes 2 and 3 are both reported as a reset to the base version, with result code
                // 233.
                case 2:
                case 3:
                    // 重置为基准版本
                    WLPluginUpdateResult successBaseResult = new WLPluginUpdateResult(pluginName, 233);
                    successBaseResult.extraMsg = "reset to base version!";

                    if (updateListener != null) {
                        updateListener.onUpdateResult(successBaseResult);
                    }
                    break;
                case -2:
                    PluginUpdateHelper.notifyUpdateSkipped(updateInfo, agilePlugin, "skip this update!", updateListener);
                    break;
                // Failure passes the whole patch result, serialized to JSON, along with its
                // errorCode to the helper.
                case -1: {
                    updateResultJson = WLUtils.toJson(patchInfo);
                    PluginUpdateHelper.notifyUpdateFailed(updateInfo, agilePlugin, patchInfo.errorCode, updateResultJson, updateListener);
                    break;
                }
                // Code 0, 1 and any unknown code all land here, and the cache copy below still
                // runs under the listener lock.
                default:
                    // 其余结果视为升级成功，需要缓存整包
                    cacheUpdatedPlugin(patchInfo, pluginName);
            }
        }

    }

    /**
     * The listener is notified before the copy, so a later copy failure is only logged and never
     * changes the result already sent.
     */
    public final void cacheUpdatedPlugin(PluginUpdateInfo patchInfo, String pluginName) {
        WLPluginUpdateResult successResult = new WLPluginUpdateResult(pluginName, 210);
        // The patch result's filePath, errorMessage and downloadUrl are copied into updateNote,
        // fromVersionCode and toVersionCode as they stand.
        successResult.updateNote = patchInfo.filePath;
        successResult.fromVersionCode = patchInfo.errorMessage;
        successResult.toVersionCode = patchInfo.downloadUrl;

        // 升级前的版本名称
        successResult.fromVersionName = (patchInfo.oldVersion);
        // 升级后对应的版本名称
        successResult.toVersionName = (patchInfo.newVersion);

        successResult.extraMsg = "update success!";
        if (updateListener != null) {
            updateListener.onUpdateResult(successResult);
        }

        // The source is the path from the update info, not the patch result's filePath.
        File wholePackageFile = new File(updateInfo.getPluginPath());

        // 检查整包文件是否可读
        WLUtils.grantOpenPermission(wholePackageFile);
        // When the file cannot be accessed, nothing is cached and only a log line is written.
        if (!WLUtils.isAccessableFile(wholePackageFile)) {
            Logger.log(TAG, ("whole file cannot access"));
        } else {
            Logger.log(TAG, StringUtils2.startMessage("will save whole file:").append(wholePackageFile.getAbsolutePath()).toString());
            // 按插件版本号创建整包缓存目录
            File wholeVersionDir = new File(hostApplication.getCacheDir().getParentFile(), PluginCachePaths.WHOLE_CACHE + File.separator + updateInfo.getVersionCode());
            boolean isExistWholeCacheDir = WLUtils.createDir(wholeVersionDir);
            if (isExistWholeCacheDir) {
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    File wholeCacheFile = new File(wholeVersionDir, "whole_cache.dat");
                    File wholeCacheMD5File = new File(wholeVersionDir, "md5.dat");
                    // createNewFile returns false when the file already exists, so the old copy is
                    // deleted first; if that delete fails, the warning branch below is taken.
                    if (wholeCacheFile.exists()) {
                        wholeCacheFile.delete();
                    }
                    boolean isCreateWholeCacheDir = wholeCacheFile.createNewFile();
                    if (isCreateWholeCacheDir) {
                        if (wholeCacheMD5File.exists()) {
                            wholeCacheMD5File.delete();
                        }
                        boolean isCreateWholeCacheMD5DirFile = wholeCacheMD5File.createNewFile();
                        if (isCreateWholeCacheMD5DirFile) {
                            Log.i(TAG, "create wholeCacheDir & md5File success");
                            fis = new FileInputStream(wholePackageFile);
                            fos = new FileOutputStream(wholeCacheFile);
                            FileUtils.copyFile(fis, fos);
                            // The MD5 string written is the one carried by the update info; it is
                            // not computed from the copied bytes.
                            String wholePackageMsg = updateInfo.getPluginMD5();
                            WLUtils.writeFile(wholePackageMsg, wholeCacheMD5File);
                            Log.i(TAG, "save wholeCacheFile & md5File success");
                        } else {
                            Log.w(TAG, "create wholeCacheDir or md5File fail!!");
                        }
                    } else {
                        Log.w(TAG, "create wholeCacheDir or md5File fail!!");
                    }
                } catch (Exception e) {
                    // Any I/O failure is only logged, and files already created by this point stay
                    // in place.
                    Log.e(TAG, "cachePatchFile:\n" + WLUtils.getStackTrace(e));
                } finally {
                    // Either stream may still be null if the failure came before it was opened.
                    WLUtils.closeQuietly(fis);
                    WLUtils.closeQuietly(fos);
                }
            } else {
                Log.w(TAG, "create wholeCacheDir fail!!");
            }
        }
    }
}
