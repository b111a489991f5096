package d.a.a.a.b.pay;

import app.log.Logger;
import app.plugin.ServiceHost;
import ui.contract.DialogContract;

/**
 * The "pay" plugin: registers the pay dialog service.
 */
public final class PayPlugin extends ServiceHost {
    @Override
    public void start() {
        Logger.info(tag, "pay plugin started");
        registerService(DialogContract.class, new PayDialogService());
    }
}
