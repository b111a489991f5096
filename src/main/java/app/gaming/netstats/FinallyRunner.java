package app.gaming.netstats;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.network.SimpleHttp;

/** Success listener that only runs the given action (when there is one). */
public final class FinallyRunner implements SimpleHttp.SuccessListener<Object> {
    @Nullable
    private final Runnable action;

    public FinallyRunner(@Nullable Runnable action) {
        this.action = action;
    }

    @Override
    public void onSuccess(Object response) {
        if (action != null) {
            action.run();
        }
    }
}
