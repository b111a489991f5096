/*
 * Click handler for a PushActivity: id 0 opens notification settings and id 1 does not, but both
 * then set "snp" true in the private "enhance_notify" preferences, which apply() writes
 * asynchronously.
 */
package unnamed;

import android.view.View;

import com.netease.android.cloud.push.PushActivity;

public final class PushNoticeClickListener implements View.OnClickListener {
    public final int id;
    public final Object activity;

    public PushNoticeClickListener(int id, Object activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.id;
        if (i != 0) {
            if (i == 1) {
                ((PushActivity) this.activity).getSharedPreferences("enhance_notify", 0).edit().putBoolean("snp", true).apply();
            } else {
                // Other ids throw a NullPointerException on click.
                throw null;
            }
        } else {
            PushActivity.openNotificationSettings((PushActivity) this.activity);
            ((PushActivity) this.activity).getSharedPreferences("enhance_notify", 0).edit().putBoolean("snp", true).apply();
        }
    }
}
