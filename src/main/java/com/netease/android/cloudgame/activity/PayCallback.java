/*
 * Dialog actions used by MiniActivity.vip: NOOP does nothing when called, and CANCEL logs a pay
 * cancel.
 */
package com.netease.android.cloudgame.activity;

import app.mini.game.core.common.DialogAction;
import app.log.Logger;

public final class PayCallback implements DialogAction {

    public static final PayCallback NOOP = new PayCallback(0);
    public static final PayCallback CANCEL = new PayCallback(1);

    public final int type;

    @Override
    public final void call() {
        switch (this.type) {
            case 0:
                break;
            case 1:
                Logger.info("SplashActivity", "pay cancel");
                break;
            default:
                // Any type other than 0 or 1 throws a NullPointerException here.
                throw null;
        }
    }

    public PayCallback(int type) {
        this.type = type;
    }
}
