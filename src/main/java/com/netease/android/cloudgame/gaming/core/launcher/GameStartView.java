/*
 * A full-screen overlay that shows launch progress while a game is pending or testing its network,
 * and hides itself in every other launcher state. The constructor inflates the layout, keeps the
 * progress bar and description view, makes the frame consume clicks and starts the view hidden.
 * Attach and detach add the view to and remove it from the listener list held by
 * GameLauncher.instance, so status callbacks reach it only while it is in a window. Each callback
 * decides visibility from the status, then rewrites the text and progress.
 */
package com.netease.android.cloudgame.gaming.core.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.R;

public class GameStartView extends FrameLayout implements GameLauncher.LauncherStatusListener {
    public ProgressBar progressBar;
    public TextView descView;

    public GameStartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gaming_start_layout, this);
        progressBar = findViewById(R.id.gaming_start_progress);
        descView = findViewById(R.id.gaming_start_desc);

        // swallow clicks so the views underneath are not reachable
        setOnClickListener(v -> {});

        // Starts hidden; only a matching status in onStatusChanged makes it visible.
        setVisibility(GONE);
    }

    @Override
    public void onAttachedToWindow() {
        // The view is in the shared listener list only while attached; onDetachedFromWindow
        // removes it.
        super.onAttachedToWindow();
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).listeners.add(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((GameLauncher.LauncherRegistry) GameLauncher.instance).listeners.remove(this);
    }

    @Override
    public void onStatusChanged(GameLauncher.LauncherStatus status, int progress, @Nullable GameLauncher.LauncherDetail info) {
        // Callbacks that arrive once the view has left the window are dropped, so a detached
        // overlay is never changed.
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }

        // Exactly PENDING, BANDWIDTH_DETECTING, LATENCY_DETECTING and PENDING_TICKET show the
        // overlay; any other status hides it.
        boolean isStart = (status == GameLauncher.LauncherStatus.PENDING
                || status == GameLauncher.LauncherStatus.BANDWIDTH_DETECTING || status == GameLauncher.LauncherStatus.LATENCY_DETECTING
                || status == GameLauncher.LauncherStatus.PENDING_TICKET);
        setVisibility(isStart ? VISIBLE : GONE);

        // Text and progress are written even when the view is being hidden, and all four visible
        // states use the same string.
        descView.setText(R.string.gaming_speed_testing);
        progressBar.setProgress(progress);
    }
}
