/*
 * Callback for the three possible outcomes of a plugin initialization, each given the
 * PluginInstallResult.
 */
package v.c.plugin;

import com.calbetra.agileplugin.PluginInstallResult;

public interface PluginInitCallback {

    void onInitSuccess(PluginInstallResult result);

    void onInitFailure(PluginInstallResult result);

    void onInitSuspend(PluginInstallResult result);
}
