/*
 * Wraps a host context so plugin code sees its own class loader, merged resources and the plugin's
 * application and package info, while keeping the host's package name and package manager.
 * Starting or binding services and starting single activities first passes the intent through
 * PluginUtils.restoreComponentName, then offers it to DynamicProxyHelper, and falls back to the
 * host context only when the helper does not take it. Resources are not built in the constructor:
 * initResources, or the field copying the create methods do, must run before getResources or
 * getAssets are used.
 */
package com.calbetra.agileplugin.runtime;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;

import com.calbetra.agileplugin.AgilePlugin;

import v.c.plugin.storage.PathManager;
import app.dynamic.DynamicProxyHelper;
import app.dynamic.PluginUtils;

public class PluginContext extends ContextThemeWrapper {
    /**
     * The host context passed to the constructor, the same one ContextThemeWrapper wraps; it is
     * used directly where the plugin must appear as the host.
     */
    public Context mBaseContext = null;
    public Resources mResources = null;
    public ClassLoader mClassLoader = null;
    public Resources mHostResources = null;
    public AgilePlugin mAgilePlugin = null;
    
    public  PluginContext(Context hostContext, ClassLoader classLoader, AgilePlugin agilePlugin) {
        super(hostContext, 0);
        mAgilePlugin = agilePlugin;
        mBaseContext = hostContext;
        mClassLoader = classLoader;     
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }
    
    /**
     * Gives the bundle the plugin class loader so Parcelable values defined by plugin classes can
     * be unparceled from it; a null bundle is left alone.
     */
    public void reviseBundleClassLoader(Bundle bundle) {
        if (bundle != null) {
            bundle.setClassLoader(mClassLoader);
        }
    }
    
    public ComponentName startService(Intent service) {
        PluginUtils.restoreComponentName(service, mAgilePlugin.isOptStartUp());
        // A non-null name means the helper started a plugin service; null sends the intent on to
        // the host context.
        ComponentName name = DynamicProxyHelper.startPluginService(mAgilePlugin, service, this);
        if (name != null) {
            return name;
        } else {
            return super.startService(service);
        }
    }
       
