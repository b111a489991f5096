package core.kit.shared.app.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads an image URL into a view, showing the placeholder drawable until (and unless) it arrives.
 */
public interface ImageLoader {
    void load(Context context, ImageView imageView, String url, int placeholderResId);
}
