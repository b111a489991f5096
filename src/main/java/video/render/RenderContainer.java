/*
 * Hosts one SurfaceView that shows decoded video scaled to fill the container. init replaces any
 * child with a fresh SurfaceRenderView and registers it as the app-wide surface callback; release
 * removes and unregisters it. onLayout writes the container's size into the child's RenderState.
 * resize and rotation changes write the video size and rotation into the same state. The child's
 * onMeasure reads that state and sizes itself larger than the container, so the video covers it
 * with the overflow centred.
 */
package video.render;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.rtc.client.AppLogger;

import org.webrtcncg.EglBase;

public class RenderContainer extends FrameLayout implements RenderView {

    public SurfaceRenderView view = null;

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getWidth();
        int height = getHeight();
        if (view != null) {
            // Stores the longer side as width and the shorter as height whatever the orientation;
            // a 1080x2340 portrait container gives viewWidth 2340 and viewHeight 1080.
            view.state.viewWidth = Math.max(width, height);
            view.state.viewHeight = Math.min(width, height);
        }
    }

    public RenderContainer(Context context) {
        super(context);
    }

    @Override
    public void init(EglBase base) {
        // Clears any view left from an earlier init, so repeated init calls still leave a single
        // surface view.
        removeAllViews();
        SurfaceRenderView view = new SurfaceRenderView(getContext());
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        AppLogger.setSurfaceCallback(view);
        this.view = view;
    }

    @Override
    public int getRenderRotateDegrees() {
        return this.view == null ? 0 : this.view.getRenderRotateDegrees();
    }

    public Point getRenderSize() {
        return null;
    }

    @Override
    public void release() {
        removeAllViews();
        view = null;
        // Unregisters so AppLogger no longer refers to the removed view.
        AppLogger.setSurfaceCallback(null);
    }

    @Override
    public void setRenderRotateDegrees(int degrees) {
        if (view != null) {
            view.setRenderRotateDegrees(degrees);
        }

    }

    public void setTransform(@Nullable Matrix transform) {

    }

    public static final class SurfaceRenderView extends SurfaceView implements SurfaceHolder.Callback,
            FrameDeliverer.SurfaceCallback {

        public final RenderState state;

        public SurfaceRenderView(Context context) {
            super(context);
            state = new RenderState();
            getHolder().addCallback(this);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Until the view size and the video size are all known, normal measuring is used.
            if (state.viewWidth > 0
                    && state.viewHeight > 0
                    && state.videoWidth > 0
                    && state.videoHeight > 0) {
                float scaleX = 1;
                float scaleY = 1;
                float rateVideo = (state.videoHeight * 1f) / state.videoWidth;
                float rateShow = (state.viewHeight * 1f) / state.viewWidth;
                // Only the short axis is scaled up, so the video's aspect ratio fills the view;
                // e.g. view 2340x1080 (0.4615) and video 1920x1080 (0.5625) give scaleY 1.21875
                // and a measured size of 2340x1316.
                if (rateVideo > rateShow) {
                    scaleY = scaleY * (rateVideo / rateShow);
                } else {
                    scaleX = scaleX * (rateShow / rateVideo);
                }
                AppLogger.settings().log("scaleAspectFill ," + "sw:" + state.viewWidth + ",sh:" + state.viewHeight + ",vw:" + state.videoWidth + ",vh:" + state.videoHeight + ",port:" + state.rotated + ",scaleX:" + scaleX + ",scaleY" + scaleY);

                Point size;
                // When rotated, the stored landscape sizes are swapped, so the example above
                // measures 1316x2340.
                if (state.rotated) {
                    size = new Point((int) (state.viewHeight * scaleY), (int) (state.viewWidth * scaleX));
                } else {
                    size = new Point((int) (state.viewWidth * scaleX), (int) (state.viewHeight * scaleY));
                }
                setMeasuredDimension(size.x, size.y);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        public void resize(int width, int height) {
            // Posting runs the update on the UI thread, where view and layout calls belong;
            // non-positive sizes are dropped.
            post(() -> {
                if (width > 0 && height > 0) {
                    state.setVideoSize(width, height);
                    // Sizes the surface buffer to the video, and requestLayout reruns onMeasure
                    // with the new aspect ratio.
                    getHolder().setFixedSize(width, height);
                    requestLayout();
                }
            });
        }

        @Override
        public int getGameRotation() {
            return state.getRotationDegrees();
        }

        public int getRenderRotateDegrees() {
            return state.getRotationDegrees();
        }

        @Nullable
        @Override
        public Surface getSurface() {
            return getHolder().getSurface();
        }

        public void setRenderRotateDegrees(int degrees) {
            // Only 90 and 270 count as rotated; the posted relayout swaps the measured sides.
            state.setRotated(degrees);
            post(this::requestLayout);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.getSurface();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            holder.getSurface();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

}
