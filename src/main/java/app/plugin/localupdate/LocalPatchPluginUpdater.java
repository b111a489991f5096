/*
 * Rebuilds a plugin APK from a local patch file and hands the result to LocalWholePluginUpdater to
 * install or roll back. update and rollback both go through runUpdate, which leaves the main
 * thread and validates the version, file access, patch MD5 and free space. Then, under updateLock,
 * it copies the base or installed APK to a temp file, applies the patch with an applier chosen
 * from the patch file name, and reports progress to the listener. The fields patchUpdate,
 * patchFile, applyPatchSuccess and rollback record the current run for cachePatchFile, which runs
 * in the same finally block before the lock is released. Every failure is reported through
 * PluginUpdateHelper.notifyUpdateFailed with its own error code.
 */
package app.plugin.localupdate;

import android.app.Application;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.PluginInfo;
import com.netease.android.cloudgame.plugin.R;
import com.eldanex.gamesdk.WLCGConfig;
import com.eldanex.gamesdk.entity.WLApplyPatchInfo;
import com.eldanex.gamesdk.entity.WLPatchPluginUpdate;
import com.eldanex.gamesdk.entity.WLPluginUpdate;
import com.eldanex.gamesdk.utils.WLCGSdkSingleTest;

import app.util.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import patch.error.PatchException;

import app.patch.model.PatchType;
import app.patch.model.Side;

import app.update.AbstractPatchUpdater;
import app.update.AbstractWholeUpdater;
import app.update.GameLifecycleListener;
import app.update.PatchApplier;
import app.update.PluginUpdateHelper;

import app.patch.DefaultPatchApplier;
import app.patch.HPatchPluginCreator;
import app.patch.LegacyPatchApplier;

import app.plugin.util.LogTag;
import app.log.Logger;
import app.plugin.util.Md5Utils;
import app.plugin.util.TempFile;
import app.plugin.util.WLUtils;

import com.eldanex.storage.FileUtils;

import app.fenlalia.PluginUpdateCallback;

import app.plugin2.PluginCachePaths;

import app.module.ServiceRegistry;

import plugin.listener.PluginUpdateListener;

import plugin.task.TaskExecutor;

/**
 * @description 根据 Patch 本地更新宿主内的插件
 */
public class LocalPatchPluginUpdater extends AbstractPatchUpdater {

    /**
     * Serialises the patch step of concurrent runs and guards the run-state fields below, which
     * cachePatchFile reads.
     */
    public final ReentrantLock updateLock = new ReentrantLock();
    public WLPatchPluginUpdate patchUpdate;
    public File patchFile;
    /**
     * When true (the default), the old APK is read from the host's assets through the plugin info
     * path. When false, it is read from the installed APK file.
     */
    public boolean useBasePlugin = true;
    /**
     * Set to true only after the applier writes a non-empty output file. cachePatchFile skips
     * caching unless it is true.
     */
    public boolean applyPatchSuccess = false;
    public boolean rollback = false;
    /**
     * Taken from the global config when the updater is created. cachePatchFile builds the cache
     * directory from it, not from the hostApp argument of a run.
     */
    public Application hostApplication = WLCGConfig.getInstance().getHostApplication();

    public LocalPatchPluginUpdater() {
        this.logTag = LogTag.buildLogTag("localPatchUpdate");
    }

    @Override
    public void update(final Application hostApp, final AgilePlugin pluginInstance, final WLPatchPluginUpdate patchUpdate, final PluginUpdateListener updateListener) {
        Log.v(logTag, "plugin update by [LocalPatchPluginUpdater]");
        runUpdate(hostApp, pluginInstance, patchUpdate, false, updateListener);
    }

    @Override
    public void rollback(final Application hostApp, final AgilePlugin pluginInstance, final WLPatchPluginUpdate patchUpdate, final PluginUpdateListener updateListener) {
        Log.v(logTag, "plugin rollback by [LocalPatchPluginUpdater]");
        runUpdate(hostApp, pluginInstance, patchUpdate, true, updateListener);
    }

