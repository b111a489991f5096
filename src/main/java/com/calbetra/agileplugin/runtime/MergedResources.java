/*
 * Gives plugin code one Resources object that answers from the plugin's own assets and falls back
 * to the host. Each overridden getter calls the Resources implementation first. Only when that
 * throws NotFoundException does it repeat the same call on mHostResources, so an id found in
 * neither still throws, now from the host lookup. getIdentifier uses 0, the no-match value, as its
 * signal instead of an exception.
 */
package com.calbetra.agileplugin.runtime;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.calbetra.agileplugin.AgilePlugin;

/**
 * A plugin's resources: ids are looked up in the plugin's assets first and, when the plugin does
 * not have them, in the host's resources.
 */
public class MergedResources extends Resources {
    /**
     * The fallback for every lookup the plugin assets cannot answer. It must be non-null, since
     * each fallback calls it without a check.
     */
    public Resources mHostResources;
    public AgilePlugin mAgilePlugin;

    public MergedResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources hostResources, AgilePlugin agilePlugin) {
        super(assets, metrics, config);
        mHostResources = hostResources;
        mAgilePlugin = agilePlugin;
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        try {
            return super.getText(id);
        } catch (NotFoundException e) {
            // The id is passed to the host unchanged; if the host lacks it too, the host's
            // NotFoundException reaches the caller.
            return mHostResources.getText(id);
        }
    }

    @Override
    public String getString(int id) throws NotFoundException {
        try {
            return super.getString(id);
        } catch (NotFoundException e) {
            return mHostResources.getString(id);
        }
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        try {
            return super.getColor(id);
        } catch (NotFoundException e) {
            return mHostResources.getColor(id);
        }
    }

    @Override
    public float getDimension(int id) throws NotFoundException {
        try {
            return super.getDimension(id);
        } catch (NotFoundException e) {
            return mHostResources.getDimension(id);
        }
    }

    @Override
    public int getDimensionPixelSize(int id) throws NotFoundException {
        try {
            return super.getDimensionPixelSize(id);
        } catch (NotFoundException e) {
            return mHostResources.getDimensionPixelSize(id);
        }
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        try {
            return super.getDrawable(id, theme);
        } catch (NotFoundException e) {
            // The caller's theme is passed to the host as well, so host drawables are resolved
            // against the same theme.
            return mHostResources.getDrawable(id, theme);
        }
    }

    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        try {
            return super.getLayout(id);
        } catch (NotFoundException e) {
            return mHostResources.getLayout(id);
        }
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        try {
            super.getValue(id, outValue, resolveRefs);
        } catch (NotFoundException e) {
            // outValue is written by whichever lookup succeeds; the host lookup runs only after
            // the plugin lookup has thrown.
            mHostResources.getValue(id, outValue, resolveRefs);
        }
    }

    @Override
    public String getResourceName(int resid) throws NotFoundException {
        try {
            return super.getResourceName(resid);
        } catch (NotFoundException e) {
            return mHostResources.getResourceName(resid);
        }
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        int id = super.getIdentifier(name, defType, defPackage);
        // Example: a name defined only in the host gives 0 from the plugin assets, so the host's
        // id is returned. A name defined in both returns the plugin's id.
        return id != 0 ? id : mHostResources.getIdentifier(name, defType, defPackage);
    }
}
