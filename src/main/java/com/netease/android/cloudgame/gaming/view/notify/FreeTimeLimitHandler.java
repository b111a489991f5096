/*
 * Binds the free-time-limit notice into the notify view, kept hidden until it is needed. A hide
 * event, a link click and a tap on the notice each set its root to GONE at once. A show event only
 * starts an asynchronous request for the current game, and that request's success is handed to a
 * FreeTimeLimitCallback built around this handler.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.databinding.GamingFreeTimeLimitBinding;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.gaming.notify.FreeGameLimitRequest;
import app.gaming.notify.FreeTimeLimitCallback;
import app.network.ApiPaths;
import app.ui.TextHighlighter;
import gaming.util.GamingUtil;

/**
 * The "free time used up" notice: on the event it fetches the game's own text of it and shows it
 * over the game; a tap on the notice hides it.
 */
public final class FreeTimeLimitHandler implements TextHighlighter.LinkListener {
    @NonNull
    public final MobileNotifyView notifyView;
    @NonNull
    public final GamingFreeTimeLimitBinding binding;

    public FreeTimeLimitHandler(@NonNull MobileNotifyView notifyView) {
        this.notifyView = notifyView;
        // Inflating with notifyView as the parent attaches the notice to it, and setting it to
        // GONE keeps it off screen until a show event arrives.
        binding = GamingFreeTimeLimitBinding.inflate(LayoutInflater.from(notifyView.getContext()), notifyView);
        binding.root.setVisibility(View.GONE);
        binding.root.setOnClickListener(v -> v.setVisibility(View.GONE));
    }

    public void handle(FreeTimeLimitEvent event) {
        if (!event.show) {
            binding.root.setVisibility(View.GONE);
            return;
        }
        // Without a runtime request there is no game code to ask about, so a show event is dropped
        // silently and the notice stays as it was.
        RuntimeRequest request = GamingUtil.getRuntime(notifyView.getContext()).getRequest();
        if (request == null) {
            return;
        }
        FreeGameLimitRequest limitRequest = new FreeGameLimitRequest(request.gameCode, ApiPaths.format("/api/v2/games/%s", request.gameCode));
        limitRequest.successListener = new FreeTimeLimitCallback<>(this);
        // send returns at once, and the success listener runs later on the main thread. No failure
        // listener is set, so a failed fetch changes nothing on screen.
        SimpleHttp.instance.send(limitRequest);
    }

    @Override
    public void onLinkClick(String url) {
        binding.root.setVisibility(View.GONE);
    }

    /** Shows (true) or hides the notice. */
    public static final class FreeTimeLimitEvent {
        public final boolean show;

        public FreeTimeLimitEvent(boolean show) {
            this.show = show;
        }
    }
}
