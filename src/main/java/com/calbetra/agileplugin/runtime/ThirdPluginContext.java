/*
 * Extends the plugin context so a third-party plugin reports its own package name and keeps its
 * files, caches, databases and preferences under directories and keys that PathManager derives
 * from the plugin name. Internal paths come from the PathManager for the host context, and
 * external ones come from its external instance. Database and preference operations map the
 * caller's name first and then defer to the wrapped context with the mapped absolute path or key.
 */
package com.calbetra.agileplugin.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.calbetra.agileplugin.AgilePlugin;

import app.util.StringUtils2;
import app.util.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import v.c.plugin.storage.PathManager;

public class ThirdPluginContext extends PluginContext{
    
    public ThirdPluginContext(Context hostContext, ClassLoader classLoader, AgilePlugin agilePlugin) {
        super(hostContext, classLoader, agilePlugin);
    }

    public String getPackageName() {
        return mAgilePlugin.getPackageInfo().packageName;
    }
    
    public File getDatabasePath(String name) {
        // A bare name such as notes.db resolves under the plugin's databases directory; a name
        // containing a separator, such as /sdcard/x.db, is used as the path itself.
        if (!name.contains(File.separator)) {
            return new File(getPathManager().getDatabasesDir(mAgilePlugin.getPluginName()), name);
        } else {
            return new File(name);
        }   
    }    
    
    public File getDataDir() {
        return getPathManager().getDataDir(mAgilePlugin.getPluginName());
    }   
    
    public File getFilesDir() {
        return getPathManager().getFilesDir(mAgilePlugin.getPluginName());
    }
    
    public File[] getExternalMediaDirs() {
        PathManager pm = PathManager.getExternalInstance(mBaseContext);
        String pluginName = mAgilePlugin.getPluginName();
        File rootPath = new File(StringUtils2.concat(new StringBuilder().append(pm.getDataPath(pluginName)), File.separator, "media"));
        // A failed mkdirs is only logged; the path is returned whether or not the directory
        // exists.
        if(!rootPath.exists() && !rootPath.mkdirs()) {
            StringUtils2.appendAndLog(rootPath, StringUtils2.builderOf("mkdirs for "), " fail.", PathManager.TAG);
        } 

        return new File[]{rootPath};
    }
    
    public File getExternalCacheDir() {
        return PathManager.getExternalInstance(mBaseContext).getCacheDir(mAgilePlugin.getPluginName());
    }

    public File[] getExternalCacheDirs() {
        return new File[]{getExternalCacheDir()};
    }        
    
    public File getExternalFilesDir(String type) {
        // A null or empty type gives the plugin's external files directory itself; a type such as
        // Pictures gives a Pictures subdirectory of it, created on demand.
        if (type == null || "".equals(type)) {
            return PathManager.getExternalInstance(mBaseContext).getFilesDir(mAgilePlugin.getPluginName());
        } else {
            PathManager pm = PathManager.getExternalInstance(mBaseContext);
            String pluginName = mAgilePlugin.getPluginName();
            File rootPath = new File(StringUtils2.concat(new StringBuilder().append(pm.getFilesDir(pluginName)), File.separator, type));
            if(!rootPath.exists() && !rootPath.mkdirs()) {
                StringUtils2.appendAndLog(rootPath, StringUtils2.builderOf("mkdirs for "), " fail.", PathManager.TAG);
            } 
    
            return rootPath;
        }
    }
    
    public File[] getExternalFilesDirs(String type) {
        return new File[]{getExternalFilesDir(type)};
    }    
    
    public boolean moveDatabaseFrom(Context sourceContext, String name){
        // The super calls receive an absolute path, so the wrapped context acts on the plugin's
        // file rather than a same-named one in the host's databases folder.
        return super.moveDatabaseFrom(sourceContext, getDatabasePath(name).getAbsolutePath());
    }
    
    public File getCacheDir() {
        return getPathManager().getCacheDir(mAgilePlugin.getPluginName());
    }
    
    public File getDir(String dir, int mode) {
        PathManager pm  = getPathManager();
        String pluginName = mAgilePlugin.getPluginName();
        // Follows the platform's app_ prefix: getDir("webview", mode) yields the plugin data path
        // plus app_webview, and the mode argument is not used.
        String newDir = StringUtils2.appendAndBuild(new StringBuilder().append(pm.getDataPath(pluginName)).append(File.separator), "app_", dir);
        
        File pathFile = new File(newDir);

        if(!pathFile.exists() && !pathFile.mkdirs()) {
            StringUtils2.appendAndLog(pathFile, StringUtils2.builderOf("mkdirs for "), " fail.", PathManager.TAG);
        }           
        
        return pathFile;
    }    
    
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // The name is mapped through getPluginKey together with the plugin name, so the preference
        // file the host context opens depends on which plugin asked.
        return super.getSharedPreferences(getPathManager().getPluginKey(name, mAgilePlugin.getPluginName()), mode);
    }
    
    public File getFileStreamPath(String name) {
        return new File(getFilesDir(), name);
    }
    
    public boolean deleteDatabase(String name) {
        return super.deleteDatabase(getDatabasePath(name).getAbsolutePath());
    }
    
    public String[] databaseList() {
        // File.list returns null rather than an empty array when the databases directory does not
        // exist.
        return getPathManager().getDatabasesDir(mAgilePlugin.getPluginName()).list();
    }
    
    public boolean deleteFile(String name) {
        // Returns false when the file is absent or cannot be removed.
        return new File(getFilesDir(), name).delete();
    }
    
    public boolean deleteSharedPreferences(String name) {
        String realName = getPathManager().getPluginKey(name, mAgilePlugin.getPluginName());
        return super.deleteSharedPreferences(realName); 
    }
    
    public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
        return super.moveSharedPreferencesFrom(sourceContext, getPathManager().getPluginKey(name, mAgilePlugin.getPluginName()));
    }
    
    public FileInputStream openFileInput(String name) throws FileNotFoundException{
        return new FileInputStream(new File(getFilesDir(), name));
    }
    
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException{
        // Only the MODE_APPEND bit is honoured, choosing append over truncate; other mode bits
        // have no effect.
        return new FileOutputStream(new File(getFilesDir(), name), (mode & Context.MODE_APPEND) != 0);
    }
    
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return super.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), mode, factory, errorHandler);
    }       
}
