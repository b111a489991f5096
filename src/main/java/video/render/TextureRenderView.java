/*
 * A TextureView renderer that wraps its SurfaceTexture in a Surface for the decoder and places the
 * video with a transform matrix instead of resizing itself. The listener is installed only while
 * the view is attached to a window. It records the view size, rebuilds the Surface when the
 * SurfaceTexture instance changes and reapplies the transform. resize and rotation changes update
 * the shared RenderState and reapply the transform on the UI thread. init and release register and
 * unregister this view as the app-wide surface callback.
 */
package video.render;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.rtc.client.AppLogger;
import app.util.StringUtils2;

import org.webrtcncg.EglBase;

public class TextureRenderView extends TextureView implements FrameDeliverer.SurfaceCallback, RenderView {

    /**
     * Null until a SurfaceTexture is available and again after it is destroyed, so getSurface may
     * return null.
     */
    @Nullable
    public Surface surface = null;

    public final RenderState state;

    @Override
    public void onAttachedToWindow() {
        setSurfaceTextureListener(surfaceTextureListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setSurfaceTextureListener(null);
    }

    public TextureRenderView(Context context) {
        super(context, null, 0);
        state = new RenderState();
    }

    @Override
    public void resize(int width, int height) {
        // There is no size check here; a zero size makes createTransformMatrix return null, so the
        // current transform is kept.
        this.post(() -> {
            state.setVideoSize(width, height);
            applyTransform();
        });
    }

    @Override
    public void init(EglBase base) {
        AppLogger.setSurfaceCallback(this);
    }

    public final void applyTransform() {
        Matrix matrix = state.createTransformMatrix();
        // While any size is still unknown, the existing transform stays in place.
        if (matrix != null) {
            setTransform(matrix);
        }
    }

    @Override
    public int getGameRotation() {
        return state.getRotationDegrees();
    }

    @Override
    public int getRenderRotateDegrees() {
        return state.getRotationDegrees();
    }

    public Point getRenderSize() {
        return null;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void release() {
        AppLogger.setSurfaceCallback(null);
    }

    @Override
    public void setRenderRotateDegrees(int degrees) {
        state.setRotated(degrees);
        this.post(this::applyTransform);
    }

    public final SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {

        public SurfaceTexture surfaceTexture;

        public final void updateSurface(@NonNull SurfaceTexture surfaceTexture) {
            // The identity check keeps the per-frame onSurfaceTextureUpdated call cheap; a new
            // texture instance releases the old Surface before wrapping the new one.
            if (this.surfaceTexture != surfaceTexture) {
                if (surface != null) surface.release();
                surface = new Surface(surfaceTexture);
                this.surfaceTexture = surfaceTexture;

                AppLogger.settings().log("TextureCodecView", "onSurfaceTextureUpdated:" + surfaceTexture);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
            // Stores the raw view size, unlike RenderContainer, which stores the longer side as
            // width.
            state.viewWidth = width;
            state.viewHeight = height;
            updateSurface(surfaceTexture);
            applyTransform();
            AppLogger.settings().log("TextureCodecView", StringUtils2.concat("onSurfaceTextureAvailable,w:", width, ",h:", height));

        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
            state.viewWidth = width;
            state.viewHeight = height;
            updateSurface(surfaceTexture);
            applyTransform();
            AppLogger.settings().log("TextureCodecView", StringUtils2.concat("onSurfaceTextureSizeChanged,w:", width, ",h:", height));
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
            this.surfaceTexture = null;
            if (surface != null) {
                Surface old = surface;
                // The field is cleared first, so getSurface stops returning this Surface before it
                // is released.
                surface = null;
                old.release();
            }
            AppLogger.settings().log("TextureCodecView", "onSurfaceTextureDestroyed" + surfaceTexture);
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
            updateSurface(surfaceTexture);
        }
    };
}
