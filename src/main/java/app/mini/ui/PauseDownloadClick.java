/*
 * Pause button used while the upgrade downloads. It pauses the upgrade service and rebinds the
 * dialog's positive button to itself.
 */
package app.mini.ui;

import android.view.View;

import app.upgrade.UpgradeManager;
import app.ui.dialog.CommonDialog2;

public final class PauseDownloadClick implements View.OnClickListener {
    public final CommonDialog2 dialog;
    public final String text;

    public PauseDownloadClick(CommonDialog2 commonDialog2, String str) {
        this.dialog = commonDialog2;
        this.text = str;
    }

    @Override
    public void onClick(View view) {
        ((UpgradeManager.ServiceImpl) UpgradeManager.service).pause();
        // text is the progress label from when this listener was made, so the button keeps showing
        // that last percentage until a later progress event builds a new listener.
        this.dialog.positiveText = this.text;
        CommonDialog2 commonDialog2 = this.dialog;
        commonDialog2.positiveListener = this;
    }
}
