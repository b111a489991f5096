package v.c.plugin;

import com.calbetra.agileplugin.AgilePluginManager;

public interface PluginInitCallback {

    void onInitSuccess(AgilePluginManager.PluginInstaller.PluginInstallResult result);

    void onInitFailure(AgilePluginManager.PluginInstaller.PluginInstallResult result);

    void onInitSuspend(AgilePluginManager.PluginInstaller.PluginInstallResult result);
}
