package d.a.a.a.b.pay;

import android.app.Activity;

import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog;

import app.mini.game.core.common.DialogAction;
import ui.contract.DialogContract;

/**
 * The pay plugin's dialog service: opens the recharge dialog on the tab that style names (0 time,
 * 1 VIP), with message as the purchase source; firstAction runs after a purchase, secondAction
 * when the dialog closes.
 */
public final class PayDialogService implements DialogContract {
    @Override
    public void showAlert(Activity activity, String message, DialogAction firstAction, DialogAction secondAction,
                          Integer style) {
        new RechargeDialog(activity, style, message,
                firstAction == null ? null : firstAction::call,
                secondAction == null ? null : secondAction::call).show();
    }
}
