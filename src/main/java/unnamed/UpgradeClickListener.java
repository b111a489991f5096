/*
 * Click handler for upgrade prompts: id 1 closes the manager's upgradeDialog if one exists, and id
 * 0 starts WorkService with the upgrade response, registers the dialog manager with the upgrade
 * service and asks that service to prepare the download.
 */
package unnamed;

import android.view.View;

import com.netease.android.cloudgame.commonui.dialog.BaseDialog;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;
import com.netease.android.cloudgame.enhance.upgrade.WorkService;

import app.mini.ui.UpgradeDialogManager;
import app.upgrade.UpgradeManager;

public final class UpgradeClickListener implements View.OnClickListener {
    public final int id;
    public final Object dialogManager;
    public final Object response;

    public UpgradeClickListener(int id, Object dialogManager, Object response) {
        this.id = id;
        this.dialogManager = dialogManager;
        this.response = response;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.id;
        if (i != 0) {
            if (i == 1) {
                BaseDialog baseDialog = ((UpgradeDialogManager) this.dialogManager).upgradeDialog;
                if (baseDialog != null) {
                    baseDialog.dismiss();
                }
            } else {
                // Other ids throw NullPointerException.
                throw null;
            }
        } else {
            // The manager is added to the service's listeners before prepareDownload is called,
            // and each id 0 click calls add again.
            WorkService.start(view.getContext(), (UpgradeResponse) this.response);
            ((UpgradeManager.ServiceImpl) UpgradeManager.service).listeners.add((UpgradeDialogManager) this.dialogManager);
            ((UpgradeManager.ServiceImpl) UpgradeManager.service).prepareDownload((UpgradeResponse) this.response, false);
        }
    }
}
