/*
 * Turns clicks on the upgrade screen into install attempts through the shared `UpgradeManager`
 * service. From the fourth click on, it opens or copies the download link instead, provided the
 * activity's upgrade response has one.
 */
package app.upgrade;

import android.text.TextUtils;
import android.view.View;

import com.netease.android.cloudgame.enhance.upgrade.UpgradeActivity;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;

public class UpgradeClickListener implements View.OnClickListener {
    public final UpgradeActivity activity;
    /**
     * Counts clicks for the lifetime of this listener and is never reset, so once past three every
     * later click takes the link path.
     */
    public int clickCount;

    public UpgradeClickListener(UpgradeActivity activity) {
        this.activity = activity;
        clickCount = 0;
    }

    @Override
    public void onClick(View v) {
        clickCount++;
        // After more than three clicks, open or copy the download link instead of installing.
        if (clickCount > 3
                && activity.upgradeResponse != null
                && !TextUtils.isEmpty(activity.upgradeResponse.downloadUrl)) {
            ((UpgradeManager.ServiceImpl) UpgradeManager.service).openUrlOrCopy(activity, activity.upgradeResponse.downloadUrl);
            return;
        }
        ((UpgradeManager.ServiceImpl) UpgradeManager.service).installApk(activity);
    }

}
