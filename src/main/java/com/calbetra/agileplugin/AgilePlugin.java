/*
 * Runs the life cycle of one plugin APK inside a host Android application. It gets the APK onto
 * disk by copying a local file or downloading a remote one, then reads its package info and
 * resources, extracts native libraries, builds a plugin class loader, wraps these in a plugin
 * context, and finally creates and starts the plugin's Application on the main thread. install
 * runs these stages in a fixed order and records progress in mInstallResult, so a later call
 * resumes at the first unfinished stage and can stop early at a requested step. install and update
 * share mInstallAndUpdateLock and the recorded version, which selects the per-version paths that
 * PathManager returns. A check-code file holding the base APK's MD5 lets later runs detect a
 * changed base APK and fall back to the base version.
 */
package com.calbetra.agileplugin;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.PluginInfo;
import com.calbetra.agileplugin.PluginInstallResult;
import com.calbetra.agileplugin.PluginUpdateInfo;
import com.calbetra.agileplugin.bridge.AgilePluginBridge;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContext;
import com.calbetra.agileplugin.runtime.ThirdPluginContext;

import app.util.StringUtils2;
import app.dynamic.DynamicProxyManager;
import app.dynamic.PluginPackage;
import app.dynamic.PluginUtils;
import lib.agile.plugin.dex.DexInstaller;
import v.c.plugin.storage.PathManager;
import plugin.task.TaskQueue;
import app.plugin.update.AssetManagerHelper;
import app.plugin.update.DownloadTask;
import app.plugin.update.Md5Utils;
import exception.coded.CodedException;
import install.steps.InstallStep;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds all state for one plugin in public mutable fields. Other code may read or change these
 * fields directly, so the install steps below assume the earlier steps have already filled them.
 */
public class AgilePlugin {
    /**
     * Returned by prepare only when all four prepare checks pass. Every failure returns a negative
     * code from -200 to -203 instead.
     */
    public static final int PREPARE_SUCCESS = 2;

    /*
    正在安装阶段的状态
     */
    public static final int STATE_WAIT_INSTALL = 11;
    /**
     * Set only inside the main-thread runnable of install, after the plugin Application has been
     * created and onCreate has run.
     */
    public static final int STATE_INSTALLED    = 12;
    public static final int STATE_INSTALLING   = 13;
    /**
     * Set when install stops at the caller's requested step. update treats both this state and
     * STATE_INSTALLED as meaning the plugin is already loaded.
     */
    public static final int STATE_INSTALL_PAUSE = 14;
    /**
     * Set by handleInstallException for failures in any stage, including the main-thread
     * application step.
     */
    public static final int STATE_INSTALL_FAIL = 15;

    /**
     * update refuses to start while the state is STATE_UPDATING. It returns the cached
     * mUpdateResult when the state is STATE_UPDATED and that result needs a restart.
     */
    public static final int STATE_WAIT_UPDATE  = 21;
    public static final int STATE_UPDATED      = 22;
    public static final int STATE_UPDATING     = 23;

    /**
     * Describes the install progress in coarse terms. The fine-grained stage is kept separately in
     * mInstallResult.installState.
     */
    public int mInstallState = STATE_WAIT_INSTALL;
    public int mUpdateState  = STATE_WAIT_UPDATE;
    public ClassLoader  mBaseClassLoader  = null;
    public Application mBaseApplication = null;

    public String mPluginName = null;
    /**
     * Fixed at construction from PluginInfo.version. Every version comparison parses it with
     * Long.parseLong, so it must be numeric.
     */
    public String mBaseVersion = null;
    /**
     * The version currently in effect. It picks the APK path, the plugin directory and the oat
     * directory. initPluginVersion resets it to mBaseVersion when it is missing, "0" or
     * numerically lower.
     */
    public String mRecordVersion = null;
    /**
     * Filled by initPluginResources from the APK's resources.arsc entry. It stays 0 if that entry
     * is absent or cannot be read.
     */
    public int mPackageId = 0;

    public PluginInfo mPluginInfo;

    public PluginContext mPluginContext = null;
    public PluginPackage mLoadedApk = null;
    public PackageInfo       mPackageInfo  = null;
    public Resources         mResources    = null;
    public PluginClassLoader mPluginClassLoader = null;
    public Application       mPluginApplication   = null;

    public PluginInstallResult mInstallResult = null;
    public PluginUpdateInfo    mUpdateResult = null;

    /**
     * True once checkRunDebugMode has redirected the local path to a debug APK. That disables
     * isOptStartUp.
     */
    public boolean mIsLoadDebugApk = false;

    public String TAG = null;

    /**
     * Serialises the disk-changing parts of install and update. The main-thread application step
     * in install runs after this lock has been released.
     */
    public final ReentrantLock mInstallAndUpdateLock = new ReentrantLock();

    public AgilePlugin(ClassLoader baseClassLoader, Application baseApplication, String pluginName, PluginInfo pluginInfo) {
        // Falls back to the host application's loader. If both arguments are null, this line
        // throws NullPointerException.
        mBaseClassLoader = baseClassLoader != null ? baseClassLoader : baseApplication.getClassLoader();
        mBaseApplication = baseApplication;
        mPluginName = pluginName;
        TAG = PluginUtils.logTag(mPluginName);
        // mBaseVersion must be set before initPluginVersion, which compares against it and may
        // rename the extracted directory to it. A non-numeric extracted or base version makes the
        // constructor throw NumberFormatException.
        mBaseVersion = pluginInfo.version;
        initPluginVersion();
        mPluginInfo = pluginInfo;
        // Each instance starts with a fresh result, so its first install runs every stage.
        mInstallResult = new PluginInstallResult(mPluginName);
    }

