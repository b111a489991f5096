/*
 * View binding for gaming_free_time_limit, holding the root and its one text view. Unlike the
 * other binding, root is public here as well as returned by getRoot.
 */
package com.netease.android.cloudgame.gaming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.gaming.R;

/** The views of gaming_free_time_limit. */
public final class GamingFreeTimeLimitBinding implements ViewBinding {
    @NonNull
    public final View root;
    @NonNull
    public final TextView htmlText;

    private GamingFreeTimeLimitBinding(@NonNull View root, @NonNull TextView htmlText) {
        this.root = root;
        this.htmlText = htmlText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static GamingFreeTimeLimitBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With attachToRoot false, parent is still used to create the root's layout params. The
        // addView that follows attaches it, so callers must not add the root again.
        View root = inflater.inflate(R.layout.gaming_free_time_limit, parent, false);
        parent.addView(root);
        // The text view is found by id inside the new root, so the layout must contain
        // gaming_free_time_limit_text.
        return new GamingFreeTimeLimitBinding(root, root.findViewById(R.id.gaming_free_time_limit_text));
    }
}
