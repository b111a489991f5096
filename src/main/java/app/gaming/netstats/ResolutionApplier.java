package app.gaming.netstats;

import com.netease.android.cloudgame.gaming.core.RuntimeRequest;

/** Applies a measured or requested game size to the mobile runtime (and so starts the socket). */
public final class ResolutionApplier {
    private final MobileRunningContext context;
    private final RuntimeRequest request;

    public ResolutionApplier(MobileRunningContext context, RuntimeRequest request) {
        this.context = context;
        this.request = request;
    }

    public void accept(int width, int height) {
        context.applyResolution(request, width, height);
    }
}