    /**
     * Builds a new instance with a fresh install result and states, but it shares the same
     * PluginInfo object. Changes such as checkRunDebugMode clearing md5 are therefore visible to
     * both instances.
     */
    public AgilePlugin cloneOne() {
        return new AgilePlugin(mBaseClassLoader, mBaseApplication, mPluginName, mPluginInfo);
    }

    /**
     * Runs only when StringUtils2.isDebug is set. If the external storage directory holds
     * PluginInfo.file, or "<pluginName>.apk" when that is empty, install uses that file as the
     * local source. For example, plugin "map" with an empty file name looks for
     * "<externalDir>/map.apk". Changing the path also makes isRemotePlugin return false.
     */
    private void checkRunDebugMode() {
        if (StringUtils2.isDebug && null != mPluginInfo) {
            String debugFile = TextUtils.isEmpty(mPluginInfo.file) ? getPluginName() + ".apk" : mPluginInfo.file;
            String debugFilePath = PathManager.getExternalStorageDir() + File.separator + debugFile;
            File   debugFile2 = new File(debugFilePath);
            if (debugFile2.exists() && debugFile2.isFile()) {
                setLocalPath(debugFilePath);
                // With md5 cleared, ensureVersionValid hashes the local debug file instead of
                // trusting a published checksum, so a replaced debug APK resets the version.
                mPluginInfo.md5 = null;
                mIsLoadDebugApk = true;
            }
        }
    }

    /*
     * common methods
     */
    private PathManager getPathManager() {
        return PathManager.getInstance(mBaseApplication);
    }

    private void setLocalPath(String path) {
        if (null != mPluginInfo) {
            mPluginInfo.path = path;
        }
    }

    /**
     * Can return null when PluginInfo.path is null, which is why callers test for both null and
     * the empty string.
     */
    private String getLocalPath() {
        return mPluginInfo == null ? "" : mPluginInfo.path;
    }

    private String getRemotePath() {
        return mPluginInfo == null ? "" : mPluginInfo.url;
    }

    /**
     * Resolved through mRecordVersion, so the result changes whenever the recorded version
     * changes, for example after reset.
     */
    public String getApkFilePath() {
        return getPathManager().getPluginApkPath(mPluginName, mRecordVersion);
    }

    public String getBaseApkFilePath() {
        return getPathManager().getPluginApkPath(mPluginName, mBaseVersion);
    }

    private String getCurrentExecutePath() {
        return getPathManager().getPluginDir(mPluginName, mRecordVersion);
    }

    private String getPrivateExecutePath() {
        return getPathManager().getExecuteSubDir(mPluginName);
    }

    private String getDexOptPath() {
        return getPathManager().getOatDir(mPluginName, mRecordVersion);
    }

    private String getPrivateDataPath() {
        return getPathManager().getDataPath(mPluginName);
    }

    /**
     * so lib path under the current version dir, created if it does not exist.
     *
     * @return so lib path
     */
    private String getSoLibPath() {
        // Builds "<pluginDir>/lib/<abi>" inside the directory of the recorded version. A failed
        // mkdirs is only logged and the path is still returned, so callers that need the directory
        // check it again.
        String versionDir = getPathManager().getPluginDir(mPluginName, mRecordVersion);
        String soLibPath = versionDir + File.separator + "lib" + File.separator + PluginUtils.getCpuAbi();
        File soLibPathFile = new File(soLibPath);
        if (!soLibPathFile.exists()) {
            boolean mkRet = soLibPathFile.mkdirs();
            if (mkRet) {
                PathManager.openPermission(soLibPathFile);
            } else {
                Log.e(PathManager.TAG, "mkdirs for " + soLibPathFile + " fail.");
            }
        }
        return soLibPath;
    }

    private String getCheckCodePath() {
        return getPathManager().getVersionCheckPath(mPluginName);
    }

