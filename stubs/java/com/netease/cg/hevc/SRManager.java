// Stand-in for the super-resolution library's manager (com.netease.cg.hevc.SRManager), which is not
// served. It keeps the surface provider it is given; no scaling is done.
package com.netease.cg.hevc;

import android.content.Context;
import android.view.Surface;

public class SRManager {
    /** Gives the manager the Surface to draw into. */
    public interface ISurfaceProvider {
        Surface getSurface();
    }

    /** Hears the provider's Surface change. */
    public interface OnSurfaceTextureAvailable {
        void onTextureChange(Surface surface);
    }

    private static final SRManager INSTANCE = new SRManager();

    private volatile boolean enabled;
    private volatile ISurfaceProvider provider;

    public static SRManager getInst() {
        return INSTANCE;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }

    public void prepare(Context context, ISurfaceProvider surfaceProvider) {
        provider = surfaceProvider;
        Util.logD("prepare, enabled:" + enabled);
    }

    public void destroy() {
        provider = null;
    }
}
