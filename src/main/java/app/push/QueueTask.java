package app.push;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.netease.android.cloud.push.PushActivity;
import com.netease.android.cloud.push.R;
import com.netease.android.cloud.push.data.ResponseQueueSuccess;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.ui.dialog.CommonDialog2;

/**
 * Countdown of the queue-success dialog: once a second the remaining time in the message is
 * updated; when the ticket runs out the dialog is dismissed.
 */
public final class QueueTask implements Runnable {
    public final PushActivity activity;
    public final CommonDialog2 dialog;
    public final ResponseQueueSuccess queueData;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    public QueueTask(PushActivity activity, CommonDialog2 dialog, ResponseQueueSuccess queueData) {
        this.activity = activity;
        this.dialog = dialog;
        this.queueData = queueData;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        int left = (int) queueData.timeSecondsLeft();
        if (left <= 0) {
            cancel();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            return;
        }
        String guide = activity.getString(R.string.push_game_queue_expire_tip, left);
        SpannableStringBuilder text = new SpannableStringBuilder(guide);
        // Colors the number and the character after it, as the dialog's first text does.
        text.setSpan(new ForegroundColorSpan(ExtFunctionsKt.getColor(R.color.queue_success_high_light_color)),
                0, Math.min(guide.length(), String.valueOf(left).length() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.message = text;
        if (dialog.isShowing()) {
            dialog.show();
        }
        handler.postDelayed(this, 1000);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(this);
    }
}
