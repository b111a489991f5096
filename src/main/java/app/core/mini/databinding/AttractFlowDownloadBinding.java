/*
 * Holds the views of the attract-flow download dialog layout: a root ConstraintLayout, a center
 * button, a close image, a progress bar, a progress text and a top text. The constructor only
 * stores the views it is handed. getRoot returns the stored root, as ViewBinding requires.
 */
package app.core.mini.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Views of gaming_attract_flow_download_dialog; the dialog looks them up itself. */
public final class AttractFlowDownloadBinding implements ViewBinding {
    /**
     * Private and exposed only through getRoot, so the child views stay the public fields.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Button centerBtn;
    @NonNull
    public final ImageView closeBtn;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView progressTv;
    @NonNull
    public final TextView topText;

    /**
     * Does no inflation or lookup; the caller passes views that are already found.
     */
    public AttractFlowDownloadBinding(@NonNull ConstraintLayout rootView, @NonNull Button centerBtn,
            @NonNull ImageView closeBtn, @NonNull ProgressBar progressBar, @NonNull TextView progressTv,
            @NonNull TextView topText) {
        this.rootView = rootView;
        this.centerBtn = centerBtn;
        this.closeBtn = closeBtn;
        this.progressBar = progressBar;
        this.progressTv = progressTv;
        this.topText = topText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
