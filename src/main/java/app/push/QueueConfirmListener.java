package app.push;

import android.content.Intent;
import android.view.View;

import com.netease.android.cloud.push.PushActivity;
import com.netease.android.cloud.push.data.ResponseQueueSuccess;
import com.netease.android.cloudgame.plugin.export.data.TicketResponse;

import app.log.Logger;
import app.ui.dialog.CommonDialog2;

/**
 * "Yes" on the queue-success dialog: brings the app's launcher screen (the home screen) forward
 * with the ticket, which it reads in onNewIntent and starts the game with; the dialog then closes.
 */
public final class QueueConfirmListener implements View.OnClickListener {
    public final PushActivity activity;
    public final ResponseQueueSuccess queueData;
    public final CommonDialog2 dialog;

    public QueueConfirmListener(PushActivity activity, ResponseQueueSuccess queueData, CommonDialog2 dialog) {
        this.activity = activity;
        this.queueData = queueData;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.info("PushActivity", "queue success accepted, " + queueData.gameCode);
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            TicketResponse ticket = new TicketResponse();
            ticket.ticket = queueData.ticket;
            ticket.gameCode = queueData.gameCode;
            ticket.gameType = queueData.gameType;
            ticket.gameName = queueData.gameName;
            ticket.gatewayUrl = queueData.gatewayUrl;
            ticket.region = queueData.region;
            ticket.regionName = queueData.regionName;
            // the launcher screen under this one gets the ticket in onNewIntent
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("game_code", queueData.gameCode)
                    .putExtra("ticket", ticket)
                    .putExtra("from", "push_queue_success");
            activity.startActivity(intent);
        }
        if (!dialog.dismissOnButtonClick) {
            dialog.dismiss();
        }
    }
}
