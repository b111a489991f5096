/*
 * Callback on a RechargeDialog: id 1 only dismisses it, while id 0 marks it confirmed, dismisses
 * it and then runs its confirmCallback if one is set.
 */
package unnamed;

import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog;

import app.lib.core.common.util.ActionCallback2;

public final class RechargeDismissCallback implements ActionCallback2 {
    public final int id;
    public final Object dialog;

    public RechargeDismissCallback(int id, Object dialog) {
        this.id = id;
        this.dialog = dialog;
    }

    @Override // app.lib.core.common.util.ActionCallback2
    public final void call() {
        int i = this.id;
        if (i != 0) {
            if (i == 1) {
                ((RechargeDialog) this.dialog).dismiss();
            } else {
                // Other ids throw NullPointerException.
                throw null;
            }
        } else {
            ((RechargeDialog) this.dialog).confirmed = true;
            ((RechargeDialog) this.dialog).dismiss();
            // The confirm callback runs only after confirmed is set and dismiss() has returned.
            ActionCallback2 callback = ((RechargeDialog) this.dialog).confirmCallback;
            if (callback != null) {
                callback.call();
            }
        }
    }
}
