/*
 * Failure handler for HTTP calls tied to a RechargeDialog, with behaviour chosen by id. Id 0 logs
 * the error code and message and, if the dialog is still showing, shows a toast and dismisses it.
 * Id 1 ignores the code and first tries to recover from the account service's current user info,
 * falling back to a toast.
 */
package unnamed;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.plugin.pay.R;
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.log.Logger;
import app.plugin.ServiceLocator;
import ui.contract.MiniGameContract;
import gaming.util.GamingUtil;

public final class RechargeHttpCallback implements SimpleHttp.FailListener {
    public final int id;
    public final Object dialog;

    public RechargeHttpCallback(int id, Object dialog) {
        this.id = id;
        this.dialog = dialog;
    }

    @Override // com.netease.android.cloudgame.network.SimpleHttp.FailListener
    public final void onFail(int code, String message) {
        int kind = this.id;
        if (kind != 0) {
            if (kind == 1) {
                UserInfoResponse value = ServiceLocator.getNamedService("account", MiniGameContract.class).getGameHandler().userInfo.getValue();
                // With no user info, only a toast is shown, and only while the dialog is showing;
                // the dialog stays open.
                if (value == null) {
                    if (((RechargeDialog) this.dialog).isShowing()) {
                        // orDefault chooses between the server message and the common_system_error
                        // string for the toast text.
                        GamingUtil.showStatusToast(ExtFunctionsKt.orDefault(message, ExtFunctionsKt.getString(R.string.common_system_error)));
                    }
                } else {
                    ((RechargeDialog) this.dialog).updateUserInfo(value);
                }
            } else {
                throw null;
            }
        } else {
            Logger.e("RechargeDialog", "errCode " + code + ", errMsg " + message);
            if (((RechargeDialog) this.dialog).isShowing()) {
                GamingUtil.showStatusToast(ExtFunctionsKt.orDefault(message, ExtFunctionsKt.getString(R.string.common_system_error)));
                ((RechargeDialog) this.dialog).dismiss();
            }
        }
    }
}
