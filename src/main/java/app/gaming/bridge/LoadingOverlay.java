/*
 * Shows or hides a full-size spinner layer over a FrameLayout, building the layer on the first
 * show and reusing it afterwards.
 */
package app.gaming.bridge;

import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;

public final class LoadingOverlay {
    @Nullable
    public FrameLayout overlayView;

    public final void setLoading(FrameLayout container, boolean loading) {
        if (loading) {
            // The layer is created once and stays in the first container it was added to, so later
            // calls with another container still toggle that same view.
            if (overlayView == null) {
                overlayView = new FrameLayout(container.getContext());
                overlayView.setBackgroundResource(R.color.colorBackground);
                ProgressBar progressBar = new ProgressBar(container.getContext(),
                        null, android.R.attr.progressBarStyle);
                progressBar.getIndeterminateDrawable().setColorFilter(-16530306, PorterDuff.Mode.SRC_IN);
                progressBar.setIndeterminate(true);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                overlayView.addView(progressBar, lp);

                container.addView(overlayView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            overlayView.setVisibility(View.VISIBLE);
            // Raising the layer keeps the spinner above children added to the container after the
            // layer was created.
            overlayView.bringToFront();
        } else if (overlayView != null) {
            // Hiding before any show does nothing, because no layer exists yet.
            overlayView.setVisibility(View.GONE);
        }
    }
}
