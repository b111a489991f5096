/*
 * Handles the decline button by sending the text of a new DestroyTicketRequest over the "push"
 * socket service, if one is registered, and then dismissing the dialog itself unless its
 * dismissOnButtonClick flag is set.
 */
package app.push;

import android.view.View;

import app.log.Logger;
import app.plugin.ServiceLocator;
import app.queue.DestroyTicketRequest;
import app.ui.dialog.CommonDialog2;
import ui.contract.SocketContract;

/** "No" on the queue-success dialog: gives the ticket back; the dialog then closes. */
public final class QueueCancelListener implements View.OnClickListener {
    public final CommonDialog2 dialog;

    public QueueCancelListener(CommonDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.info("PushActivity", "queue success declined");
        SocketContract push = ServiceLocator.getNamed("push", SocketContract.class);
        // With no "push" service registered, nothing is sent, but the dialog still closes below.
        if (push != null) {
            push.send(new DestroyTicketRequest().toString());
        }
        if (!dialog.dismissOnButtonClick) {
            dialog.dismiss();
        }
    }
}
