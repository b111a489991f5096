/*
 * A TextureView that hands its SurfaceTexture, wrapped in a Surface, to the super-resolution
 * SRManager, and applies the transform RenderState builds from video size, view size and rotation.
 * Construction routes SR logging through TagLogger and enables SRManager. init prepares SRManager
 * with this view as surface provider and registers the view with AppLogger as surface callback.
 * surfaceListener is installed only while the view is attached. It keeps the surface field and
 * view size current and pushes each new Surface to surfaceCallback. Destroying the texture or
 * calling release tears SRManager down.
 */
package render.texture;

import app.log.Logger;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.cg.hevc.SRManager;
import com.netease.cg.hevc.Util;

import video.render.FrameDeliverer;
import video.render.RenderState;
import video.render.RenderView;
import app.rtc.client.AppLogger;

import org.webrtcncg.EglBase;

public class SuperResTextureView extends TextureView implements
        SRManager.ISurfaceProvider, RenderView, FrameDeliverer.SurfaceCallback {

    @Nullable
    public Surface surface = null;

    public final RenderState renderState = new RenderState();

    public SuperResTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Util.setLogImpl(new TagLogger("NCG-SR"));
        SRManager.getInst().setEnable(true);
    }

    @Override
    public void resize(int width, int height) {

        // Posted so the size change and setTransform run on the view's thread whichever thread
        // calls resize.
        post(() -> {
            renderState.setVideoSize(width, height);
            applyTransform();
        });
    }

    @Override
    public void init(EglBase eglBase) {
        SRManager.getInst().prepare(this.getContext(), this);
        AppLogger.setSurfaceCallback(this);
    }

    /**
     * Receives every new Surface from setSurface. While it is null, changes are only stored in
     * surface.
     */
    @Nullable
    public SRManager.OnSurfaceTextureAvailable surfaceCallback = null;

    public void setSurface(Surface surface) {
        this.surface = surface;

        if (null != this.surfaceCallback) {
            this.surfaceCallback.onTextureChange(surface);
        }
    }

    public final void applyTransform() {
        Matrix transform = renderState.createTransformMatrix();
        // A null matrix leaves the current transform in place.
        if (null != transform) {
            setTransform(transform);
        }
    }

    public final TextureView.SurfaceTextureListener surfaceListener = new SurfaceTextureListener() {

        public SurfaceTexture lastTexture;

        public final void updateSurface(@NonNull SurfaceTexture surface) {
            // onSurfaceTextureUpdated fires for each frame, so only a different SurfaceTexture
            // object makes a new Surface. The previous Surface is released first.
            if (lastTexture != surface) {
                if (SuperResTextureView.this.surface != null) SuperResTextureView.this.surface.release();
                setSurface(new Surface(surface));
                lastTexture = surface;
                Util.logD("onSurfaceTextureUpdated:" + surface);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {

            // The view size is stored before applyTransform so the matrix uses the new dimensions.
            renderState.viewWidth = width;
            renderState.viewHeight = height;
            updateSurface(surface);

            applyTransform();

            Util.logD("onSurfaceTextureAvailable,w:" + width + ",h:" + height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

            renderState.viewWidth = width;
            renderState.viewHeight = height;
            updateSurface(surface);

            applyTransform();

            Util.logD("onSurfaceTextureSizeChanged,w:" + width + ",h:" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            // Clearing lastTexture makes the next available texture always produce a new Surface,
            // even if the same object comes back. Returning true lets TextureView release the
            // SurfaceTexture itself.
            SRManager.getInst().destroy();
            lastTexture = null;
            if (SuperResTextureView.this.surface != null) {
                Surface old = SuperResTextureView.this.surface;
                SuperResTextureView.this.surface = null;
                old.release();
            }
            Util.logD("onSurfaceTextureDestroyed" + surface);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            updateSurface(surface);
        }
    };


    /**
     * Both rotation getters return the same RenderState value.
     */
    @Override
    public int getGameRotation() {
        return renderState.getRotationDegrees();
    }

    @Override
    public int getRenderRotateDegrees() {
        return renderState.getRotationDegrees();
    }

    public Point getRenderSize() {
        return null;
    }

    @Override
    public void setRenderRotateDegrees(int degrees) {
        // The rotation is stored at once, while the matrix is rebuilt later on the view's thread.
        renderState.setRotated(degrees);

        post(SuperResTextureView.this::applyTransform);
    }

    @Nullable
    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void onAttachedToWindow() {
        // The listener is set before the superclass attach and removed after the superclass
        // detach, so it covers the whole attached period.
        setSurfaceTextureListener(surfaceListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setSurfaceTextureListener(null);
    }

    @Override
    public void release() {
        SRManager.getInst().destroy();
        AppLogger.setSurfaceCallback(null);
    }

    /**
     * v and i messages are discarded. d and e go to AppLogger under the tag "TagLogger".
     */
    public static class TagLogger implements Util.Logger {

        public TagLogger(String tag) {

        }

        @Override
        public void v(String msg) {
        }

        @Override
        public void i(String msg) {
        }

        @Override
        public void d(String msg) {
            AppLogger.settings().d("TagLogger", null, msg);
        }

        @Override
        public void e(String msg) {
            AppLogger.settings().e("TagLogger", null, msg);
        }
    }

}
