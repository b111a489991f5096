/*
 * Inflates mini_user_info_setup and resolves its title, back label and the two content containers
 * once in the private constructor. Callers get an instance only through inflate and use getRoot,
 * typed as ConstraintLayout, to place the view.
 */
package app.client.core.base.mini.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.mini.R;

/** Views of layout mini_user_info_setup. */
public final class MiniUserInfoSetupBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final TextView miniUserInfoSetupTopTitle;
    public final TextView miniUserInfoSetupTopBack;
    public final LinearLayout miniUserInfoSetupContentLayout;
    public final LinearLayout miniUserInfoSetupPipLayout;

    private MiniUserInfoSetupBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.miniUserInfoSetupTopTitle = rootView.findViewById(R.id.mini_user_info_setup_top_title);
        this.miniUserInfoSetupTopBack = rootView.findViewById(R.id.mini_user_info_setup_top_back);
        this.miniUserInfoSetupContentLayout = rootView.findViewById(R.id.mini_user_info_setup_content_layout);
        this.miniUserInfoSetupPipLayout = rootView.findViewById(R.id.mini_user_info_setup_pip_layout);
    }

    public static MiniUserInfoSetupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent builds matching layout params, while false leaves attaching to the
        // addView step. A true flag with a null parent throws NullPointerException there.
        View root = inflater.inflate(R.layout.mini_user_info_setup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
        // here with ClassCastException.
        return new MiniUserInfoSetupBinding((ConstraintLayout) root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
