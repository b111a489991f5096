/*
 * Runs the manager's one-shot dismiss callback when the upgrade dialog is dismissed, then clears
 * it, so each assigned callback fires at most once. Later dismissals do nothing until a new
 * callback is set.
 */
package app.mini.ui;

import android.content.DialogInterface;

import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UpgradeDismissListener implements DialogInterface.OnDismissListener {
    public final UpgradeDialogManager owner;

    public UpgradeDismissListener(UpgradeDialogManager upgradeDialogManager, UpgradeResponse upgradeResponse) {
        this.owner = upgradeDialogManager;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Function0<Unit> function0 = this.owner.onDismissCallback;
        if (function0 != null) {
            function0.invoke();
            // Cleared after the call, so a new callback assigned from inside the old one is wiped
            // here too.
            this.owner.onDismissCallback = null;
        }
    }
}
