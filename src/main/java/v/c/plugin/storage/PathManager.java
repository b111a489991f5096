/*
 * Lays out and creates the directories that hold plugin code and plugin data under one base path.
 * Two lazily created shared instances differ only in that base: scope 1 uses app-specific external
 * storage when it is usable, otherwise the app's private internal storage is used. Each getter
 * builds on its parent getter, so one call creates every missing level on the way. The base, the
 * data root and the execute tree get openPermission when newly created; other levels keep default
 * permissions. Creation failures are only logged and the path is still returned, so a caller may
 * get a directory that does not exist.
 */
package v.c.plugin.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.dynamic.PluginUtils;

import java.io.File;

public class PathManager {
    public static final String TAG = PluginUtils.logTag("PathManager");
    public static volatile PathManager externalInstance = null;
    public static volatile PathManager internalInstance = null;

    public String basePath;

    public PathManager(Context context, int storageScope) {
        // External storage is chosen only for scope 1, when storage is mounted or not removable
        // and getExternalCacheDir is non-null. The base is then 'agile_plugin' next to the cache
        // dir, inside the app's external data directory.
        if (storageScope == 1 && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
            File externalPluginDir = new File(context.getExternalCacheDir().getParentFile().getAbsolutePath(), "agile_plugin");
            this.basePath = externalPluginDir.getAbsolutePath();
        } else {
            // Context.getDir with mode 0 (private) creates the directory if needed; Android
            // prefixes its name with 'app_'.
            this.basePath = context.getDir("agile_plugin", 0).getAbsolutePath();
        }
    }

    /**
     * Returns the shared external storage root, independent of any instance's basePath.
     */
    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The context is used only by the call that creates the instance; later calls return the same
     * object regardless of the context passed.
     */
    public static PathManager getInstance(Context context) {
        if (internalInstance == null) {
            synchronized (PathManager.class) {
                if (internalInstance == null) {
                    internalInstance = new PathManager(context, 0);
                }
            }
        }
        return internalInstance;
    }

    public static PathManager getExternalInstance(Context context) {
        if (externalInstance == null) {
            synchronized (PathManager.class) {
                if (externalInstance == null) {
                    externalInstance = new PathManager(context, 1);
                }
            }
        }
        return externalInstance;
    }

    /**
     * Only the dots in the package name become underscores: ('1.2.0', 'com.example.demo') gives
     * 'agile_plugin_com_example_demo_1.2.0'.
     */
    public String getPluginKey(String pluginVersion, String pluginPackageName) {
        StringBuilder sbr = new StringBuilder();
        sbr.append("agile_plugin_");
        sbr.append(pluginPackageName.replace(".", "_"));
        sbr.append("_");
        sbr.append(pluginVersion);
        return sbr.toString();
    }

    /**
     * Resolves base/execute, creating it with openPermission on first use; plugin workspaces and
     * version checks hang under it.
     */
    public String getExecuteDir() {
        String executeDirPath = getBaseDir() + File.separator + "execute";
        File executeDir = new File(executeDirPath);
        if (!executeDir.exists()) {
            if (executeDir.mkdirs()) {
                openPermission(executeDir);
            } else {
                Log.e(TAG, "mkdirs for " + executeDir + " fail.");
            }
        }
        return executeDirPath;
    }

    //拼接路径并创建目录
    public String getExecuteSubDir(String subDirName) {
        // Creates base/execute/<subDirName>. The parent getter runs first, so mkdirs here normally
        // creates only the leaf, and each level gets its own openPermission.
        String executeDirPath = getExecuteDir() + File.separator + subDirName;
        File executeDir = new File(executeDirPath);
        if (!executeDir.exists()) {
            if (executeDir.mkdirs()) {
                openPermission(executeDir);
            } else {
                Log.e(TAG, "mkdirs for " + executeDir + " fail.");
            }
        }
        return executeDirPath;
    }

    /**
     * base/dynamic_proxy is created without openPermission, unlike the execute tree.
     */
    public String getDynamicProxyDir() {
        String dynamicProxyDirPath = getBaseDir() + File.separator + "dynamic_proxy";
        File dynamicProxyDir = new File(dynamicProxyDirPath);
        if (!dynamicProxyDir.exists() && !dynamicProxyDir.mkdirs()) {
            Log.e(TAG, "mkdirs for " + dynamicProxyDir + " fail.");
        }

        return dynamicProxyDirPath;
    }

    /**
     * Creates base/execute/<versionCheckDir> but returns the path of version_check.code inside it;
     * that file itself is not created.
     */
    public String getVersionCheckPath(String versionCheckDir) {
        String versionCheckDirPath = getExecuteDir() + File.separator + versionCheckDir;
        File versionDir = new File(versionCheckDirPath);
        if (!versionDir.exists()) {
            if (versionDir.mkdirs()) {
                openPermission(versionDir);
            } else {
                Log.e(TAG, "mkdirs for " + versionDir + " fail.");
            }
        }
        return versionCheckDirPath + File.separator + "version_check.code";
    }

    public String getVersionManagerDir() {
        String versionManagerDirPath = getBaseDir() + File.separator + "version_manager";
        File pluginVersionsDir = new File(versionManagerDirPath);
        if (!pluginVersionsDir.exists() && !pluginVersionsDir.mkdirs()) {
            Log.e(TAG, "mkdirs for " + pluginVersionsDir + " fail.");
        }

        return versionManagerDirPath;
    }

