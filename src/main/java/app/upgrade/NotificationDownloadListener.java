/*
 * Relays upgrade-download events from `UpgradeManager` to a `WorkService`, which owns the
 * notification. Start, success and error go to `WorkService`'s static hooks. Progress rewrites the
 * notification's text and bar and then asks the service to refresh the notification. Pause and
 * resume are ignored.
 */
package app.upgrade;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.netease.android.cloudgame.enhance.R;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;
import com.netease.android.cloudgame.enhance.upgrade.WorkService;

import app.log.Logger;

public class NotificationDownloadListener implements UpgradeManager.DownloadListener {

    public final WorkService service;

    public NotificationDownloadListener(WorkService service) {
        this.service = service;
    }

    @Override
    public void onStart(@NonNull UpgradeResponse response) {
        WorkService.onDownloadStarted(service);
    }

    @Override
    public void onProgressChanged(long pos, long total) {
        NotificationCompat.Builder builder = service.notificationBuilder;
        // While the service has no notification builder, progress events change nothing.
        if (builder != null) {
            builder.setContentText(service.getString(R.string.common_upgrade_downloading));
            // Multiplying in long before dividing keeps large byte counts from overflowing and
            // avoids truncating to zero; for example, 512 of 2048 bytes gives 25. `total` must be
            // nonzero.
            int progress = (int)(pos * 100l / total);
            service.notificationBuilder.setProgress(100, progress, false);
            service.updateNotification();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSuccess() {
        Logger.info("action_upgrade", "onDownloadSuccess");
        WorkService.onDownloadFinished(service);
    }

    @Override
    public void onError(int errorCode, String reason) {
        Logger.logArgs("action_upgrade", "onDownloadError", errorCode, reason);
        // `reason` is the already-localised message chosen in `ServiceImpl.onFail`.
        WorkService.onDownloadFailed(service, reason);
    }

}
