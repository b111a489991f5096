package com.netease.android.cloudgame.gaming.view.notify;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.gaming.databinding.GamingMobileSaveLiteVideosTipsBinding;

/** The progress tip of a lite video being saved; the notify view shows, updates and hides it. */
public final class LiteVideoTipsHandler {
    @NonNull
    public final GamingMobileSaveLiteVideosTipsBinding binding;
    public boolean showing = false;

    public LiteVideoTipsHandler(@NonNull MobileNotifyView notifyView) {
        binding = GamingMobileSaveLiteVideosTipsBinding.inflate(LayoutInflater.from(notifyView.getContext()), notifyView);
        binding.getRoot().setVisibility(View.GONE);
    }
}
