/*
 * Gives each RecyclerView item the offsets held in one Spacing, or zero offsets while spacing is
 * null.
 */
package app.ui.layout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item the same offsets on its four sides. Without spacing the items touch.
 */
public class QuestionItemDecoration extends RecyclerView.ItemDecoration {
    public Spacing spacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (spacing == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(spacing.left, spacing.top, spacing.right, spacing.bottom);
    }

    /**
     * An inner class, so a Spacing is created through a decoration instance, as decoration.new
     * Spacing(l, t, r, b).
     */
    public final class Spacing {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public Spacing(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
