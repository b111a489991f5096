/*
 * Handles the install button shown after the upgrade download succeeds. Each click counts up. The
 * first three clicks ask the upgrade service to install the APK for the manager's activity. Later
 * clicks instead open or copy the response's download url when one exists, and reset the count.
 * The button is rebound to this same instance after every click, so the count carries across
 * clicks.
 */
package app.mini.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;
import com.netease.android.cloudgame.mini.R;

import app.upgrade.UpgradeManager;
import app.ui.dialog.CommonDialog2;

public final class InstallClick implements View.OnClickListener {
    public int clickCount;
    public final CommonDialog2 dialog;
    public final UpgradeDialogManager manager;

    public InstallClick(CommonDialog2 commonDialog2, UpgradeDialogManager upgradeDialogManager) {
        this.dialog = commonDialog2;
        this.manager = upgradeDialogManager;
    }

    @Override
    public void onClick(View view) {
        int count = this.clickCount + 1;
        this.clickCount = count;
        // After more than three install attempts, fall back to opening the download url
        if (count <= 3) {
            ((UpgradeManager.ServiceImpl) UpgradeManager.service).installApk(this.manager.activity);
        } else {
            UpgradeResponse upgradeResponse = this.manager.upgradeResponse;
            String downloadUrl = null;
            if (!TextUtils.isEmpty(upgradeResponse != null ? upgradeResponse.downloadUrl : null)) {
                // Example: clicks 1 to 3 install, click 4 with a url opens it and resets the count
                // to 0, and click 5 installs again. Without a url, every click installs and the
                // count keeps growing.
                this.clickCount = 0;
                UpgradeManager.Service service = UpgradeManager.service;
                UpgradeDialogManager upgradeDialogManager = this.manager;
                Activity activity = upgradeDialogManager.activity;
                UpgradeResponse currentResponse = upgradeDialogManager.upgradeResponse;
                if (currentResponse != null) {
                    downloadUrl = currentResponse.downloadUrl;
                }
                ((UpgradeManager.ServiceImpl) service).openUrlOrCopy(activity, downloadUrl);
            } else {
                ((UpgradeManager.ServiceImpl) UpgradeManager.service).installApk(this.manager.activity);
            }
        }
        this.dialog.setPositiveButton(R.string.mini_upgrade_install, this);
    }
}