    public boolean stopService(Intent name) {
        PluginUtils.restoreComponentName(name, mAgilePlugin.isOptStartUp());
        // Unlike start and bind, stopping has no plugin-side path and always goes to the host
        // context.
        return super.stopService(name);
    }    

    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        PluginUtils.restoreComponentName(service, mAgilePlugin.isOptStartUp());
        if (DynamicProxyHelper.bindPluginService(mAgilePlugin, service, conn, flags, this)) {
            return true;
        } else {
            return super.bindService(service, conn, flags);
        }
    }     
    
    public void sendBroadcast(Intent intent) {
        PluginUtils.restoreComponentName(intent, mAgilePlugin.isOptStartUp());
        // The helper sees the intent first, and the regular broadcast is still sent afterwards in
        // every case.
        DynamicProxyHelper.sendBroadcast(mAgilePlugin.getPluginInfo(), intent, this);
        // An intent aimed at the plugin's package name is re-targeted to the host package, which
        // is what this context reports from getPackageName; other or unset packages are left as
        // they are.
        if (intent.getPackage() != null && intent.getPackage().equals(mAgilePlugin.getPackageInfo().packageName)) {
            intent.setPackage(mBaseContext.getPackageName());
        }
        super.sendBroadcast(intent);
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        PluginUtils.restoreComponentName(intent, mAgilePlugin.isOptStartUp());
        DynamicProxyHelper.sendBroadcast(mAgilePlugin.getPluginInfo(), intent, this);
        if (intent.getPackage() != null && intent.getPackage().equals(mAgilePlugin.getPackageInfo().packageName)) {
            intent.setPackage(mBaseContext.getPackageName());
        }
        super.sendBroadcast(intent, receiverPermission);  
    }
    
    public String getPackageName() {
        return mBaseContext.getPackageName();
    }
    
    public PathManager getPathManager() {
        return PathManager.getInstance(mBaseContext);
    }
    
    public Context getApplicationContext() {
        return mAgilePlugin.getApplication();
    }
    
    public String getPackageCodePath() {
        return mAgilePlugin.getPackageInfo().applicationInfo.sourceDir;
    }
    
    public String getPackageResourcePath() {
        return mAgilePlugin.getPackageInfo().applicationInfo.sourceDir;
    }

    public ApplicationInfo getApplicationInfo() {
        ApplicationInfo ai = mAgilePlugin.getPackageInfo().applicationInfo;
        return ai;
    }

    public Object getSystemService(String name) {
        Object service = mBaseContext.getSystemService(name);
        // The inflater is cloned into this context so inflated layouts resolve resources, themes
        // and view classes through the plugin context instead of the host's.
        if(Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater inflater = (LayoutInflater)service;
            return inflater.cloneInContext(this);
        } else {
            return service;
        }        
    }
    
    public PackageManager getPackageManager() {
        return mBaseContext.getPackageManager();
    }
    
    public Resources getResources() {
        return mResources;
    }

    public AssetManager getAssets() {
        return mResources.getAssets();
    }

    public Context createAttachContext(Context obj) {
        if (obj == null) {
            throw new IllegalArgumentException("baseContext must not be null");
        }
        
        // Shares this context's loader and resources, including mHostResources, over a new
        // base.
        PluginContext context = new PluginContext(obj, mClassLoader, mAgilePlugin);
        context.mResources = mResources;
        context.mHostResources = mHostResources;
        return context;
    }
    
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        if (overrideConfiguration == null) {
            throw new IllegalArgumentException("overrideConfiguration must not be null");
        }
        
        // A fresh MergedResources is built from the same assets and display metrics, but with the
        // override configuration passed as is, so the copy does not affect this context's
        // resources.
        PluginContext context = new PluginContext(mBaseContext, mClassLoader, mAgilePlugin);    
        context.initResources(mResources.getAssets(), mResources.getDisplayMetrics(), overrideConfiguration, mHostResources);
        return context;
    }
    
    @TargetApi(17)
    public Context createDisplayContext(Display display) {
        if (display == null) {
            throw new IllegalArgumentException("display must not be null");
        }
        
        // The host builds the display-specific base, but the plugin resources are shared unchanged
        // rather than rebuilt for that display.
        Context ret = mBaseContext.createDisplayContext(display);
        PluginContext context = new PluginContext(ret, mClassLoader, mAgilePlugin);
        context.mResources = mResources;
        context.mHostResources = mHostResources;
        return context;
    }
    
    public void initResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources hostRes) {
        mHostResources = hostRes;
        // Each call replaces mResources, so contexts that copied the earlier reference keep the
        // old object.
        mResources = new MergedResources(assets, metrics, config, hostRes, mAgilePlugin);
    }
    
    public int checkSelfPermission(String permission) {
        // Before API 23 permissions are granted at install time, so 0, the value of
        // PackageManager.PERMISSION_GRANTED, is returned without asking.
        if (Build.VERSION.SDK_INT < 23) {
            return 0;
        } else {
            return mBaseContext.checkSelfPermission(permission);
        }
    }
    
    @Override
    public void startActivity(Intent intent) {
        PluginUtils.restoreComponentName(intent, mAgilePlugin.isOptStartUp());
        // The host starts the intent only when the helper reports it did not launch a plugin
        // activity.
        if (!DynamicProxyHelper.startPluginActivity(mAgilePlugin, this, intent, null)) {
            super.startActivity(intent);
        }
    }
    
    @Override
    public void startActivity(Intent intent, Bundle options) {
        PluginUtils.restoreComponentName(intent, mAgilePlugin.isOptStartUp());
        reviseBundleClassLoader(options);
        if (!DynamicProxyHelper.startPluginActivity(mAgilePlugin, this, intent, options)) {
            super.startActivity(intent, options);
        }
    }
    
    @Override
    public void startActivities(Intent[] intents) {
        // Batches only rewrite each intent and then go straight to the host context, with no
        // plugin-side launch.
        for(Intent intent : intents) {
            PluginUtils.restoreComponentName(intent, mAgilePlugin.isOptStartUp());            
        }
        super.startActivities(intents);
    }
    
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        for(Intent intent : intents) {
            PluginUtils.restoreComponentName(intent, mAgilePlugin.isOptStartUp());
        }
        reviseBundleClassLoader(options);
        super.startActivities(intents, options);
    }
}
