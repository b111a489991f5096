// Stand-in for the WebRTC fork's capture texture helper (org.webrtcncg.SurfaceTextureHelper), which
// is not served. It owns the capture thread; no GL texture is made here.
package org.webrtcncg;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

public class SurfaceTextureHelper {
    private final HandlerThread thread;
    /** Handler of the capture thread. */
    public final Handler b;
    @Nullable
    final EglBase.Context sharedContext;
    private boolean disposed;

    private SurfaceTextureHelper(HandlerThread thread, @Nullable EglBase.Context sharedContext) {
        this.thread = thread;
        this.b = new Handler(thread.getLooper());
        this.sharedContext = sharedContext;
    }

    /** Starts a helper on a new thread with the given name. */
    public static SurfaceTextureHelper a(String threadName, @Nullable EglBase.Context sharedContext) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new SurfaceTextureHelper(thread, sharedContext);
    }

    /** Frees the helper; runs on its own thread. */
    public void b() {
        if (disposed) {
            return;
        }
        disposed = true;
        thread.quitSafely();
    }
}
