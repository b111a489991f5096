/*
 * Click handler for the unread-gift entry of a UserInfoView. It opens the payment web view for the
 * unread_gift entry on the activity behind the owner's userInfoView.
 */
package app.mini.ui;

import android.app.Activity;
import android.view.View;

import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.mini.UserInfoView;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.plugin.ServiceLocator;
import app.core.common.AccountPrefUtil;
import ui.contract.PaymentContract;

import kotlin.jvm.internal.Intrinsics;

public final class UnreadGiftClickListener implements View.OnClickListener {
    public final UserInfoView.GiftCallback owner;

    public UnreadGiftClickListener(UserInfoView.GiftCallback giftCallback) {
        this.owner = giftCallback;
    }

    @Override
    public final void onClick(View view) {
        AccountPrefUtil accountPrefUtil = AccountPrefUtil.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(accountPrefUtil, "AccountPrefUtil.getInstance()");
        // A logged-out account or a busy launcher makes the click a silent no-op.
        if (accountPrefUtil.isLogin()) {
            GameLauncher gameLauncher = GameLauncher.instance;
            Intrinsics.checkExpressionValueIsNotNull(gameLauncher, "GameLauncher.getInstance()");
            if (!gameLauncher.isBusy()) {
                // The activity is looked up at click time rather than stored; if none is found,
                // the click does nothing.
                Activity activity = ExtFunctionsKt.getActivity(this.owner.userInfoView);
                if (activity != null) {
                    ServiceLocator.get(PaymentContract.class).openWebView(activity, "qrsj_mini_cn_1", "pc", "unread_gift");
                }
            }
        }
    }
}
