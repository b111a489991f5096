package core.kit.shared.app.image;

/**
 * The app's image loader.
 */
public final class ImageLoaderHolder {
    public static final ImageLoader loader = new GlideImageLoader();

    private ImageLoaderHolder() {
    }
}
