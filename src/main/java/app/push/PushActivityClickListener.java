/*
 * Forwards a click to PushActivity.openNotificationSettings with the activity stored at
 * construction; the clicked view itself is not used.
 */
package app.push;

import android.view.View;

import com.netease.android.cloud.push.PushActivity;

public final class PushActivityClickListener implements View.OnClickListener {
    public final PushActivity activity;

    public PushActivityClickListener(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        PushActivity.openNotificationSettings(this.activity);
    }
}
