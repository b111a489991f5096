/*
 * Callback that, when invoked, asks the owning MobileMenuHandler3 to start the download with its
 * flag set to true.
 */
package app.gaming.menu;

import app.lib.core.common.util.ActionCallback2;

public final class EnableFlagAction implements ActionCallback2 {
    public final MobileMenuHandler3 owner;

    public EnableFlagAction(MobileMenuHandler3 handler){
        this.owner = handler;
    }

    @Override
    public final void call() {
        owner.startDownload(true);
    }
}
