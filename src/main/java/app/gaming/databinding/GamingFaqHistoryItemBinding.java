/*
 * Binds one FAQ history row. inflate builds the row from its layout, attaches it to the parent
 * only when asked, and looks up the description text and the gaming_faq_item_red view once, so
 * callers reach them through fields.
 */
package app.gaming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.gaming.R;

/** Views of layout gaming_faq_history_item. */
public final class GamingFaqHistoryItemBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView gamingFaqItemDesc;
    public final View gamingFaqItemRed;

    private GamingFaqHistoryItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null when the layout has no view with that id, so either field can
        // be null if the layout changes.
        this.gamingFaqItemDesc = rootView.findViewById(R.id.gaming_faq_item_desc);
        this.gamingFaqItemRed = rootView.findViewById(R.id.gaming_faq_item_red);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static GamingFaqHistoryItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false here lets the parent supply layout params without adding the view; it is
        // added below only when attachToParent is set, and then parent must not be null.
        View root = inflater.inflate(R.layout.gaming_faq_history_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        return new GamingFaqHistoryItemBinding((LinearLayout) root);
    }
}
