/*
 * Inflates mini_top_toast and looks up its notify container, text, button and close label once, so
 * callers reach them through fields instead of repeated findViewById calls. Instances come only
 * from inflate, because the constructor is private.
 */
package app.client.core.base.mini.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.mini.R;

/** Views of layout mini_top_toast. */
public final class MiniTopToastBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final LinearLayout gamingViewNotifyTopLayout;
    public final TextView miniTopToastText;
    public final Button miniTopToastBtn;
    public final TextView miniTopToastClose;

    /**
     * The lookups are not checked, so a field is null when its id is absent from the inflated
     * layout.
     */
    private MiniTopToastBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.gamingViewNotifyTopLayout = rootView.findViewById(R.id.gaming_view_notify_top_layout);
        this.miniTopToastText = rootView.findViewById(R.id.mini_top_toast_text);
        this.miniTopToastBtn = rootView.findViewById(R.id.mini_top_toast_btn);
        this.miniTopToastClose = rootView.findViewById(R.id.mini_top_toast_close);
    }

    public static MiniTopToastBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater gets parent, so it can build layout params for it, but false, so attaching
        // happens only in the addView below and never twice.
        View root = inflater.inflate(R.layout.mini_top_toast, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new MiniTopToastBinding((FrameLayout) root);
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
