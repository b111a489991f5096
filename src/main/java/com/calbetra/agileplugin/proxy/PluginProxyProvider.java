/*
 * Registers with the platform as a ContentProvider and forwards calls to a provider class loaded
 * from a plugin. onCreate builds the real provider at once if the plugin is ready; otherwise it
 * waits until the plugin's init callback fires on the main thread. Until init succeeds, delete and
 * update return 0, getType, insert and query return null, and openFile throws
 * FileNotFoundException. Subclasses supply the plugin name and the provider class name.
 */
package com.calbetra.agileplugin.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContext;

import app.dynamic.PluginUtils;

import java.io.FileNotFoundException;

public abstract class PluginProxyProvider extends ContentProvider {

    public String TAG = "APlugin";

    public ContentProvider mRealProviderObject;

    /**
     * volatile because init may run on the main thread while calls arrive on other threads.
     * mRealProviderObject is written before this flag, so a reader that sees true also sees the
     * object.
     */
    public volatile boolean mInitSuccess = false;

    public PluginProxy mPluginProxy;

    public ProviderInfo mProviderInfo = null;

    /**
     * Runs before subclass field initializers, so initBeforeConstructor and getPluginName must not
     * depend on subclass instance fields.
     */
    public PluginProxyProvider() {
        initBeforeConstructor();
        TAG = PluginUtils.logTag(getPluginName());
    }

    public abstract String getPluginName();

    public abstract String getProviderName();

    public void initBeforeConstructor() {
    }

    public boolean isPluginReady() {
        return AgilePluginManager.instance().isPluginReady(getPluginName());
    }

    /**
     * mProviderInfo must be set before super.attachInfo, because the platform's attachInfo calls
     * onCreate, which may run init and hand this info to the real provider.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        mProviderInfo = info;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        if (isPluginReady()) {
            init();
        } else {
            mPluginProxy = new PluginProxy(getPluginName());
            mPluginProxy.startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
        // Reports success even when init is deferred or later fails.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (mInitSuccess) {
            return mRealProviderObject.delete(uri, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        if (mInitSuccess) {
            return mRealProviderObject.getType(uri);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues value) {
        if (mInitSuccess) {
            return mRealProviderObject.insert(uri, value);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (mInitSuccess) {
            return mRealProviderObject.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (mInitSuccess) {
            return mRealProviderObject.update(uri, values, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!mInitSuccess) {
            throw new FileNotFoundException("No files supported by provider at " + uri);
        }
        return mRealProviderObject.openFile(uri, mode);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        if (!mInitSuccess) {
            throw new FileNotFoundException("No files supported by provider at " + uri);
        }
        return mRealProviderObject.openFile(uri, mode, signal);
    }

    public void init() {
        try {
            // getPlugin is looked up again for each value; a null plugin throws here and is caught
            // below, which leaves mInitSuccess false.
            PluginClassLoader classLoader = AgilePluginManager.instance().getPlugin(getPluginName()).getClassLoader();
            PluginContext mPluginContext = AgilePluginManager.instance().getPlugin(getPluginName()).getPluginContext();
            // With opt startup, the provider name is first rewritten by getOptComponentName and
            // then loaded through plain loadClass; otherwise loadOwnClass is used with the name
            // unchanged.
            if (AgilePluginManager.instance().getPlugin(getPluginName()).isOptStartUp()) {
                String optProviderName = PluginProxy.getOptComponentName(getPluginName(), getProviderName());
                Class<?> clazz = classLoader.loadClass(optProviderName);
                mRealProviderObject = (ContentProvider) clazz.newInstance();
            } else {
                // 加载插件自己的类
                Class<?> clazz = classLoader.loadOwnClass(getProviderName());
                mRealProviderObject = (ContentProvider) clazz.newInstance();
            }
            // Attaches the real provider with the plugin context and the info captured in
            // attachInfo; on the platform this also runs the real provider's onCreate.
            mRealProviderObject.attachInfo(mPluginContext, mProviderInfo);

            // Set last, so the flag becomes true only after the real provider is attached.
            mInitSuccess = true;
        } catch (Exception e) {
            Log.e(TAG, "provider init fail: ", e);
            mInitSuccess = false;
        }
    }
}
