/*
 * On its first call, works out which plugin provider this manifest provider stands for, then
 * strips the routing prefix from every uri before the inherited PluginProxyProvider handles it.
 * resolve() reads the plugin name and authority from the first two path segments and calls bind().
 * bind() looks the authority up in the loaded plugin package, stores the provider name and info,
 * and calls init(). mProviderName is the shared state that marks the binding as done; while it is
 * null, each call tries to bind again.
 */
package com.calbetra.agileplugin.dynamic.component;

import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.proxy.PluginProxy;
import com.calbetra.agileplugin.proxy.PluginProxyProvider;

import app.dynamic.PluginPackage;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Manifest provider of a process, see ProxyRegistry.proxyProviders. DynamicProxyHelper rewrites a
 * plugin uri "content://auth/path" to "content://proxyAuth/pluginName/auth/path"; the first call
 * picks the plugin provider with that authority, and every call is forwarded with the original
 * uri. The other ProviderProxyN classes are the same proxy in other processes.
 */
public class ProviderProxy0 extends PluginProxyProvider {
    /**
     * Set only while binding and cleared whenever binding fails, so it stays non-null only after a
     * successful bind.
     */
    public String mPluginName;
    public String mProviderName;

    @Override
    public String getPluginName() {
        return mPluginName;
    }

    @Override
    public String getProviderName() {
        return mProviderName;
    }

    /**
     * Nothing to load yet: the plugin is named by the first uri.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Binds this proxy to the plugin provider named by the uri and returns the plugin's own uri.
     */
    public Uri resolve(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // A uri without both a plugin segment and an authority segment is passed through unchanged
        // and triggers no binding.
        if (segments.size() < 2) {
            return uri;
        }
        String pluginName = segments.get(0);
        String authority = segments.get(1);
        // bind is synchronized and repeats the mProviderName check, so concurrent first calls bind
        // only once; this outer test just avoids taking the lock afterwards.
        if (!mInitSuccess && mProviderName == null) {
            bind(pluginName, authority);
        }
        String raw = uri.toString();
        int index = raw.indexOf("://") + "://".length();
        String rest = raw.substring(index);
        rest = rest.substring(rest.indexOf('/') + 1);
        rest = rest.substring(rest.indexOf('/') + 1);
        return Uri.parse(raw.substring(0, index) + rest);
    }

    public synchronized void bind(String pluginName, String authority) {
        if (mProviderName != null) {
            return;
        }
        mPluginName = pluginName;
        // When the plugin is not ready, the name is cleared so this call leaves the proxy unbound.
        // An install is started with nothing to run afterwards, and a later uri retries the
        // binding.
        if (!isPluginReady()) {
            Log.e(TAG, "plugin not ready for provider: " + authority + ", install " + pluginName);
            mPluginName = null;
            new PluginProxy(pluginName).startAndDoInit(new Runnable() {
                @Override
                public void run() {
                }
            });
            return;
        }
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
        PluginPackage loadedApk = plugin.getLoadedApk();
        if (loadedApk == null || loadedApk.packageInfo.providers == null) {
            mPluginName = null;
            return;
        }
        // The first provider whose declared authority equals the uri's authority wins; later
        // matches are ignored.
        for (ProviderInfo providerInfo : loadedApk.packageInfo.providers) {
            if (authority.equals(providerInfo.authority)) {
                mProviderName = providerInfo.name;
                mProviderInfo = providerInfo;
                break;
            }
        }
        if (mProviderName == null) {
            Log.e(TAG, "no provider in plugin " + pluginName + " for authority: " + authority);
            mPluginName = null;
            return;
        }
        // Reached only with both names set and mProviderInfo filled in.
        init();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every forwarding method passes the stripped uri, so the plugin provider sees its own
        // authority rather than the proxy's.
        return super.delete(resolve(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return super.getType(resolve(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues value) {
        return super.insert(resolve(uri), value);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(resolve(uri), projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(resolve(uri), values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return super.openFile(resolve(uri), mode);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        return super.openFile(resolve(uri), mode, signal);
    }
}
