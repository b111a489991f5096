/*
 * Each call ties its request to the context's lifecycle through Glide.with. When a placeholder is
 * given it serves as both the loading image and the error image, and the result is loaded into the
 * view.
 */
package core.kit.shared.app.image;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import android.graphics.drawable.Drawable;

/**
 * ImageLoader on Glide. Loads into a finished or finishing activity are skipped.
 */
public final class GlideImageLoader implements ImageLoader {
    @Override
    public void load(Context context, ImageView imageView, String url, int placeholderResId) {
        if (isGone(context)) {
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        // 0 means no placeholder resource, so the view keeps whatever it shows until the image
        // arrives.
        if (placeholderResId != 0) {
            builder = builder.apply(new RequestOptions().placeholder(placeholderResId).error(placeholderResId));
        }
        builder.into(imageView);
    }

    public void loadImage(Context context, ImageView imageView, ImageRequest request) {
        if (isGone(context)) {
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(request.url);
        if (request.placeholder != null) {
            builder = builder.apply(new RequestOptions().placeholder(request.placeholder).error(request.placeholder));
        }
        builder.into(imageView);
    }

    private static boolean isGone(Context context) {
        // Only Activity contexts are checked, and any other context always proceeds. Glide rejects
        // loads for a destroyed activity, so skipping the load avoids that failure.
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
