package d.a.a.a.env;

import app.log.Logger;
import app.plugin.ServiceHost;
import ui.contract.InstallContract;

/**
 * The "permission" plugin: the permission requests ({@link InstallContract}).
 */
public final class PermissionPlugin extends ServiceHost {
    @Override
    public void start() {
        registerService(InstallContract.class, new PermissionInstaller());
        Logger.info(tag, "permission plugin started");
    }
}
