/*
 * Builds a MiniController for the application at construction and exposes it through
 * getGameHandler. On registration it posts a task to the handler from CGApp.c(), and that task
 * registers this module on both the primary and the secondary event bus.
 */
package app.account;

import android.app.Application;

import com.netease.android.cloudgame.application.CGApp;

import app.event.EventBus;
import app.event.EventBusHolder;
import app.event.EventBusImpl;
import ui.contract.MiniGameContract;
import app.mini.game.core.plugin.ui.controller.MiniController;

public final class AccountModule implements MiniGameContract {
    public MiniController dataStore;

    public AccountModule() {
        CGApp cGapp = CGApp.d;
        Application app = CGApp.b();
        dataStore = new MiniController(app);
    }

    @Override
    public void onRegistered() {
        CGApp cGapp = CGApp.d;
        // Registration happens inside the posted task rather than inline, so it runs on that
        // handler's thread after onRegistered has returned.
        CGApp.c().post(new Runnable() {
            @Override
            public final void run() {
                EventBus primaryBus = EventBusHolder.primary;
                AccountModule cb = AccountModule.this;
                ((EventBusImpl) primaryBus).register(cb);
                EventBus secondaryBus = EventBusHolder.secondary;
                AccountModule cb2 = AccountModule.this;
                ((EventBusImpl) secondaryBus).register(cb2);
            }
        });
    }

    @Override
    public MiniController getGameHandler() {
        return dataStore;
    }
}
