/*
 * Updates a plugin by copying the file at the update's plugin path into the versioned APK path and
 * checking its MD5. It then upgrades and prepares a clone of the plugin and records the new
 * extracted version. Outcomes go through PluginUpdateHelper: success hands over both the old
 * plugin and the clone, and each failure carries its own code and message. The copy and upgrade
 * run while the instance lock is held, and that lock is released in finally along with the
 * streams.
 */
package app.plugin.localupdate;

import android.app.Application;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.netease.android.cloudgame.plugin.R;
import com.eldanex.gamesdk.WLCGConfig;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.listener.WLPluginUpdateListener;

import app.util.StringUtils2;
import app.dynamic.PluginUtils;
import app.plugin.util.LogTag;
import app.plugin.util.WLUtils;
import app.update.PluginUpdateHelper;
import v.c.plugin.storage.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.locks.ReentrantLock;

public class MockAliLogicRunnable implements Runnable {
    public AgilePlugin plugin;
    public WLPluginUpdate update;
    public WLPluginUpdateListener listener;
    public Application application;
    public String logTag = "MockAli";
    /**
     * Held for the whole body of run; since each instance has its own lock, it only orders calls
     * to run on the same object.
     */
    public final ReentrantLock lock = new ReentrantLock();

    public MockAliLogicRunnable(AgilePlugin plugin, WLPluginUpdate update, WLPluginUpdateListener listener) {
        this.plugin = plugin;
        this.update = update;
        this.listener = listener;
        this.application = WLCGConfig.getInstance().getHostApplication();
        this.logTag = LogTag.buildLogTag("MockAli");
        Log.v(logTag, "use MockAliLogicRunnable to update plugin:" + update.getPluginName());
    }

    @Override
    public void run() {
        //源文件
        File oldfile = new File(update.getPluginPath());
        //存放更新插件的目标文件
        //目标文件
        String pluginName = update.getPluginName();
        String pluginVer = String.valueOf(update.getVersionCode());

        // The target path is built from the plugin name and the version code as a string, for
        // example "7" for version 7.
        String filePath =
                PathManager.getInstance(application).getPluginApkPath(pluginName, pluginVer);

        File dstFile = new File(filePath);

        FileInputStream patchFileInputStream = null;
        FileOutputStream dstFileOutputStream = null;
        try {
            lock.lock();
            // Requires three times the source size to be free; a 20 MB plugin needs 60 MB. A
            // shortfall is reported as -1000 below.
            StringUtils2.ensureFreeSpace(
                    oldfile.length() * 3,
                    filePath
            );
            patchFileInputStream = new FileInputStream(oldfile);
            dstFileOutputStream = new FileOutputStream(dstFile);
            int n;
            byte[] buf = new byte[1024];
            // read returns -1 only at end of file, so the loop copies every byte in chunks of up
            // to 1 KB.
            while ((n = patchFileInputStream.read(buf)) > -1) {
                dstFileOutputStream.write(buf, 0, n);
            }

            // The flush comes before the MD5 check so that every written byte is in the file being
            // hashed.
            dstFileOutputStream.flush();

            //更新完毕数据后，校验MD5
            if (!WLUtils.isFileContentEqual(dstFile, update.getPluginMD5())) {
                final String errMessage = application.getString(R.string.wlplugin_md5_not_match);
                PluginUpdateHelper.notifyUpdateFailed(update, plugin, 103, errMessage, listener);
                Log.i(logTag, "update GamePlugin---->delete targetFile：" + WLUtils.deleteFile(dstFile));
                return;
            }

            AgilePlugin cloned = plugin.cloneOne();
            // 104 stays the code only when upgradeVersion returns false; the other branches
            // overwrite it or return.
            int errorCode = 104;
            String errMessage;
            boolean upgradeSuccess = cloned.upgradeVersion(pluginVer);
            if (upgradeSuccess) {
                int resultCode = cloned.prepare();
                // prepare returns 2 on success here. Any other value becomes the error code, and
                // -203 gets the version-mismatch message.
                if (2 != resultCode) {
                    if (resultCode == -203) {
                        errMessage = application.getString(R.string.wlplugin_plugin_version_not_match);
                    } else {
                        errMessage = application.getString(R.string.wlplugin_prepare_plugin_fail);
                    }
                    errorCode = resultCode;
                } else {
                    //更新插件目录
                    boolean result = PluginUtils.updateExtractedVersion(application, cloned.getPluginName(), pluginVer);
                    if (!result) {
                        errMessage = application.getString(R.string.wlplugin_set_plugin_version_fail);
                        errorCode = 105;
                    } else {
                        //本次更新成功
                        PluginUpdateHelper.notifyUpdateSucceeded(update, plugin, cloned, listener);
                        return;
                    }
                }
            } else {
                errMessage = application.getString(R.string.wlplugin_version_is_null);
            }
            PluginUpdateHelper.notifyUpdateFailed(update, plugin, errorCode, errMessage, listener);
        } catch (Exception ex) {
            // Any exception, such as an I/O error during the copy, is reported as -1000 with the
            // stack trace as its message.
            PluginUpdateHelper.notifyUpdateFailed(
                    update, plugin,
                    -1000,
                    WLUtils.getStackTrace(ex),
                    listener);
        } finally {
            PluginUtils.closeQuietly(dstFileOutputStream);
            PluginUtils.closeQuietly(patchFileInputStream);
            lock.unlock();
        }
    }
}
