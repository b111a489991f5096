// Stand-in for the WebRTC fork's SurfaceView renderer (org.webrtcncg.SurfaceViewRenderer), which is
// not served. It is a plain SurfaceView that takes frames and keeps the size and rotation of the
// last one; nothing is drawn, as the stand-in has no GL renderer.
package org.webrtcncg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink, video.render.RenderView {
    @Nullable
    private EglBase eglBase;
    private volatile int rotateDegrees;
    private volatile boolean pictureInPicture;
    private volatile int frameWidth;
    private volatile int frameHeight;
    private volatile int frameRotation;
    private volatile long framesReceived;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase base) {
        eglBase = base;
    }

    public int getRenderRotateDegrees() {
        return rotateDegrees;
    }

    public void setRenderRotateDegrees(int degrees) {
        rotateDegrees = degrees;
    }

    public void release() {
        eglBase = null;
        d();
    }

    public void setPictureInPicture(boolean enabled) {
        pictureInPicture = enabled;
    }

    /** Forgets the last frame. */
    public void d() {
        frameWidth = 0;
        frameHeight = 0;
        frameRotation = 0;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (eglBase == null) {
            return;
        }
        VideoFrame.Buffer buffer = frame.getBuffer();
        frameWidth = buffer.getWidth();
        frameHeight = buffer.getHeight();
        frameRotation = frame.getRotation();
        framesReceived++;
    }
}
