/*
 * Pushes the full-speed tip down by the notch height, once, after the view is first laid out.
 */
package app.base.lib.core.gaming.view.notify;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.netease.android.cloudgame.gaming.R;

import core.kit.shared.app.ui.ScreenUtils;
import gaming.util.GamingUtil;

/** On the full-speed tip's first layout, moves the tip below the display's notch. */
public final class FullSpeedLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;

    public FullSpeedLayoutListener(View view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first makes this run once. Otherwise every later layout pass, including
        // the one requestLayout below triggers, would add the notch height again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        View tip = view.findViewById(R.id.gaming_notify_net_poor_full_speed_download_layout);
        Activity activity = GamingUtil.getViewActivity(view);
        // Does nothing unless the tip exists, the view has an activity and its params carry
        // margins.
        if (tip != null && activity != null && tip.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) tip.getLayoutParams()).topMargin += ScreenUtils.getNotchHeight(activity);
            // Example: a topMargin of 16 with a notch of 80 becomes 96, and requestLayout applies
            // it.
            tip.requestLayout();
        }
    }
}
