// Stand-in for the WebRTC fork's EGL wrapper (org.webrtcncg.EglBase), which is not served. The
// stand-in opens no EGL display: an EglBase gives a context object that callers pass around.
package org.webrtcncg;

public interface EglBase {
    /** Context handle shared between renderers, decoders and capturers. */
    interface Context {
    }

    /** RGB 888, OpenGL ES 2: EGL_RED_SIZE 8, EGL_GREEN_SIZE 8, EGL_BLUE_SIZE 8, EGL_RENDERABLE_TYPE ES2, EGL_NONE. */
    int[] b = {12324, 8, 12323, 8, 12322, 8, 12352, 4, 12344};

    /** The context to share with others. */
    Context c();

    void release();
}
