/*
 * Holds the views of one question row under a ConstraintLayout root: the title, the restart text,
 * the imageEnter image and the bottom divider. All of them are passed in by the caller and kept as
 * given.
 */
package gaming.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Views of layout gaming_item_question. */
public final class GamingItemQuestionBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final View bottomDivider;
    public final ImageView imageEnter;
    public final TextView restartGame;
    public final TextView textTitle;

    public GamingItemQuestionBinding(ConstraintLayout rootView, View bottomDivider, ImageView imageEnter,
            TextView restartGame, TextView textTitle) {
        this.rootView = rootView;
        this.bottomDivider = bottomDivider;
        this.imageEnter = imageEnter;
        this.restartGame = restartGame;
        this.textTitle = textTitle;
    }

    /**
     * The root returned is the ConstraintLayout given to the constructor.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
