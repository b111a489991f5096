/*
 * View binding for gaming_mobile_save_lite_videos_tips: inflate builds the layout, attaches it to
 * the given parent itself and wraps the root together with its single text view. The root is
 * private here and reachable only through getRoot.
 */
package com.netease.android.cloudgame.gaming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.gaming.R;

/** The views of gaming_mobile_save_lite_videos_tips. */
public final class GamingMobileSaveLiteVideosTipsBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final TextView gamingMobileSaveLiteVideosText;

    private GamingMobileSaveLiteVideosTipsBinding(@NonNull View root, @NonNull TextView text) {
        this.root = root;
        this.gamingMobileSaveLiteVideosText = text;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static GamingMobileSaveLiteVideosTipsBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflating without attaching still takes the layout params from parent. The addView below
        // does the attaching, so the caller must not add the root a second time.
        View root = inflater.inflate(R.layout.gaming_mobile_save_lite_videos_tips, parent, false);
        parent.addView(root);
        // The lookup by id is made inside the new root, so the layout must contain
        // gaming_mobile_save_lite_videos_text.
        return new GamingMobileSaveLiteVideosTipsBinding(root, root.findViewById(R.id.gaming_mobile_save_lite_videos_text));
    }
}
