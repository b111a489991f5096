package d.a.a.a.mini;

import com.netease.android.cloudgame.activity.QuickActivity;

import app.core.AppCore;
import gaming.util.l;
import ui.contract.DismissCallback;

/**
 * Runs when the consent window shown by QuickActivity closes after the user agreed: the consent
 * is recorded, the post-consent start-up runs and the quick view is refreshed.
 */
public final class FloatingCallback implements DismissCallback {
    public final QuickActivity activity;

    public FloatingCallback(QuickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (!l.v0(activity)) {
            l.A(activity);
            AppCore.INSTANCE.onPrivacyAgreed();
        }
        if (activity.quickView != null) {
            activity.quickView.refreshState();
        }
    }
}
