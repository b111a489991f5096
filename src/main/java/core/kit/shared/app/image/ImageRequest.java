package core.kit.shared.app.image;

import android.graphics.drawable.Drawable;

/**
 * One image to load: its URL and an optional placeholder.
 */
public final class ImageRequest {
    public final String url;
    public Drawable placeholder;

    public ImageRequest(String url) {
        this.url = url;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }
}
