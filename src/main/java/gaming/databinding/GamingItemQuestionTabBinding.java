/*
 * Keeps two TextView references for a question tab and returns rootView as the root.
 */
package gaming.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/** Views of layout gaming_item_question_tab; the root is the tab text itself. */
public final class GamingItemQuestionTabBinding implements ViewBinding {
    public final TextView rootView;
    public final TextView textQuestionTab;

    /**
     * Both arguments are stored separately; nothing here makes them the same view.
     */
    public GamingItemQuestionTabBinding(TextView rootView, TextView textQuestionTab) {
        this.rootView = rootView;
        this.textQuestionTab = textQuestionTab;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
