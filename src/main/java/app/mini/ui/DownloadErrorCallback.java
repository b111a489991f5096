/*
 * Turns an upgrade-check HTTP failure into a result for an optional listener. The code and message
 * are ignored.
 */
package app.mini.ui;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class DownloadErrorCallback implements SimpleHttp.FailListener {
    public final UpgradeDialogManager.UpgradeResultListener listener;

    public DownloadErrorCallback(UpgradeDialogManager.UpgradeResultListener upgradeResultListener) {
        this.listener = upgradeResultListener;
    }

    @Override
    public final void onFail(int code, String message) {
        UpgradeDialogManager.UpgradeResultListener upgradeResultListener = this.listener;
        if (upgradeResultListener != null) {
            // The listener always receives isNewVersion true and hasUpgrade false;
            // UpgradeCallbackAdapter maps that pair to onDecline. With a null listener the failure
            // does nothing.
            upgradeResultListener.onUpgradeResult(true, false);
        }
    }
}