    /**
     * Runs the whole update or rollback. On the main thread the work is submitted to TaskExecutor
     * and this returns at once. On any other thread it runs to completion on the caller, including
     * the hand-off to the whole-file updater.
     */
    public final void runUpdate(final Application hostApp, final AgilePlugin pluginInstance, final WLPatchPluginUpdate patchUpdate, final boolean isRollback, final PluginUpdateListener updateListener) {
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                Log.v(logTag, StringUtils2.newBuilder("update plugin by [LocalPatchPluginUpdater],withBasePlugin:").append(useBasePlugin).toString());
                // 校验版本(回滚时跳过)、原包与补丁文件、补丁 md5 以及可用空间
                boolean checkVersion = !isRollback;
                Logger.info(PluginUpdateHelper.logTag, "will check version=" + checkVersion);
                // Example: a patch with version 12 against an installed version "12" fails with
                // code 101, because the patch must be strictly newer. If the installed version
                // string is not a number, the error is logged and the check is skipped rather than
                // failing the run.
                if (checkVersion) {
                    try {
                        if (patchUpdate.getVersionCode() <= Long.parseLong(pluginInstance.getVersionCode())) {
                            PluginUpdateHelper.notifyUpdateFailed(patchUpdate, pluginInstance, 101,
                                    hostApp.getString(R.string.wlplugin_plugin_version_not_match2), updateListener);
                            return;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        StringUtils2.appendAndLog(e, StringUtils2.newBuilder("version code check fail:"), PluginUpdateHelper.logTag);
                    }
                }
                File apkFile = new File(pluginInstance.getApkFilePath());
                // Each file gets WLUtils.grantOpenPermission before its accessibility check. A
                // file that still fails the check ends the run with its own error code.
                WLUtils.grantOpenPermission(apkFile);
                if (!WLUtils.isAccessableFile(apkFile)) {
                    PluginUpdateHelper.notifyUpdateFailed(patchUpdate, pluginInstance, -3101,
                            hostApp.getString(R.string.wlplugin_access_oldpluginfile_fail), updateListener);
                    return;
                }
                File patchSourceFile = new File(patchUpdate.getPatchPath());
                WLUtils.grantOpenPermission(patchSourceFile);
                if (!WLUtils.isAccessableFile(patchSourceFile)) {
                    PluginUpdateHelper.notifyUpdateFailed(patchUpdate, pluginInstance, -3102,
                            hostApp.getString(R.string.wlplugin_access_patchfile_fail), updateListener);
                    return;
                }
                // The patch is compared against the MD5 delivered with the update. A corrupted or
                // substituted patch file stops here with -3103, before any copying starts.
                if (!WLUtils.isFileContentEqual(patchSourceFile, patchUpdate.getPatchMD5())) {
                    PluginUpdateHelper.notifyUpdateFailed(patchUpdate, pluginInstance, -3103,
                            hostApp.getString(R.string.wlplugin_patchfile_md5_nor_match), updateListener);
                    return;
                }
                // 需要原包与补丁总大小 4 倍的可用空间
                long requiredSpace = (patchSourceFile.length() + apkFile.length()) << 2;
                long availableSpace = WLUtils.getAvailableBytes2(patchSourceFile.getAbsolutePath());
                if (requiredSpace > availableSpace) {
                    PluginUpdateHelper.notifyUpdateFailed(patchUpdate, pluginInstance, -3006,
                            hostApp.getString(R.string.wlplugin_available_space_not_enough,
                                    String.valueOf(requiredSpace), String.valueOf(availableSpace)), updateListener);
                    return;
                }

                InputStream oldPluginInputStream = null;
                TempFile oldPluginTempFile = null;
                FileOutputStream oldPluginOutputStream = null;
                TempFile newPluginTempFile = null;

                WLApplyPatchInfo applyPatchInfo;
                long startTime;
                try {
                    // Everything from here to the finally block runs under the lock. The
                    // validation failures above return before the lock is taken, so they never
                    // reach cachePatchFile. The finally block always unlocks, including after an
                    // exception.
                    updateLock.lock();
                    // Reset under the lock so a previous run's result does not reach this run's
                    // cachePatchFile.
                    LocalPatchPluginUpdater.this.patchUpdate = patchUpdate;
                    applyPatchSuccess = false;
                    rollback = isRollback;
                    applyPatchInfo = new WLApplyPatchInfo();
                    startTime = System.currentTimeMillis();
                    if (useBasePlugin) {
                        // 把原包复制到临时文件
                        PluginInfo pluginInfo = pluginInstance.getPluginInfo();
                        if(pluginInfo == null) {
                            Log.e(logTag, "Plugin PluginInfo is null!!!");
                        }
                        String basePluginAssetPath = pluginInfo.path.replace("asset://","");
                        oldPluginInputStream = hostApp.getAssets().open(basePluginAssetPath);
                        Log.v(logTag, "create inputStream by base plugin file!!!");
                    } else {
                        File oldPluginFile = new File(pluginInstance.getApkFilePath());
                        oldPluginInputStream = new FileInputStream(oldPluginFile);
                        Log.v(logTag, "create inputStream by record plugin file!!!");
                    }
                    // Both branches copy the old APK to a temp file, so the applier always reads a
                    // regular file whatever the source was.
                    oldPluginTempFile = new TempFile("patchUpdate", "oldPlugin.apk");
                    Log.v(logTag, "create oldPluginTempFile:" + oldPluginTempFile.file.getAbsolutePath());
                    oldPluginOutputStream = new FileOutputStream(oldPluginTempFile.file);

                    FileUtils.copyFile(oldPluginInputStream, oldPluginOutputStream);
                    Log.v(logTag, "copy oldPluginTempFile success");
                    patchFile = new File(patchUpdate.getPatchPath());
                    // A given listener must be a PluginUpdateCallback. Any other type makes the
                    // cast throw, and the run fails through the catch block with -3120. The MD5s
                    // of the old APK copy and the patch are computed before the patch is applied.
                    if (updateListener != null) {
                        applyPatchInfo.setPatchPath(patchUpdate.getPatchPath());
                        applyPatchInfo.setOldPluginMD5(Md5Utils.computeFileMd5(oldPluginTempFile.file));
                        applyPatchInfo.setPatchMD5(Md5Utils.computeFileMd5(patchFile));
                        ((PluginUpdateCallback) updateListener).onPatchApplyStart(applyPatchInfo);
                    }
                    // 合并补丁生成新包
                    newPluginTempFile = new TempFile("patchUpdate", "newPlugin.apk");
                    Log.v(logTag, "create newPluginTempFile:" + newPluginTempFile.file.getAbsolutePath());

                    // The applier is chosen by the ordinal of the PatchType derived from the patch
                    // file name: 1 uses HPatchPluginCreator, 2 uses LegacyPatchApplier, and any
                    // other value uses DefaultPatchApplier.
                    PatchType patchType = PatchType.create(patchFile.getName());
                    Log.d(logTag,"PluginCreator.Type is[" +
                            patchType.getName() + "] created by [" +patchFile.getName() +  "]");

                    PatchApplier patchCreator;
                    switch (patchType.ordinal()) {
                        case 1:
                            patchCreator = new HPatchPluginCreator();
                            break;
                        case 2:
                            patchCreator = new LegacyPatchApplier();
                            break;
                        default:
                            patchCreator = new DefaultPatchApplier();
                            break;
                    }

                    patchCreator.applyPatch(oldPluginTempFile.file, patchFile, newPluginTempFile.file);

                    // Success is judged only by a non-empty output file. The hand-off below runs
                    // either way; the flag only decides whether cachePatchFile keeps the patch.
                    if (newPluginTempFile.file.length() > 0) {
                        applyPatchSuccess = true;
                        Log.v(logTag, "apply newPluginTempFile success");
                    } else {
                        applyPatchSuccess = false;
                        Log.e(logTag, "apply newPluginTempFile fail,length<=0!!!");
                    }
                    if (updateListener != null) {
                        String msg = "";
                        msg += (useBasePlugin ? "use the base plugin!" : "use the record plugin!");
                        msg += (",oldPlguinSize=" + oldPluginTempFile.file.length());
                        msg += (",patchSize=" + patchFile.length());
                        msg += (",newPlguinSize=" + newPluginTempFile.file.length());
                        // startTime was taken before the old APK copy, so the apply time includes
                        // copying and MD5 computation, not just the patch step.
                        applyPatchInfo.setApplyTime(System.currentTimeMillis() - startTime);
                        applyPatchInfo.setNewPluginMD5(Md5Utils.computeFileMd5(newPluginTempFile.file));
                        applyPatchInfo.setMessage(msg);
                        ((PluginUpdateCallback) updateListener).onPatchApplyEnd(applyPatchInfo);
                    }
                    // The patch update is recast as a whole-plugin update whose path, size and MD5
                    // are those of the new temp file.
                    WLPluginUpdate pluginUpdate = PluginUpdateHelper.toPluginUpdate(patchUpdate);
                    pluginUpdate.setPluginPath(newPluginTempFile.file.getAbsolutePath());
                    pluginUpdate.setPluginFileSize((int)newPluginTempFile.file.length());
                    pluginUpdate.setPluginMD5(Md5Utils.computeFileMd5(newPluginTempFile.file));
                    Side updateSide = Side.LOCAL;
                    AbstractWholeUpdater wholeUpdater = new LocalWholePluginUpdater();
                    // A fresh LocalWholePluginUpdater is registered with ServiceRegistry under
                    // GameLifecycleListener before its update or rollback is called with the
                    // rebuilt plugin.
                    ServiceRegistry.register(GameLifecycleListener.class, wholeUpdater);
                    if(isRollback) {
                        wholeUpdater.rollback(hostApp, pluginInstance, pluginUpdate, updateListener);
                    } else {
                        wholeUpdater.update(hostApp, pluginInstance, pluginUpdate, updateListener);
                    }
                } catch (Exception e) {
                    String errorStr = WLUtils.getStackTrace(e);
                    Log.e(logTag, "fail:" + errorStr);
                    int errorCode = -3120;
                    String errorMsg = "updateByPatch fail:" + errorStr;
                    // A PatchException gets -3104. Any other exception, including asset or file
                    // errors and a failed listener cast, gets -3120, and the full stack trace goes
                    // into the message.
                    if (e instanceof PatchException) {
                        errorCode = -3104;
                    }
                    PluginUpdateHelper.notifyUpdateFailed(patchUpdate,pluginInstance,errorCode,errorMsg,updateListener);
                } finally {
                    WLUtils.closeQuietly(oldPluginInputStream);
                    WLUtils.closeQuietly(oldPluginOutputStream);
                    // The two TempFile objects are closed here only when the single-test switch
                    // isDelTempFile is on. Otherwise they are left as they are.
                    if (WLCGSdkSingleTest.getInstance().isDelTempFile()) {
                        Logger.warn(logTag, "will del oldPluginTempFile_newPluginTempFile");
                        WLUtils.closeQuietly(oldPluginTempFile);
                        WLUtils.closeQuietly(newPluginTempFile);
                    }
                    // Called before unlock so it reads this run's fields, not those of a run
                    // waiting on the lock. It returns early after a rollback or a failed apply.
                    cachePatchFile(LocalPatchPluginUpdater.this);
                    updateLock.unlock();
                }
            }
        };
        if (WLUtils.isMainThread()) {
            Logger.debug(logTag, "in main thread,will run in AsyncTask!");
            TaskExecutor.submit2(updateRunnable, 101);
        }  else {
            Logger.debug(logTag, "not in main thread,will run in this thread!");
            updateRunnable.run();
        }
    }

    /**
     * Keeps the patch of a successful forward update in a per-version directory,
     * PATCH_CACHE/<versionCode>, under the parent of the app's cache directory. There,
     * patch_cache.dat holds the patch bytes and md5.dat holds the MD5 text. Errors are logged and
     * swallowed, so caching never changes the outcome of an update.
     */
    public static void cachePatchFile(LocalPatchPluginUpdater updater) {
        if (updater.rollback) {
            Log.w(updater.logTag, "stop cachePatchFile, current action is rollback!!");
            return;
        }
        if (!updater.applyPatchSuccess) {
            Log.w(updater.logTag, "stop cachePatchFile, not applyPatchSuccess!!");
            return;
        }
        Logger.info(updater.logTag, StringUtils2.newBuilder("will save patch file:").append(updater.patchFile.getAbsolutePath()).toString());
        File cacheDir = new File(updater.hostApplication.getCacheDir().getParentFile(),
                PluginCachePaths.PATCH_CACHE+File.separator + updater.patchUpdate.getVersionCode());
        if (!WLUtils.createDir(cacheDir)) {
            Log.w(updater.logTag, "create patchCacheDir fail!!");
            return;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File patchCacheFile = new File(cacheDir, "patch_cache.dat");
            File patchMd5File = new File(cacheDir, "md5.dat");
            // Existing files are deleted and recreated, so an earlier cache for the same version
            // is replaced. If either createNewFile returns false, nothing is copied and the
            // warning below is logged.
            if (patchCacheFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                patchCacheFile.delete();
            }
            if (patchCacheFile.createNewFile()) {
                if (patchMd5File.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    patchMd5File.delete();
                }
                if (patchMd5File.createNewFile()) {
                    Log.i(updater.logTag, "create patchCacheFile & md5File success");
                    fis = new FileInputStream(updater.patchFile);
                    fos = new FileOutputStream(patchCacheFile);
                    FileUtils.copyFile(fis, fos);
                    // The MD5 written is the one delivered with the update, which the patch file
                    // matched in the earlier check.
                    WLUtils.writeFile(updater.patchUpdate.getPatchMD5(), patchMd5File);
                    Log.i(updater.logTag, "save patchCacheFile & md5File success");
                    // Returning here skips the failure warning. The finally block still closes
                    // both streams.
                    return;
                }
            }
            Log.w(updater.logTag, "create patchCacheFile or md5File fail!!");
        } catch (Exception e) {
            Log.e(updater.logTag, "cachePatchFile:\n" + WLUtils.getStackTrace(e));
        } finally {
            WLUtils.closeQuietly(fis);
            WLUtils.closeQuietly(fos);
        }
    }
}
