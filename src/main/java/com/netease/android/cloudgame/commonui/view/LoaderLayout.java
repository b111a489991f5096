/*
 * Switches a frame between its own content children and one of three optional overlay views:
 * loading, empty and error. Each show call goes through showState, which removes the other
 * overlays, hides or shows every remaining child, and then attaches the requested overlay
 * full-size on top. The overlay fields are public and may be swapped between calls. When the empty
 * and error overlays are StateView instances, their retry button reaches back through the parent
 * to fire the retry listener.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A frame that shows one of four states over its own children: loading, empty, error or content.
 * The state views are optional; a missing one simply shows nothing for that state. The retry
 * button of the empty and error views calls loadListener.
 */
public class LoaderLayout extends FrameLayout {
    public interface OnRetryListener {
        void onRetryClick();
    }

    @Nullable
    public View loadingView;
    @Nullable
    public View emptyView;
    @Nullable
    public View errorView;
    @Nullable
    public OnRetryListener loadListener;

    public LoaderLayout(Context context) {
        this(context, null, 0);
    }

    public LoaderLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading() {
        showState(loadingView);
    }

    public void showEmpty() {
        // If emptyView is null, this passes null, so the call acts like showContent and the
        // content children become visible; the loading and error calls behave the same way.
        showState(emptyView);
    }

    public void showError() {
        showState(errorView);
    }

    public void showContent() {
        showState(null);
    }

    private void showState(@Nullable View stateView) {
        // Each overlay other than the requested one is removed, but only when this layout is its
        // parent.
        View[] states = {loadingView, emptyView, errorView};
        for (View v : states) {
            if (v != null && v != stateView && v.getParent() == this) {
                removeView(v);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // This also hides the requested overlay if it is already attached; the step below
            // makes it visible again.
            child.setVisibility(stateView == null ? View.VISIBLE : View.GONE);
        }
        if (stateView != null) {
            if (stateView.getParent() != this) {
                // The overlay is added after the content, so it is drawn above it and covers the
                // whole frame.
                addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            stateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by a StateView's retry button; with no listener set, a tap does nothing.
     */
    final void retry() {
        if (loadListener != null) {
            loadListener.onRetryClick();
        }
    }

    /**
     * A centred spinner.
     */
    public static class LoadingView extends FrameLayout {
        public LoadingView(Context context) {
            super(context);
            ProgressBar bar = new ProgressBar(context);
            addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * A centred message with a retry button below it.
     */
    public static class StateView extends LinearLayout {
        public final TextView descText;
        public final Button retryButton;

        public StateView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            descText = new TextView(context);
            descText.setGravity(Gravity.CENTER);
            addView(descText);
            retryButton = new Button(context);
            retryButton.setText(com.netease.android.cloudgame.gaming.R.string.common_retry);
            retryButton.setOnClickListener(v -> {
                // Only a direct LoaderLayout parent is told, so a StateView nested deeper, or
                // placed anywhere else, has a retry button that does nothing.
                if (getParent() instanceof LoaderLayout) {
                    ((LoaderLayout) getParent()).retry();
                }
            });
            addView(retryButton);
        }

        public void setDescText(CharSequence text) {
            descText.setText(text);
        }

        public void setRetryVisibility(int visibility) {
            retryButton.setVisibility(visibility);
        }
    }

    public static class EmptyView extends StateView {
        public EmptyView(Context context) {
            super(context);
        }
    }

    public static class ErrorView extends StateView {
        public ErrorView(Context context) {
            super(context);
        }
    }
}
