/*
 * Click handler that opens the payment web view for the auto_acquire_gift entry on the activity
 * given at construction.
 */
package app.mini.ui;

import android.app.Activity;
import android.view.View;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;

import app.plugin.ServiceLocator;
import app.core.common.AccountPrefUtil;
import ui.contract.PaymentContract;

import kotlin.jvm.internal.Intrinsics;

public final class GiftClickListener implements View.OnClickListener {
    public final Activity activity;

    public GiftClickListener(Activity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(View view) {
        AccountPrefUtil accountPrefUtil = AccountPrefUtil.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(accountPrefUtil, "AccountPrefUtil.getInstance()");
        // The click does nothing unless the account is logged in and the game launcher reports it
        // is not busy. Neither case gives a message or a retry.
        if (accountPrefUtil.isLogin()) {
            GameLauncher gameLauncher = GameLauncher.instance;
            Intrinsics.checkExpressionValueIsNotNull(gameLauncher, "GameLauncher.getInstance()");
            if (!gameLauncher.isBusy()) {
                ServiceLocator.get(PaymentContract.class).openWebView(this.activity, "qrsj_mini_cn_1", "pc", "auto_acquire_gift");
            }
        }
    }
}
