/*
 * Mutable holder for an ImageView together with its position and size.
 */
package app.ui.widget;

import android.widget.ImageView;

public final class ImageSlot {
    public int width;
    public int height;
    public ImageView imageView;
    public int left;
    public int top;

    public final boolean isReady() {
        throw null;
    }
}
