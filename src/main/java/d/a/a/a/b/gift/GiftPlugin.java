package d.a.a.a.b.gift;

import app.plugin.ServiceHost;
import ui.contract.GiftPackContract;

/**
 * The "gift" plugin: serves the gift-pack API as GiftPackContract.
 */
public final class GiftPlugin extends ServiceHost {
    @Override
    public void start() {
        registerService(GiftPackContract.class, new GiftPackService());
    }
}
