/*
 * Loads classes from a plugin's dex path with the boot loader as the DexClassLoader parent, so
 * plugin code is found before any app class, and falls back to a separately stored loader only
 * when the plugin lacks the class.
 */
package com.calbetra.agileplugin.runtime;

import dalvik.system.DexClassLoader;

public class PluginClassLoader extends DexClassLoader {
    public ClassLoader mParentClassLoader = null;
    public String mDexPath = null;
    public String mSoLibPath = null;
 
    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        // Object's class loader is the boot loader, so framework classes still resolve, but the
        // host app's classes do not come through the normal parent chain.
        super(dexPath, optimizedDirectory, librarySearchPath, Object.class.getClassLoader());
        mParentClassLoader = parent;
        mDexPath = dexPath;
        mSoLibPath = librarySearchPath;
    }    
    
    public ClassLoader asClassLoader() {
        return this;
    }
    
    public String getApkPath() {
        return mDexPath;
    }
    
    public String getSoLibPath() {
        return mSoLibPath;
    }
    
    public Class<?> loadClass(String classname) throws ClassNotFoundException {
        try {
            return super.loadClass(classname); 
        } catch (ClassNotFoundException e) {
            return mParentClassLoader.loadClass(classname);
        }
    }
    
    public Class<?> loadOwnClass(String classname) {
        try {
            return super.loadClass(classname); 
        } catch (ClassNotFoundException e) {
            return null;
        }
    }    
    
    public String findLibrary(String name) {
        return super.findLibrary(name);
    }
}
