// Stand-in for the WebRTC fork's EGL 1.4 wrapper type (org.webrtcncg.EglBase14), which is not served.
package org.webrtcncg;

public interface EglBase14 extends EglBase {
    interface Context extends EglBase.Context {
        /** The underlying EGL context, or null when there is none. */
        android.opengl.EGLContext a();
    }
}
