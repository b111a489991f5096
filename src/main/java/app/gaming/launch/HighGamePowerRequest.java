/*
 * Checks the server's high game power reply before a launch and resolves the session Deferred when
 * power is not insufficient. When it is insufficient, a confirm dialog shows a tip built from the
 * value stored under UNLOCK_CLOUD_PC_HIGH_YUAN, which is 0 when absent. Confirming the dialog
 * opens the purchase page through openPowerPurchase, and the session stays unsettled in that case.
 * Request failures go to the launcher's error reporting.
 */
package app.gaming.launch;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.network.ApiPaths;
import app.base.common.core.analytics.ReporterFactory;
import app.plugin.ServiceLocator;
import ui.contract.AccountContract;
import service.plugin.data.HighGamePowerResp;
import app.core.dialog.PermissionDialogs;
import app.lib.core.common.util.Deferred;

public class HighGamePowerRequest extends SimpleHttp.BaseRequest<HighGamePowerResp> {
    public final GameLauncher.LauncherRegistry launcher;
    public final Activity activity;
    public final Deferred session;

    public HighGamePowerRequest(final GameLauncher.LauncherRegistry launcher, String url, Activity activity, Deferred session) {
        super(url);
        this.launcher = launcher;
        this.activity = activity;
        this.session = session;
        Activity localActivity = activity;
        Deferred localSession = session;

        successListener = response -> {
            // When isActivityInvalid reports the activity as invalid, handling ends here: no
            // dialog is shown and the session is not settled.
            if (GameLauncher.LauncherRegistry.isActivityInvalid(launcher, localActivity)) {
                return;
            }
            boolean isInsufficient = response.isInsufficient();
            if (isInsufficient) {
                int highYuan = ServiceLocator.get(AccountContract.class).readKeyInt(AccountKey.UNLOCK_CLOUD_PC_HIGH_YUAN, 0);
                String tip = CGApp.getContext().getString(R.string.gaming_pc_high_game_unable_tip, Integer.valueOf(highYuan));
                PermissionDialogs.showConfirmDialog(localActivity, null, tip, CGApp.getContext().getString(R.string.gaming_pc_high_game_unlock_immediate), CGApp.getContext().getString(R.string.gaming_quit_cancel), view -> {
                    openPowerPurchase(localActivity, view);
                }, null).show();
                ((ReporterImpl) ReporterFactory.getReporter()).report("no_highgame_power", null);
            } else {
                localSession.resolve(null);
            }
        };
        failListener = (i, s) -> GameLauncher.LauncherRegistry.reportError(launcher, i, s);
    }

    /**
     * Opens the full-screen web page for buying, with pay type "pc", source "free_pc" and the
     * coins tab, and then reports the visit. Because the method is static, it needs no request
     * instance.
     */
    public static void openPowerPurchase(Activity activity, View v) {
        String url = String.format(ApiPaths.endpoints.webBase + "#/pay?paytype=%s&close=ncg&from=%s" + "&tab=coins", "pc", "free_pc");
        ARouter.getInstance()
                .build("/libgaming/WebViewFullScreenActivity")
                .withString("Url", url)
                .navigation(activity);
        ((ReporterImpl) ReporterFactory.getReporter()).report("goget_highgame_power", null);
    }
}