    /**
     * Writes the base APK's MD5 once. It does nothing if the check-code file already exists or if
     * the base APK is not yet on disk. It is synchronized on this instance, the same monitor
     * update holds.
     */
    private synchronized void recordApkCheckCode() {
        File checkCodeFile = new File(getCheckCodePath());
        if (checkCodeFile.exists()) {
            return;
        }
        File baseApkFile = new File(getBaseApkFilePath());
        if (!baseApkFile.exists()) {
            //如果没有本地文件则直接返回
            return;
        }
        String baseApkMd5 = Md5Utils.md5OfFile(baseApkFile);
        Log.e(TAG, "record base apk check code: " + baseApkMd5 + ", check code path: " + checkCodeFile);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(checkCodeFile);
            // The string is written with the platform default charset and no line break.
            // PluginUtils.readCheckCode reads it back in ensureVersionValid.
            stream.write(baseApkMd5.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "record base apk check code error: ", e);
        } finally {
            PluginUtils.closeQuietly(stream);
        }
    }

    /**
     * Falls back to the base version. It clears the plugin's execute subdirectory with no
     * exclusion set, then renames the extracted directory to the base version. It returns whether
     * that rename succeeded.
     */
    private boolean reset() {
        mRecordVersion = mBaseVersion;
        PluginUtils.deletePathExcept(getPrivateExecutePath(), null);
        return resetVersion();
    }

    /**
     * 读取已解压的版本号，无效或低于基础版本时回退到基础版本
     */
    private void initPluginVersion() {
        mRecordVersion = PluginUtils.getExtractedVersion(mBaseApplication, mPluginName);
        // The null test comes first so Long.parseLong never sees null. For example, with a base of
        // "110", an extracted "105" gives 105 < 110 and falls back to "110". An extracted "120" is
        // kept.
        if (mRecordVersion == null || "0".equals(mRecordVersion) || Long.parseLong(mRecordVersion) < Long.parseLong(mBaseVersion)) {
            mRecordVersion = mBaseVersion;
            resetVersion();
        }
    }

    private boolean isBaseVersion() {
        return mBaseVersion.equals(mRecordVersion);
    }

    /**
     * Compares the stored check code with PluginInfo.md5, or, when md5 is null, with an MD5
     * computed from the local source file. Any mismatch calls reset. A missing check-code file is
     * treated as a first install and also calls reset.
     */
    private void ensureVersionValid() {
        if (new File(getCheckCodePath()).exists()) {
            String baseApkMd5 = PluginUtils.readCheckCode(mBaseApplication, getCheckCodePath());
            if (mPluginInfo.md5 != null) {
                if (!mPluginInfo.md5.equals(baseApkMd5)) {
                    reset();
                    Log.e(TAG, "base apk file has change, reset plugin version to " + mRecordVersion);
                }
            } else {
                Log.e(TAG, "no md5 in plugin info.");
                Context context = mBaseApplication;
                String localPath = getLocalPath();
                String localMd5 = "";
                if (context != null && localPath != null) {
                    try {
                        InputStream stream;
                        if (localPath.startsWith("asset://")) {
                            String assetPath = localPath.replace("asset://", "");
                            stream = context.getAssets().open(assetPath);
                        } else {
                            stream = new FileInputStream(new File(localPath));
                        }
                        localMd5 = Md5Utils.md5OfStream(stream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!localMd5.equals(baseApkMd5)) {
                    reset();
                    Log.e(TAG, "base apk file has change, reset plugin version to " + mRecordVersion);
                }
            }
        } else {
            reset();
            Log.e(TAG, "is first install app, reset plugin version to " + mRecordVersion);
        }
    }

    /**
     * Needs mPluginClassLoader and mResources from the earlier dex and package-info stages.
     * Third-party plugins get a ThirdPluginContext. Any failure, including the null-resources
     * check, becomes CodedException -103.
     */
    private PluginContext installPluginContext() throws CodedException {
        try {
            PluginContext pluginContext;
            if (isThirdPlugin()) {
                pluginContext = new ThirdPluginContext(mBaseApplication, mPluginClassLoader, this);
            } else {
                pluginContext = new PluginContext(mBaseApplication, mPluginClassLoader, this);
            }
            initPluginResources(pluginContext);
            return pluginContext;
        } catch (Exception e) {
            throw new CodedException(-103, e);
        }
    }

    private void initPluginResources(PluginContext pluginContext) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        Resources hostResources = mBaseApplication.getResources();
        if (mResources == null) {
            throw new NullPointerException("resources is null.");
        }

        // Bundled or merge-resource plugins get an AssetManager that AssetManagerHelper builds
        // from the host resources and the plugin APK path. Other plugins reuse the assets of their
        // own Resources object.
        AssetManager assetManager = mPluginInfo.bundle || mPluginInfo.mergeResource ? AssetManagerHelper.createAssetManager(hostResources, getApkFilePath())
                : mResources.getAssets();
        int packageId = 0;
        String apkFilePath = getApkFilePath();
        if (apkFilePath != null) {
            ZipFile zipFile = null;
            InputStream is = null;
            try {
                zipFile = new ZipFile(apkFilePath);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                // Scans the APK's zip entries for "resources.arsc" and stores the value that
                // PluginUtils.readDexVersion reads from that entry. Errors are printed and leave
                // packageId at 0.
                while (entries.hasMoreElements()){
                    ZipEntry entry = entries.nextElement();
                    if (entry != null && "resources.arsc".equals(entry.getName())) {
                        is = zipFile.getInputStream(entry);
                        packageId = PluginUtils.readDexVersion(is);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                PluginUtils.closeQuietly(zipFile);
                PluginUtils.closeQuietly(is);
            }
        }

        mPackageId = packageId;

        Log.e(TAG, "plugin: " + mPluginName + ", package id: " + mPackageId);

        // Display metrics and configuration come from the plugin Resources, while the host
        // Resources object is passed alongside them.
        pluginContext.initResources(assetManager, mResources.getDisplayMetrics(), mResources.getConfiguration(), hostResources);
    }

    /**
     * Keeps only the current version's directory, the check-code file and, for remote plugins, the
     * base APK. It deletes everything else under the plugin's execute subdirectory, which removes
     * files left by older versions.
     */
    private void removeInvalidVersion() {
        HashSet<String> filterFiles = new HashSet<>();
        filterFiles.add(getPathManager().getPluginDir(mPluginName, mRecordVersion));
        if (isRemotePlugin()) {
            filterFiles.add(getBaseApkFilePath());
        }
        filterFiles.add(getPathManager().getVersionCheckPath(mPluginName));
        File extractedDir = PluginUtils.findExtractedFile(mBaseApplication, mPluginName);
        if (extractedDir != null) {
            // Renames the extracted directory to the recorded version so it matches what
            // initPluginVersion reads next time. The rename result is ignored.
            extractedDir.renameTo(new File(extractedDir.getParent(), mRecordVersion));
        }
        PluginUtils.deletePathExcept(getPrivateExecutePath(), filterFiles);
    }

    /**
     * Does nothing when the APK for the recorded version is already on disk. Otherwise it restores
     * the base APK, downloading it when there is no local path and copying it otherwise, then
     * records its check code. Non-coded failures are wrapped as -100.
     */
    private void installPluginApk() throws CodedException {
        try {
            File apkFile = new File(getApkFilePath());
            if (apkFile.exists()) {
                return;
            }
            //recovery version, delete extracted dir
            reset();
            if (getLocalPath() == null || "".equals(getLocalPath())) {
                Log.e(TAG, "install remote plugin: " + getRemotePath());
                downloadPlugin(getRemotePath(), getApkFilePath());
            } else {
                Log.e(TAG, "install local plugin: " + getLocalPath());
                PluginUtils.copyPluginFile(this, mBaseApplication, getLocalPath(), getApkFilePath());
            }
            recordApkCheckCode();
        } catch (Exception e) {
            if(e instanceof CodedException){
                throw (CodedException)e;
            }else{
                throw new CodedException(-100, e);
            }
        }
    }

    /**
     * Requires free space of three times the declared size at the base APK location. The
     * multiplier 3L forces long arithmetic, so a large size does not overflow.
     */
    private void downloadPlugin(String url, String downloadDest) throws Exception {
        StringUtils2.checkStorageSpace(mPluginInfo.size * 3L, getBaseApkFilePath());
        DownloadTask downloadTask = new DownloadTask(mPluginInfo, url, downloadDest);
        FutureTask<Exception> futureTask = new FutureTask<>(downloadTask);
        // Runs the download synchronously on the calling thread, so get returns at once. A
        // returned exception is rethrown. An exception thrown by the task itself reaches the
        // caller wrapped in ExecutionException.
        futureTask.run();
        Exception taskException = futureTask.get();
        if (taskException != null) {
            throw taskException;
        }
    }

    private void installPluginPackageInfo() throws CodedException {
        try {
            // The host package info is loaded only to copy its permissions onto the plugin's
            // package info.
            PackageInfo hostPkgInfo = mBaseApplication.getPackageManager().getPackageInfo(
                    mBaseApplication.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Reads the plugin's own package info and signatures from the APK. It then replaces
            // permissions, flags, uid and source paths with host values, so the plugin runs with
            // the host's identity.
            mPackageInfo = PluginUtils.getPackageInfoWithSignatures(mBaseApplication.getPackageManager(),getApkFilePath());
            Log.e(TAG, "read signatures from apk, signatures is null?: " + (mPackageInfo.signatures == null));

            mPackageInfo.requestedPermissions = hostPkgInfo.requestedPermissions;
            mPackageInfo.requestedPermissionsFlags = hostPkgInfo.requestedPermissionsFlags;
            mPackageInfo.permissions = hostPkgInfo.permissions;
            mPackageInfo.applicationInfo.flags = mBaseApplication.getApplicationInfo().flags;
            mPackageInfo.applicationInfo.publicSourceDir = getApkFilePath();
            mPackageInfo.applicationInfo.sourceDir = getApkFilePath();
            // Third-party plugins get a private data directory and only their own library
            // directory. Other plugins share the host data directory.
            if(isThirdPlugin()) {
                mPackageInfo.applicationInfo.dataDir = getPathManager().getDataPath(mPluginName);
                mPackageInfo.applicationInfo.nativeLibraryDir = getSoLibPath();
            } else {
                mPackageInfo.applicationInfo.dataDir = mBaseApplication.getApplicationInfo().dataDir;
                if (isOptStartUp()) {
                    mPackageInfo.applicationInfo.nativeLibraryDir = mBaseApplication.getApplicationInfo().nativeLibraryDir;
                } else {
                    // This builds a colon-separated search list with the plugin's library
                    // directory first, for example "<pluginDir>/lib/<abi>:<host
                    // nativeLibraryDir>". With opt start-up, only the host directory is used.
                    mPackageInfo.applicationInfo.nativeLibraryDir = getSoLibPath() + ":" +
                            mBaseApplication.getApplicationInfo().nativeLibraryDir;
                }
            }
            Log.e(TAG, "private data path is: " + mPackageInfo.applicationInfo.dataDir);
            mPackageInfo.applicationInfo.uid = mBaseApplication.getApplicationInfo().uid;
            // This must come after sourceDir and publicSourceDir are set. The package manager
            // builds the plugin's Resources from this applicationInfo.
            mResources = mBaseApplication.getPackageManager().getResourcesForApplication(mPackageInfo.applicationInfo);
            if(isThirdPlugin()) {
                PluginUtils.addLoadedApk(mPackageInfo.applicationInfo);
            }
        } catch (Exception e) {
            throw new CodedException(-104, e);
        }
    }

    /**
     * Runs only when dynamic proxying is enabled. It parses the plugin manifest into mLoadedApk,
     * and failures become -107.
     */
    private void installLoadedApk() throws CodedException {
        try {
            mLoadedApk = new PluginPackage(mBaseApplication, this.getApkFilePath(), mPluginName, this.isThirdPlugin(), mPackageInfo);
            mLoadedApk.parseManifest();
        } catch (Exception e) {
            throw new CodedException(-107, e);
        }
    }

    /**
     * Builds the plugin class loader from the APK, the per-version oat directory and the native
     * library path chosen in installPluginPackageInfo, so that stage must run first.
     */
    private void installPluginDex() throws CodedException {
        try {
            if (mBaseClassLoader == null) {
                throw new NullPointerException("base classloader is null, please check init.");
            }
            mPluginClassLoader = new PluginClassLoader(getApkFilePath(), getDexOptPath(), mPackageInfo.applicationInfo.nativeLibraryDir, mBaseClassLoader);
            // In opt start-up mode, DexInstaller is given the host's package code path instead of
            // the plugin APK. Otherwise it installs from the plugin APK.
            if (isOptStartUp()) {
                Log.e(TAG, "isOptStartUp, install multi dex from host: " + mBaseApplication.getPackageCodePath());
                DexInstaller.install(mBaseApplication, mBaseApplication.getPackageCodePath(), getDexOptPath(), mPluginClassLoader,mPluginName);
                Log.e(TAG, "isOptStartUp, install complete, classloader: " + mPluginClassLoader);
            } else {
                DexInstaller.install(mBaseApplication, getApkFilePath(), getDexOptPath(), mPluginClassLoader,mPluginName);
            }
        } catch (Exception e) {
            throw new CodedException(-102, e);
        }
    }

    /**
     * The ".mark" file records that extraction finished. It is created only after a successful
     * extract, so an interrupted extraction is retried on the next install. Failures become -101.
     */
    private void installPluginSoLib() throws CodedException {
        try {
            File soLibPathFile = new File(getSoLibPath());
            if (!soLibPathFile.isDirectory()) {
                throw new IOException("so lib is not a directory");
            }
            File markFile = new File(soLibPathFile, ".mark");
            if (markFile.exists()) {
                return;
            }

            File apkFile = new File(getApkFilePath());
            PluginUtils.extractNativeLibs(apkFile, getSoLibPath());

            if (!markFile.createNewFile()) {
                throw new IOException("create file: " + apkFile + " fail.");
            }
        } catch (Exception e) {
            throw new CodedException(-101, e);
        }
    }

    /**
     * Stores whatever getPackageArchiveInfo returns, even on a mismatch. It succeeds only if the
     * APK's versionCode, as a string, equals the recorded version. For example, versionCode 120
     * matches "120" but not "0120".
     */
    private boolean preparePackageInfo() {
        PackageInfo launchInfo =
                mBaseApplication.getPackageManager().getPackageArchiveInfo(getApkFilePath(), 0);
        mPackageInfo = launchInfo;
        if (launchInfo == null) {
            return false;
        }
        return String.valueOf(launchInfo.versionCode).equals(mRecordVersion);
    }

    private boolean preparePluginApk() {
        File apkFile = new File(getApkFilePath());
        if (apkFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Unlike installPluginSoLib, this ignores the marker and always re-extracts into a cleared
     * library directory. getSoLibPath is called again after the deletion, and it recreates the
     * directory if it is missing.
     */
    private boolean preparePluginSoLib() {
        PluginUtils.deletePathExcept(getSoLibPath(), null);
        File soLibPathFile = new File(getSoLibPath());
        if (soLibPathFile.isDirectory()) {
            File apkFile = new File(getApkFilePath());
            try {
                PluginUtils.extractNativeLibs(apkFile, getSoLibPath());
                File markFile = new File(soLibPathFile, ".mark");
                if (!markFile.createNewFile()) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Clears the oat directory, then runs DexInstaller with a new loader that is never stored.
     * mPluginClassLoader is left unchanged. The library path here is only the plugin's own
     * directory.
     */
    private boolean preparePluginDex() {
        if (mBaseClassLoader == null) {
            return false;
        }
        PluginClassLoader loader;
        try {
            PluginUtils.deletePathExcept(getDexOptPath(), null);
            loader = new PluginClassLoader(getApkFilePath(), getDexOptPath(), getSoLibPath(), mBaseClassLoader);
            DexInstaller.install(mBaseApplication, getApkFilePath(), getDexOptPath(), loader,mPluginName);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "prepare plugin dex fail: ", e);
            return false;
        }
    }

    /**
     * Resets the install step to INSTALL_NOP so the next install starts from the beginning. The &&
     * means revertVersion runs only if deleting the current version's directory succeeded.
     */
    private boolean removeCurrentPlugin() {
        mInstallResult.installState = InstallStep.INSTALL_NOP;
        return PluginUtils.deletePathExcept(getCurrentExecutePath(), null) && revertVersion();
    }

    /**
     * Renames the extracted directory to the part of its name before the first "-", or to "0" if
     * the name has no "-". For example, "120-110" becomes "120" and "120" becomes "0".
     */
    public boolean revertVersion() {
        File extractedDir = PluginUtils.findExtractedFile(mBaseApplication, mPluginName);
        if (extractedDir != null) {
            String[] versions = extractedDir.getName().split("-");
            String version = versions.length == 1 ? "0" : versions[0];
            File destDir = new File(extractedDir.getParent(), version);
            return extractedDir.renameTo(destDir);
        }
        return false;
    }

    /**
     * Returns false when no extracted directory exists. Otherwise it reports whether renaming it
     * to the base version succeeded.
     */
    public boolean resetVersion() {
        File extractedDir = PluginUtils.findExtractedFile(mBaseApplication, mPluginName);
        if (extractedDir == null) {
            return false;
        }
        File destDir = new File(extractedDir.getParent(), mBaseVersion);
        return extractedDir.renameTo(destDir);
    }

    /**
     * Chooses the Application class from the manifest, then from PluginInfo.application, then
     * falls back to the default AgilePluginApplication. It loads the class through the plugin
     * loader and needs a public no-argument constructor. Failures here or in attach/onCreate
     * become -105.
     */
    private void initApplication(PluginContext pluginContext) throws CodedException {
        String applicationClassName = null;
        Class appClazz = null;
        try {
            applicationClassName = mPackageInfo.applicationInfo == null ? null : mPackageInfo.applicationInfo.className;
            if (TextUtils.isEmpty(applicationClassName)) {
                applicationClassName = mPluginInfo.application;
            }
            if (TextUtils.isEmpty(applicationClassName)) {
                applicationClassName = "com.calbetra.agileplugin.component.AgilePluginApplication";
            }
            Log.e(TAG, "application class: " + applicationClassName);
            appClazz = mPluginClassLoader.loadClass(applicationClassName);
            mPluginApplication = (Application) appClazz.newInstance();
        } catch (Exception e) {
            throw new CodedException(-105, "can not load application class.", e);
        }
        try {
            // getMethod finds only public methods, inherited ones included. Each of the three
            // optional setters may be missing, which is only logged.
            Method setHostAppMethod = appClazz.getMethod("setHostApplication", Application.class);
            setHostAppMethod.setAccessible(true);
            setHostAppMethod.invoke(mPluginApplication, mBaseApplication);
        } catch (Exception e) {
            Log.e(TAG, "no setHostApplication");
        }
        try {
            Method setPackageInfoMethod = appClazz.getMethod("setPackageInfo", PackageInfo.class);
            setPackageInfoMethod.setAccessible(true);
            setPackageInfoMethod.invoke(mPluginApplication, mPackageInfo);
        } catch (Exception e) {
            Log.e(TAG, "no setPackageInfo");
        }
        try {
            Method setPluginInfoMethod = appClazz.getMethod("setPluginInfo", Map.class);
            setPluginInfoMethod.setAccessible(true);
            // Passes start-up mode, plugin type, plugin name, a bridge object and the
            // dynamic-proxy flag. The process names are added only when dynamic proxying is
            // enabled.
            Map<String, Object> extra = new HashMap<>();
            extra.put("is_opt_startup", isOptStartUp());
            extra.put("is_third_plugin", isThirdPlugin());
            extra.put("agile_plugin_name", getPluginName());
            extra.put("agile_plugin_bridge", new AgilePluginBridge());
            extra.put("dynamic_proxy_enable", isDynamicProxyEnable());
            if (isDynamicProxyEnable()) {
                extra.put("dynamic_processes",
                        new ArrayList(DynamicProxyManager.getInstance().registry.processNames).toArray());
            }
            setPluginInfoMethod.invoke(mPluginApplication, extra);
        } catch (Exception e) {
            Log.e(TAG, "no setPluginInfo");
        }
        try {
            // attachBaseContext is protected in ContextWrapper, so it is looked up there and made
            // accessible. It runs before onCreate so the plugin Application already has the plugin
            // context as its base.
            Method attachBaseContextMethod = ContextWrapper.class.getDeclaredMethod("attachBaseContext", new Class[]{Context.class});
            attachBaseContextMethod.setAccessible(true);
            attachBaseContextMethod.invoke(mPluginApplication, new Object[]{pluginContext});

            Method onCreateMethod = Application.class.getDeclaredMethod("onCreate");
            onCreateMethod.setAccessible(true);
            onCreateMethod.invoke(mPluginApplication);

        } catch (Exception e) {
            throw new CodedException(-105, "init application error.", e);
        }
    }

    /**
     * Records the failure code and exception, then calls removeCurrentPlugin. That call overwrites
     * installState with INSTALL_NOP, so the listener sees INSTALL_NOP as the step while errorCode
     * and exception carry the failure.
     */
    private void handleInstallException(CodedException e, InstallListener installListener) {
        mInstallState = STATE_INSTALL_FAIL;
        mInstallResult.updateState(InstallStep.INSTALL_FAIL);
        mInstallResult.errorCode = e.exceptionId;
        mInstallResult.exception = e;
        removeCurrentPlugin();
        installListener.onInstallResult(mInstallResult);
    }

    /**
     * 分为多阶段
     * 1、installPluginApk
     * 2、installPluginPackageInfo
     * 3、installLoadedApk（仅支持动态代理时）
     * 4、installPluginSoLib
     * 5、installPluginDex
     * 6、installPluginContext
     * 7、initApplication（主线程）
     *
     * @param completeInstallStep 安装到此步骤即暂停
     */
    public void install(InstallStep completeInstallStep, final InstallListener installListener) {
        // If the result already reached the requested step, the listener is called at once on the
        // calling thread, without taking the lock or doing any work.
        if (mInstallResult.installState.compareTo(completeInstallStep) >= 0) {
            installListener.onInstallResult(mInstallResult);
            return;
        }
        mInstallAndUpdateLock.lock();
        try {
            // Every call repeats the debug check and the version checks, even when resuming, so a
            // changed base APK is detected before any stage is skipped.
            mInstallResult.updateState(InstallStep.INSTALL_PRE_INIT);
            mInstallState = STATE_INSTALLING;
            checkRunDebugMode();
            ensureVersionValid();
            initPluginVersion();
            removeInvalidVersion();
            // Each stage runs only if the recorded step is still below it, so a resumed install
            // skips finished stages. isPauseInstall then stops once the requested step is reached.
            if (mInstallResult.installState.compareTo(InstallStep.INSTALL_APK) < 0) {
                mInstallResult.updateState(InstallStep.INSTALL_APK);
                installPluginApk();
                if (isPauseInstall(completeInstallStep, installListener)) {
                    return;
                }
            }
            if (mInstallResult.installState.compareTo(InstallStep.INSTALL_PACKAGE_INFO) < 0) {
                mInstallResult.updateState(InstallStep.INSTALL_PACKAGE_INFO);
                installPluginPackageInfo();
                if (isPauseInstall(completeInstallStep, installListener)) {
                    return;
                }
            }
            if (isDynamicProxyEnable()) {
                Log.e(TAG, "this plugin support dynamic proxy.");
                if (mInstallResult.installState.compareTo(InstallStep.INSTALL_LOADED_APK) < 0) {
                    mInstallResult.updateState(InstallStep.INSTALL_LOADED_APK);
                    installLoadedApk();
                    if (isPauseInstall(completeInstallStep, installListener)) {
                        return;
                    }
                }
            }
            if (mInstallResult.installState.compareTo(InstallStep.INSTALL_SO) < 0) {
                mInstallResult.updateState(InstallStep.INSTALL_SO);
                installPluginSoLib();
                if (isPauseInstall(completeInstallStep, installListener)) {
                    return;
                }
            }
            if (mInstallResult.installState.compareTo(InstallStep.INSTALL_DEX) < 0) {
                mInstallResult.updateState(InstallStep.INSTALL_DEX);
                installPluginDex();
                if (isPauseInstall(completeInstallStep, installListener)) {
                    return;
                }
            }
            if (mInstallResult.installState.compareTo(InstallStep.INSTALL_CONTEXT) < 0) {
                mInstallResult.updateState(InstallStep.INSTALL_CONTEXT);
                mPluginContext = installPluginContext();
                if (isPauseInstall(completeInstallStep, installListener)) {
                    return;
                }
            }
        } catch (CodedException e) {
            handleInstallException(e, installListener);
            return;
        } catch (Exception e) {
            // Unexpected exceptions from the stages or the version checks are reported with code
            // -1000.
            handleInstallException(new CodedException(-1000, e), installListener);
            return;
        } finally {
            mInstallAndUpdateLock.unlock();
        }
        // The application step is posted to the main thread. The listener is called from there on
        // success or failure, so install returns before the plugin Application exists.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInstallResult.installState.compareTo(InstallStep.INSTALL_APPLICATION) < 0) {
                        mInstallResult.updateState(InstallStep.INSTALL_APPLICATION);
                        initApplication(mPluginContext);
                        mInstallState = STATE_INSTALLED;
                    }
                    mInstallResult.updateState(InstallStep.INSTALL_COMPLETE);
                    installListener.onInstallResult(mInstallResult);
                } catch (CodedException e) {
                    handleInstallException(e, installListener);
                }
            }
        };
        TaskQueue.mainHandler.post(runnable);
    }

    /**
     * Step ordering uses InstallStep.compareTo. Reaching or passing the requested step sets
     * STATE_INSTALL_PAUSE and reports the current result.
     */
    private boolean isPauseInstall(InstallStep completeInstallStep, InstallListener installListener) {
        if (mInstallResult.installState.compareTo(completeInstallStep) >= 0) {
            mInstallState = STATE_INSTALL_PAUSE;
            installListener.onInstallResult(mInstallResult);
            return true;
        }
        return false;
    }

    /**
     * 对插件进行升级
     */
    public synchronized PluginUpdateInfo update() {
        // Debug mode, bundled plugins and an update already in progress all return a
        // PluginUpdateInfo with code -2 without touching disk.
        if (StringUtils2.isDebug) {
            Log.e(TAG, "is debug mode, forbid plugin update.");
            return new PluginUpdateInfo(mPluginName, -2);
        }

        if (isBundle()) {
            Log.e(TAG, "is bundle, do not update.");
            return new PluginUpdateInfo(mPluginName, -2);
        }
        isThirdPlugin();

        if (mUpdateState == STATE_UPDATING) {
            Log.e(TAG, "the plugin is updating.");
            return new PluginUpdateInfo(mPluginName, -2);
        }
        if (mUpdateState == STATE_UPDATED && mUpdateResult != null && mUpdateResult.needRestart) {
            Log.e(TAG, "the plugin has update wait to install.");
            return mUpdateResult;
        }
        mInstallAndUpdateLock.lock();
        try {
            mUpdateState = STATE_UPDATING;
            // Re-validates the version and makes sure the APK exists before
            // PluginUtils.updatePlugin runs, all while holding the shared lock.
            ensureVersionValid();
            initPluginVersion();
            installPluginApk();
            mUpdateResult = PluginUtils.updatePlugin(this, mBaseApplication);
            // An update found while the plugin is paused or fully installed is marked as needing a
            // restart. Later calls then return it from the STATE_UPDATED check above.
            mUpdateResult.needRestart = mInstallState == STATE_INSTALL_PAUSE || mInstallState == STATE_INSTALLED;
            // Only resultCode 1 moves to STATE_UPDATED. Any other code allows another update
            // attempt.
            if (mUpdateResult.resultCode == 1) {
                mUpdateState = STATE_UPDATED;
            } else {
                mUpdateState = STATE_WAIT_UPDATE;
            }
            return mUpdateResult;
        } catch (Exception e) {
            mUpdateState = STATE_WAIT_UPDATE;
            // Exceptions are turned into a PluginUpdateInfo carrying -1, -1000 and the exception,
            // and the update state is restored.
            return new PluginUpdateInfo(mPluginName, -1, -1000
                    , e);
        } finally {
            mInstallAndUpdateLock.unlock();
        }
    }

    /**
     * 只更新版本号，仅当版本号存在有效值的时候更新记录版本
     *
     * @param upgradeVersion 新版本的版本号
     * @return 更新是否成功
     */
    public boolean upgradeVersion(String upgradeVersion) {
        // The version is not checked numerically. The next install or update runs
        // initPluginVersion, which replaces a value below the base version.
        if (upgradeVersion == null) return false;
        mRecordVersion = upgradeVersion;
        return true;
    }

    public boolean isOptStartUp() {
        // True only on the base version with the flag set and no debug APK loaded. The update path
        // never counts as opt start-up.
        return isBaseVersion() && mPluginInfo.optStartUp && !mIsLoadDebugApk;
    }

    public boolean isThirdPlugin() {
        return mPluginInfo.isThird;
    }

    public boolean isDynamicProxyEnable() {
        // Third-party plugins always count as dynamic-proxy enabled, whatever their own flag says.
        return mPluginInfo.isThird || mPluginInfo.dynamicProxyEnable;
    }

    public Resources getResources() {
        return mResources;
    }

    public PluginClassLoader getClassLoader() {
        return mPluginClassLoader;
    }

    public Application getApplication() {
        return mPluginApplication;
    }

    public Application getBaseApplication() {
        return mBaseApplication;
    }

    public PluginContext getPluginContext() {
        return mPluginContext;
    }

    public PluginInstallResult getInstallResult() {
        return mInstallResult;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public String getBaseVersion() {
        return mBaseVersion;
    }

    public InstallStep getInstallStep() {
        return mInstallResult.installState;
    }

    public int getInstallState() {
        return mInstallState;
    }

    public String getVersionCode() {
        // Before package info is read this returns the recorded version string, and afterwards the
        // APK's versionCode.
        return mPackageInfo == null ? mRecordVersion : String.valueOf(mPackageInfo.versionCode);
    }

    public String getVersionName() {
        return mPackageInfo == null ? String.valueOf(0) : mPackageInfo.versionName;
    }

    /**
     * Checks run in this order: APK, package info, native libraries, dex. The first failure
     * removes the current version and returns its code: -200 for a missing APK, -203 for
     * unreadable or mismatched package info, -201 for libraries and -202 for dex.
     */
    public int prepare() {
        if (!preparePluginApk()) {
            removeCurrentPlugin();
            return -200;
        }
        if (!preparePackageInfo()) {
            removeCurrentPlugin();
            return -203;
        }

        if (!preparePluginSoLib()) {
            removeCurrentPlugin();
            return -201;
        }

        if (!preparePluginDex()) {
            removeCurrentPlugin();
            return -202;
        }
        return PREPARE_SUCCESS;
    }

    public int getPackageId() {
        return mPackageId;
    }

    public PluginInfo getPluginInfo() {
        return mPluginInfo;
    }

    public PluginPackage getLoadedApk() {
        return mLoadedApk;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public boolean isRemotePlugin() {
        // A plugin counts as remote when PluginInfo.path is empty. installPluginApk then downloads
        // it, and removeInvalidVersion keeps its base APK.
        return TextUtils.isEmpty(mPluginInfo.path);
    }

    public boolean isBundle(){
        return mPluginInfo.bundle;
    }

    /**
     * Called on the install caller's thread for early returns, pauses and stage failures. It is
     * called on the main thread once the application step runs.
     */
    public interface InstallListener {
        void onInstallResult(PluginInstallResult result);
    }
}
