/*
 * Shows the official business dialog over the game view and connects its callback to the gaming
 * runtime. The dialog controller comes from the PlatformContract service, and the constructor
 * shows it on the view's activity right away. Messages from the dialog are logged to the runtime
 * with code 15. A result either releases the runtime before running the exit action, or runs that
 * action at once.
 */
package app.gaming.bridge;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.plugin.export.interfaces.BizType;

import app.gaming.netstats.GamingContext;
import app.log.Logger;
import app.plugin.ServiceLocator;
import gaming.util.GamingUtil;
import ui.contract.ActionCallback;
import ui.contract.DialogController;
import ui.contract.PlatformContract;

/**
 * Android business overlay handler
 */
public class BusinessHandler {
    public GamingContext runtime;
    public DialogController bizHandler;

    public BusinessHandler(View view, GamingContext runtime) {
        this.runtime = runtime;
        PlatformContract platform = ServiceLocator.get(PlatformContract.class);
        bizHandler = platform.getBizHandler(BizType.OFFICIAL);

        ActionCallback callback = new ActionCallback() {
            @Override
            public void onMessage(@NonNull final String event) {
                // The field is read when the message arrives, so a null runtime drops the message
                // instead of failing.
                GamingContext current = BusinessHandler.this.runtime;
                if (current != null) {
                    current.logNow(15, event);
                }
            }

            @Override
            public void onResult(final boolean closeGame, @NonNull final Runnable afterExitGame) {
                Logger.info("HandleBusiness", "closeGame = " + closeGame);
                Logger.info("HandleBusiness", "afterExitGame = " + afterExitGame);

                if (closeGame) {
                    BusinessHandler.this.runtime.releaseAndRun(afterExitGame);
                } else {
                    afterExitGame.run();
                }
            }
        };

        Activity activity = GamingUtil.getViewActivity(view);
        bizHandler.show(activity, callback);
    }
}
