/*
 * Keeps a reference to its owning KeyMappingLayout and measures the straight-line distance from a
 * point to a view's center, in the parent's coordinates.
 */
package app.gaming.input.keymap;

import android.view.View;

import androidx.annotation.NonNull;

public class KeyDistanceCalculator {
    @NonNull
    public final KeyMappingLayout owner;

    public KeyDistanceCalculator(@NonNull KeyMappingLayout keyMappingLayout) {
        owner = keyMappingLayout;
    }

    // Distance from (x, y) to the center of the view
    public final double distanceToCenter(int x, int y, View view) {
        // Half sizes use integer division, so a view at left 10 with width 5 has center x 12.
        return Math.hypot(view.getLeft() + (view.getWidth() / 2) - x, (view.getTop() + (view.getHeight() / 2)) - y);
    }
}
