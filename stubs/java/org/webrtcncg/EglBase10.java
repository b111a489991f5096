// Stand-in for the WebRTC fork's EGL 1.0 wrapper type (org.webrtcncg.EglBase10), which is not served.
package org.webrtcncg;

public interface EglBase10 extends EglBase {
    interface Context extends EglBase.Context {
        /** The underlying EGL context, or null when there is none. */
        javax.microedition.khronos.egl.EGLContext a();
    }
}
