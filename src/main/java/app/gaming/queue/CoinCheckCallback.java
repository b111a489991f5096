/*
 * Handles a failed coin-check HTTP request for a GameOnlyCoinDialog by logging the code and
 * message under the dialog's log tag, then reporting false to the dialog's callback.
 */
package app.gaming.queue;

import com.netease.android.cloudgame.gaming.view.dialog.GameOnlyCoinDialog;
import com.netease.android.cloudgame.network.SimpleHttp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.util.StringUtils2;

public final class CoinCheckCallback implements SimpleHttp.FailListener {
    public final GameOnlyCoinDialog dialog;

    public CoinCheckCallback(GameOnlyCoinDialog gameOnlyCoinDialog) {
        this.dialog = gameOnlyCoinDialog;
    }

    @Override
    public final void onFail(int i, String str) {
        StringUtils2.joinAndLog("check coin failure, code = ", i, ", msg = ", str, this.dialog.logTag);
        Function1<Boolean, Unit> function1 = this.dialog.callback;
        // The callback is optional; when the dialog has none, the failure is only logged.
        if (function1 != null) {
            function1.invoke(Boolean.valueOf(false));
        }
    }
}
