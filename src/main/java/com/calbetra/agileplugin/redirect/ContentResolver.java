package com.calbetra.agileplugin.redirect;

import android.app.Application;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class ContentResolver {
    public static void cancelSync(android.content.ContentResolver resolver, Uri uri) {
        resolver.cancelSync(convertUri(uri));
    }

    public static void startSync(android.content.ContentResolver resolver, Uri uri, Bundle extras) {
        resolver.startSync(convertUri(uri), extras);
    }

    /**
     * A null from the host means no mapping, so the caller's Uri is used unchanged; this
     * conversion does not check Redirect.sInPluginMode.
     */
    public static Uri convertUri(Uri uri) {
        Uri pluginUri = (Uri)Redirect.invokeHostMethod("content_resolver_uri_convert", Redirect.getPluginName(), uri);
        if (pluginUri != null) {
            return pluginUri;
        }
        return uri;
    }

    /**
     * Both the original and the converted Uri are logged, as in insert, query and delete.
     */
    public static int update(android.content.ContentResolver resolver, Uri uri, ContentValues values, String where, String[] whereArgs) {
        Log.e("APlugin", "content provider update uri: " + uri);
        Uri convertUri = convertUri(uri);
        Log.e("APlugin", "content provider update convert uri: " + convertUri);
        return resolver.update(convertUri, values, where, whereArgs);
    }

    public static void notifyChange(android.content.ContentResolver resolver, Uri uri, ContentObserver observer) {
        resolver.notifyChange(convertUri(uri), observer);
    }

    public static void notifyChange(android.content.ContentResolver resolver, Uri uri, ContentObserver observer, boolean syncToNetwork) {
        resolver.notifyChange(convertUri(uri), observer, syncToNetwork);
    }

    public static Uri insert(android.content.ContentResolver resolver, Uri url, ContentValues values) {
        Log.e("APlugin", "content provider insert uri: " + url);
        Uri convertUri = convertUri(url);
        Log.e("APlugin", "content provider insert convert uri: " + convertUri);
        return resolver.insert(convertUri, values);
    }

    public static Cursor query(android.content.ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs,
                               String sortOrder) {
        Log.e("APlugin", "content provider query uri: " + uri);
        Uri convertUri = convertUri(uri);
        Log.e("APlugin", "content provider query convert uri: " + convertUri);
        return resolver.query(convertUri, projection, selection, selectionArgs, sortOrder);
    }

    public static String[] getStreamTypes(android.content.ContentResolver resolver, Uri url, String mimeTypeFilter)  {
        return resolver.getStreamTypes(convertUri(url), mimeTypeFilter);
    }

    public static String getType(android.content.ContentResolver resolver, Uri uri) {
        return resolver.getType(convertUri(uri));
    }

    public static int delete(android.content.ContentResolver resolver, Uri url, String where, String[] selectionArgs) {
        Log.e("APlugin", "content provider delete uri: " + url);
        Uri convertUri = convertUri(url);
        Log.e("APlugin", "content provider delete convert uri: " + convertUri);
        return resolver.delete(convertUri, where, selectionArgs);
    }

    /**
     * Outside plugin mode the resolver handles every scheme. In plugin mode a missing resource
     * becomes a FileNotFoundException, file Uris are opened straight from their path, and other
     * schemes go to the resolver with the Uri left unconverted.
     */
    public static InputStream openInputStream(android.content.ContentResolver resolver, Uri uri) throws FileNotFoundException {
        if (!Redirect.sInPluginMode) {
            return resolver.openInputStream(uri);
        }

        String scheme = uri.getScheme();
        if ("android.resource".equals(scheme)) {
            OpenResourceIdResult r = getResourceId(uri);
            try {
                return r.r.openRawResource(r.id);
            } catch (android.content.res.Resources.NotFoundException e) {
                throw new FileNotFoundException("Resource does not exist: " + uri);
            }
        } else if ("file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        } else {
            return resolver.openInputStream(uri);
        }
    }

    public static OpenResourceIdResult getResourceId(Uri uri) throws FileNotFoundException {
        String authority = uri.getAuthority();
        // A missing or empty authority leaves no package to look in.
        if (authority == null || "".equals(authority)) {
            throw new FileNotFoundException("No authority: " + uri);
        }
        Application application = Redirect.getHostApplication();
        android.content.res.Resources r;
        if (authority.equals(application.getPackageName()) || authority.equals(Redirect.sPackageInfo.packageName)) {
            r = Redirect.sResources;
        } else {
            try {
                android.content.pm.PackageManager pm = application.getPackageManager();
                //throws NameNotFoundException
                r = pm.getResourcesForApplication(authority);
            } catch (android.content.pm.PackageManager.NameNotFoundException ex) {
                throw new FileNotFoundException("No package found for authority: " + uri);
            }
        }
        List<String> path = uri.getPathSegments();
        if (path == null) {
            throw new FileNotFoundException("No path: " + uri);
        }
        int id;
        int len = path.size();
        if (len == 1) {
            try {
                id = Integer.parseInt(path.get(0));
            } catch (NumberFormatException e) {
                throw new FileNotFoundException("Single path segment is not a resource ID: " + uri);
            }
        } else if (len == 2) {
            id = r.getIdentifier(path.get(1), path.get(0), authority);
        } else {
            // Zero segments also end here, so only one or two segments are accepted.
            throw new FileNotFoundException("More than two path segments: " + uri);
        }
        // getIdentifier returns 0 when nothing matches, and a parsed ID of 0 is refused the same
        // way.
        if (id == 0) {
            throw new FileNotFoundException("No resource found for: " + uri);
        }
        OpenResourceIdResult res = new OpenResourceIdResult();
        res.r = r;
        res.id = id;
        return res;
    }

    /**
     * Pairs the Resources with the ID so that openInputStream can open the raw resource from the
     * right package.
     */
    public static class OpenResourceIdResult {
        public android.content.res.Resources r;
        public int id;
    }

}
