/*
 * Resume button shown after the download pauses. It asks the upgrade service to resume, then
 * rebinds the positive button to itself under the resume label.
 */
package app.mini.ui;

import android.view.View;

import com.netease.android.cloudgame.mini.R;

import app.upgrade.UpgradeManager;
import app.ui.dialog.CommonDialog2;

public final class ResumeDownloadClick implements View.OnClickListener {
    public final CommonDialog2 dialog;

    public ResumeDownloadClick(CommonDialog2 commonDialog2) {
        this.dialog = commonDialog2;
    }

    @Override
    public void onClick(View view) {
        ((UpgradeManager.ServiceImpl) UpgradeManager.service).resume();
        this.dialog.setPositiveButton(R.string.mini_upgrade_resume_download, this);
    }
}
