/*
 * Sets a window's content view and background from a resource ID, resolving through Redirect's
 * application context and resources when Redirect.sInPluginMode is set and through the window's
 * own context otherwise.
 */
package com.calbetra.agileplugin.redirect;

public class Window {
    public static void setContentView(android.view.Window window, int layoutResID) {
        if (Redirect.sInPluginMode) {
            window.setContentView(window.getLayoutInflater().cloneInContext(Redirect.sApplication).inflate(layoutResID, null));
        } else {
            window.setContentView(layoutResID);
        }
    }
    
    public static void setBackgroundDrawableResource(android.view.Window window, int resid) {
        if (Redirect.sInPluginMode) {
            window.setBackgroundDrawable(Redirect.sResources.getDrawable(resid));
        } else {
            window.setBackgroundDrawableResource(resid);
        }
    }
}
