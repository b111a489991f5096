// Stand-in for the WebRTC fork's EGL 1.4 wrapper (org.webrtcncg.EglBase14Impl), which is not served.
// No display or surface is opened; the context object carries the shared context it was given.
package org.webrtcncg;

import androidx.annotation.Nullable;

import android.opengl.EGLContext;

public class EglBase14Impl implements EglBase14 {
    @Nullable
    private final EGLContext sharedContext;
    private final int[] configAttributes;
    private final EglBase14.Context context;
    private volatile boolean released;

    public EglBase14Impl(@Nullable EGLContext sharedContext, int[] configAttributes) {
        this.sharedContext = sharedContext;
        this.configAttributes = configAttributes;
        this.context = () -> sharedContext;
    }

    @Override
    public EglBase14.Context c() {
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
