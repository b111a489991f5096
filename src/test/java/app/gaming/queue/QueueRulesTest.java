/*
 * Robolectric tests of how the gaming service, the queue result dialog and the push error handler
 * react to queue pushes. Each test first builds and sets up a MiniActivity. It then passes JSON
 * envelopes made by push() to an onResult method and checks the live data, the dialog's views, the
 * latest dialog or the latest toast.
 */
package app.gaming.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.netease.android.cloud.push.data.DataQueueStatus;
import com.netease.android.cloud.push.data.Response;
import com.netease.android.cloudgame.activity.MiniActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.core.activity.ActivityFinishGuard;
import app.game.status.GamePlayingService;
import app.gaming.launch.PushResponseHandler;
import app.plugin.ServiceLocator;

/** Rules of the queue: rank only moves forward, the dialog's views, push errors. */
@RunWith(RobolectricTestRunner.class)
public class QueueRulesTest {

    /**
     * The data argument goes into the envelope unquoted, so callers must pass a JSON object
     * literal. The fixed id "p1" is the key the error test registers in pendingActivities.
     */
    private static Response push(String op, String data) {
        return Response.from("{\"id\":\"p1\",\"op\":\"" + op + "\",\"data\":" + data + "}");
    }

    @Test
    public void rankNeverGrowsAndATicketEndsTheQueue() {
        Robolectric.buildActivity(MiniActivity.class).setup();
        GamePlayingService service = ServiceLocator.getNamed("gaming", GamePlayingService.class);

        // Ranking 5 followed by ranking 9 for the same game; the assertion expects the service to
        // keep 5 rather than move back.
        service.onResult(push("queue_status", "{\"game_code\":\"g1\",\"ranking\":5}"), "queue_status");
        service.onResult(push("queue_status", "{\"game_code\":\"g1\",\"ranking\":9}"), "queue_status");
        assertEquals(5, service.queueLiveData.getValue().rankNumber);

        // A queue_success carrying a ticket is expected to clear the queue status and to publish a
        // ticket whose gameCode is "g1".
        service.onResult(push("queue_success", "{\"game_code\":\"g1\",\"ticket\":\"t1\",\"region\":\"r1\"}"), "queue_success");
        assertNull(service.queueLiveData.getValue());
        assertEquals("g1", service.getTicketLiveData().getValue().gameCode);
    }

    @Test
    public void queueDialogShowsAnErrorOrTheSpecialQueue() {
        ActivityController<MiniActivity> screen = Robolectric.buildActivity(MiniActivity.class).setup();
        MiniActivity activity = screen.get();
        // Only queueError is set, so the dialog is expected to show the fail tip and hide its
        // cancel button.
        DataQueueStatus failed = new DataQueueStatus();
        failed.queueError = true;
        GameQueueResultDialog dialog = new GameQueueResultDialog(failed, activity);
        dialog.show();
        assertEquals(activity.getString(R.string.gaming_queue_fail_tip), dialog.binding.queueTip.getText().toString());
        assertEquals(View.GONE, dialog.binding.cancelBtn.getVisibility());

        DataQueueStatus special = new DataQueueStatus();
        // With pIndex 51 and rank 3, the dialog is expected to show its cancel button and label
        // the sure button with the charge text.
        special.pIndex = 51;
        special.rankNumber = 3;
        dialog = new GameQueueResultDialog(special, activity);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.binding.cancelBtn.getVisibility());
        assertEquals(activity.getString(R.string.gaming_payment_sure_charge), dialog.binding.sureBtn.getText().toString());
        dialog.dismiss();
        screen.destroy();
    }

    @Test
    public void chargeButtonOfASpecialQueueUpdateOpensPayInsteadOfLeaving() {
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        GamePlayingService service = ServiceLocator.getNamed("gaming", GamePlayingService.class);
        service.onResult(push("queue_status", "{\"game_code\":\"g1\",\"ranking\":5}"), "queue_status");
        // The dialog starts from the status at rank 5 that the service currently holds.
        GameQueueResultDialog dialog = new GameQueueResultDialog(service.queueLiveData.getValue(), activity);
        dialog.show();

        // This update arrives after show(). The assertion therefore checks that an already visible
        // dialog picks up later statuses and switches its sure button to the charge text.
        service.onResult(push("queue_status", "{\"game_code\":\"g1\",\"ranking\":3,\"p_index\":51}"), "queue_status");
        assertEquals(activity.getString(R.string.gaming_payment_sure_charge), dialog.binding.sureBtn.getText().toString());
        dialog.binding.sureBtn.performClick();

        // Clicking charge must open a RechargeDialog as the newest dialog while the queue dialog
        // stays on screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pushErrorForAQueueRequestToastsItsCode() {
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        PushResponseHandler handler = new PushResponseHandler();
        // A fresh map is registered with the same "p1" id the envelope carries, so the error push
        // can be matched to this activity. showErrors is set before the push arrives.
        handler.pendingActivities = new HashMap<>();
        handler.pendingActivities.put("p1", new WeakReference<>(activity));
        ActivityFinishGuard.showErrors = true;

        handler.onResult(push("error", "{\"errcode\":1203,\"errmsg\":\"no play time left\"}"), "error");
        // The toast is checked only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();

        // Expected toast: errmsg followed by a bracketed tag holding errcode 1203. The matched
        // "p1" entry must then be removed from the map.
        assertEquals("no play time left[错误#1203]", ShadowToast.getTextOfLatestToast());
        assertFalse(handler.pendingActivities.containsKey("p1"));
    }
}
