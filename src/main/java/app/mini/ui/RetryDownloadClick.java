/*
 * Retry button for a failed upgrade download. With a stored response it asks the service to
 * prepare the download again. Without one it reruns the upgrade check as a manual check.
 * Afterwards the button is rebound to this listener with the retry label.
 */
package app.mini.ui;

import android.view.View;

import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;
import com.netease.android.cloudgame.mini.R;

import app.upgrade.UpgradeManager;
import app.ui.dialog.CommonDialog2;

public final class RetryDownloadClick implements View.OnClickListener {
    public final CommonDialog2 dialog;
    public final UpgradeDialogManager manager;

    public RetryDownloadClick(CommonDialog2 commonDialog2, UpgradeDialogManager upgradeDialogManager) {
        this.dialog = commonDialog2;
        this.manager = upgradeDialogManager;
    }

    @Override
    public void onClick(View view) {
        UpgradeDialogManager upgradeDialogManager = this.manager;
        UpgradeResponse upgradeResponse = upgradeDialogManager.upgradeResponse;
        if (upgradeResponse != null) {
            ((UpgradeManager.ServiceImpl) UpgradeManager.service).prepareDownload(upgradeResponse, true);
        } else {
            // Mask 4 leaves isManual as passed (true), so a check that finds no upgrade shows the
            // newest-version toast. The result listener is null.
            UpgradeDialogManager.checkUpgradeDefaults$default(upgradeDialogManager, upgradeDialogManager.activity, true, null, 4);
        }
        this.dialog.setPositiveButton(R.string.mini_upgrade_retry_download, this);
    }
}
