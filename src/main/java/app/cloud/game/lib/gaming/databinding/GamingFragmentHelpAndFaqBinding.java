/*
 * Binds gaming_fragment_help_and_faq. inflate creates the tree and hands it to bind, which casts
 * the root; the private constructor then looks up the title bar, back icon, create-faq text and
 * button, and the tabs and questions RecyclerViews. The lookups are unchecked, so a missing id
 * leaves its field null instead of failing at bind time.
 */
package app.cloud.game.lib.gaming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.netease.android.cloudgame.gaming.R;

/** Views of layout gaming_fragment_help_and_faq. */
public final class GamingFragmentHelpAndFaqBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final FrameLayout gamingHelpAndFaqTitle;
    public final ImageView gamingMobileFaqBack;
    public final TextView textCreateFaq;
    public final RecyclerView gamingRvTabs;
    public final RecyclerView gamingRvQuestions;
    public final Button gamingBtnCreateFaq;

    private GamingFragmentHelpAndFaqBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.gamingHelpAndFaqTitle = rootView.findViewById(R.id.gaming_help_and_faq_title);
        this.gamingMobileFaqBack = rootView.findViewById(R.id.gaming_mobile_faq_back);
        this.textCreateFaq = rootView.findViewById(R.id.text_create_faq);
        this.gamingRvTabs = rootView.findViewById(R.id.gaming_rv_tabs);
        this.gamingRvQuestions = rootView.findViewById(R.id.gaming_rv_questions);
        this.gamingBtnCreateFaq = rootView.findViewById(R.id.gaming_btn_create_faq);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static GamingFragmentHelpAndFaqBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.gaming_fragment_help_and_faq, parent, false);
        // Attaching is done here rather than by the inflater, so the binding wraps the same root
        // view whether or not it was added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Usable on a view that is already inflated; the only check is the ConstraintLayout cast of
     * root.
     */
    public static GamingFragmentHelpAndFaqBinding bind(View root) {
        return new GamingFragmentHelpAndFaqBinding((ConstraintLayout) root);
    }
}
