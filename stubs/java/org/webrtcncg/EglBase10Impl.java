// Stand-in for the WebRTC fork's EGL 1.0 wrapper (org.webrtcncg.EglBase10Impl), which is not served.
// No display or surface is opened; the context object carries the shared context it was given.
package org.webrtcncg;

import androidx.annotation.Nullable;

import javax.microedition.khronos.egl.EGLContext;

public class EglBase10Impl implements EglBase10 {
    @Nullable
    private final EGLContext sharedContext;
    private final int[] configAttributes;
    private final EglBase10.Context context;
    private volatile boolean released;

    public EglBase10Impl(@Nullable EGLContext sharedContext, int[] configAttributes) {
        this.sharedContext = sharedContext;
        this.configAttributes = configAttributes;
        this.context = () -> sharedContext;
    }

    @Override
    public EglBase10.Context c() {
        if (released) {
            throw new IllegalStateException("EglBase has been released");
        }
        return context;
    }

    @Override
    public void release() {
        released = true;
    }
}
