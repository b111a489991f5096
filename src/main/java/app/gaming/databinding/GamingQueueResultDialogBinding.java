/*
 * Holds the views of the queue result dialog: two buttons and three text views under a
 * ConstraintLayout root. All of them come in through the constructor, and getRoot returns that
 * root.
 */
package app.gaming.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Views of layout gaming_queue_result_dialog. */
public final class GamingQueueResultDialogBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final Button cancelBtn;
    public final TextView queueInfo;
    public final TextView queuePrompt;
    public final TextView queueTip;
    public final Button sureBtn;

    /**
     * Stores each view as given, with no lookup or null check, so the caller must find them in the
     * inflated layout first.
     */
    public GamingQueueResultDialogBinding(ConstraintLayout rootView, Button cancelBtn, TextView queueInfo,
            TextView queuePrompt, TextView queueTip, Button sureBtn) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.queueInfo = queueInfo;
        this.queuePrompt = queuePrompt;
        this.queueTip = queueTip;
        this.sureBtn = sureBtn;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
