package app.gaming.notify;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;

/**
 * Whether the game's input is waiting (loading / connection lost). The names are one event:
 * each subclass is also delivered to subscribers of its supertypes. An instance is the notify
 * view's loading indicator, shown while input waits.
 */
public final class InputStateEvent {
    @Nullable
    public View loadingView;

    public void update(FrameLayout parent, Loading status) {
        if (loadingView == null) {
            if (!status.visible) {
                return;
            }
            loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gaming_view_notify_loading, parent, false);
            parent.addView(loadingView);
        }
        loadingView.setVisibility(status.visible ? View.VISIBLE : View.GONE);
    }

    public static class Loading {
        public final boolean loading;
        /** Same value as loading: the loading overlay is shown. */
        public final boolean visible;

        public Loading(boolean loading) {
            this.loading = loading;
            this.visible = loading;
        }
    }

    public static class LoadingStatus extends Loading {
        public LoadingStatus(boolean loading) {
            super(loading);
        }
    }

    public static class State extends LoadingStatus {
        public State(boolean loading) {
            super(loading);
        }
    }

    /** Posted by the mobile runtime; true while input is idle or disconnected. */
    public static class Changed extends State {
        public Changed(boolean idle) {
            super(idle);
        }
    }
}