    /**
     * Per-package folder under base/version_manager, created without openPermission.
     */
    public File getVersionDir(String packageName) {
        File pluginPathFile = new File(getVersionManagerDir(), packageName);
        if (!pluginPathFile.exists()) {
            if (!pluginPathFile.mkdirs()) {
                Log.e(TAG, "mkdirs for " + pluginPathFile + " fail.");
            }
        }
        return pluginPathFile;
    }

    @SuppressLint({"SetWorldReadable"})
    public static void openPermission(File pluginMainFile) {
        // Gives owner-only write and read and execute for everyone. The calls short-circuit, so
        // once one fails the rest are skipped and the failure message is logged.
        if (pluginMainFile.setWritable(true, true) && pluginMainFile.setReadable(true, false) && pluginMainFile.setExecutable(true, false)) {
            Log.e(TAG, "open permission success for: " + pluginMainFile.getAbsolutePath());
        } else {
            Log.e(TAG, "open permission fail for: " + pluginMainFile.getAbsolutePath());
        }

    }

    /**
     * Root of every other path; a base that has been deleted is recreated on the next call.
     */
    public String getBaseDir() {
        File basePathFile = new File(basePath);
        if (!basePathFile.exists()) {
            if (basePathFile.mkdirs()) {
                openPermission(basePathFile);
            } else {
                Log.e(TAG, "mkdirs for " + basePathFile + " fail.");
            }
        }
        return basePath;
    }

    //获取插件工作区路径
    public String getPluginDir(String pluginSubPath, String pluginId) {
        // Workspace base/execute/<pluginSubPath>/<pluginId>; for example ('p', '7') gives
        // '<base>/execute/p/7'.
        String pluginDir = getExecuteSubDir(pluginSubPath)
                + File.separator + pluginId;
        File pluginDirFile = new File(pluginDir);
        if (!pluginDirFile.exists()) {
            if (pluginDirFile.mkdirs()) {
                openPermission(pluginDirFile);
            }else{
                Log.e(TAG, "mkdirs for " + pluginDirFile + " fail.");
            }
        }
        return pluginDir;
    }

    //创建并返回插件数据存储目录
    public String getDataRootDir() {
        // base/data, the root for per-context data folders, gets openPermission when created.
        String dataDirPath = getBaseDir() + File.separator + "data";
        File dataDir = new File(dataDirPath);
        if (!dataDir.exists()) {
            if (dataDir.mkdirs()) {
                openPermission(dataDir);
            } else {
                Log.e(TAG, "mkdirs for " + dataDir + " fail.");
            }
        }
        return dataDirPath;
    }

    public File getDataDir(String dirName) {
        File dir = new File(getDataPath(dirName));
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "mkdirs for " + dir + " fail.");
        }
        return dir;
    }

    /**
     * base/data/<dirName>, created without openPermission; getDataDir returns this same path as a
     * File.
     */
    public String getDataPath(String dirName) {
        String datapath = getDataRootDir() + File.separator + dirName;
        File dirs = new File(datapath);
        if (!dirs.exists() && !dirs.mkdirs()) {
            Log.e(TAG, "mkdirs for " + dirs + " fail.");
        }
        return datapath;
    }

    /**
     * databases, files and cache sit under base/data/<contextName>, so getFilesDir('x') gives
     * '<base>/data/x/files'; each is created without openPermission.
     */
    public File getDatabasesDir(String contextName) {
        File dir = new File(getDataPath(contextName) + File.separator + "databases");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "mkdirs for " + dir + " fail.");
        }
        return dir;
    }

    public File getFilesDir(String contextName) {
        File dir = new File(getDataPath(contextName) + File.separator + "files");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "mkdirs for " + dir + " fail.");
        }
        return dir;
    }

    public File getCacheDir(String contextName) {
        File dir = new File(getDataPath(contextName) + File.separator + "cache");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "mkdirs for " + dir + " fail.");
        }
        return dir;
    }


    /**
     * The 'oat' folder inside the plugin workspace, created with openPermission.
     */
    public String getOatDir(String pluginSubDir, String pluginId) {
        String oatDirPath = getPluginDir(pluginSubDir, pluginId)
                + File.separator + "oat";
        File oatDir = new File(oatDirPath);
        if (!oatDir.exists()) {
            if (oatDir.mkdirs()) {
                openPermission(oatDir);
            } else {
                Log.e(TAG, "mkdirs for " + oatDir + " fail.");
            }
        }
        return oatDirPath;
    }

    //获取apk存放路径

    public String getPluginApkPath(String pluginSubPath, String pluginId) {
        // Returns '<plugin workspace>/plugin.apk'; only the workspace directory is created, never
        // the apk file.
        String pluginDir = getPluginDir(pluginSubPath, pluginId);
        if (pluginDir == null) return null;
        File pluginDirFile = new File(pluginDir);
        if (!pluginDirFile.exists()) {
            if (pluginDirFile.mkdirs()) {
                openPermission(pluginDirFile);
            } else {
                Log.e(TAG, "mkdirs for " + pluginDirFile + " fail.");
            }
        }
        return pluginDir + File.separator + "plugin.apk";
    }
}
