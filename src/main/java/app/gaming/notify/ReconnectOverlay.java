/*
 * Shows a reconnect banner in a FrameLayout and, three seconds after each visible show, tries to
 * restart the gaming session. show either displays the banner with new text and reschedules
 * hideRunnable on the main looper, or cancels the runnable and hides the banner. When the runnable
 * fires with the banner attached and visible and the runtime's request ready, it hides the banner
 * and starts the runtime with that request. Otherwise it returns without rescheduling. hideBanner
 * posts a not-visible state on the event bus.
 */
package app.gaming.notify;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.R;

import app.event.EventBus;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.gaming.netstats.GamingContext;

import gaming.util.GamingUtil;

public class ReconnectOverlay {
    public View reconnectView = null;
    public TextView reconnectText = null;
    public Handler handler = null;

    public final void show(FrameLayout layout, ReconnectOverlay.ReconnectState state) {
        if (state.visible) {
            if (this.reconnectView == null) {
                // Inflated once and added at index 0, beneath the layout's other children; later
                // shows reuse it.
                View view = LayoutInflater.from(layout.getContext()).inflate(R.layout.gaming_reconnect_layout, layout, false);
                layout.addView(view, 0);
                this.reconnectView = view.findViewById(R.id.gaming_reconnect_layout);
                this.reconnectText = (TextView) view.findViewById(R.id.gaming_reconnect_text);
            }

            if (this.reconnectText != null) {
                this.reconnectText.setText(state.text);
            }

            if (this.reconnectView != null) {
                this.reconnectView.setVisibility(View.VISIBLE);
            }

            if (this.handler == null) {
                this.handler = new Handler(Looper.getMainLooper());
            }

            // Each visible show removes any earlier pending check before posting a new one.
            this.cancelHide();
            this.handler.postDelayed(hideRunnable, 3 * 1000L);
        } else {
            this.cancelHide();
            this.hide();
        }

    }

    /**
     * One instance held in a field, so cancelHide removes exactly the callback that show posted.
     */
    public final Runnable hideRunnable = () -> {
        if (reconnectView == null
                || !ViewCompat.isAttachedToWindow(reconnectView)
                || !(reconnectView.getVisibility() == View.VISIBLE))
            return;
        GamingContext runtime = GamingUtil.getRuntime(reconnectView.getContext());
        // Without a ready request the banner stays up; since nothing reposts the runnable, only
        // another show call schedules a new attempt.
        if (runtime.getRequest() == null || !runtime.getRequest().isReady()) {
            return;
        }
        hide();
        runtime.start(runtime.getRequest());
    };

    public final void cancelHide() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.hideRunnable);
        }

    }

    public final void hide() {
        if (this.reconnectView != null) {
            this.reconnectView.setVisibility(View.GONE);
        }

    }

    /**
     * True only when the banner exists, is attached and is visible, the same test hideRunnable
     * makes before acting.
     */
    public final boolean isShowing() {
        return this.reconnectView != null && ViewCompat.isAttachedToWindow(this.reconnectView) && this.reconnectView.getVisibility() == View.VISIBLE;
    }

    @UiThread
    public static void hideBanner() {
        EventBus bus = EventBusHolder.bus;
        // show's hidden branch never reads the text id, so any id works here.
        ReconnectState state = new ReconnectState(false, R.string.gaming_input_lost);
        ((EventBus2) bus).post(state);
    }

    public static final class ReconnectState {
        public final boolean visible;
        public final int text;

        /**
         * The one-argument form always means the banner is shown.
         */
        public ReconnectState(int text) {
            this.visible = true;
            this.text = text;
        }

        public ReconnectState(boolean visible, int text) {
            this.visible = visible;
            this.text = text;
        }
    }
}
