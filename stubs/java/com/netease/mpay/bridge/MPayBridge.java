// Stand-in for the pay SDK's bridge (com.netease.mpay.bridge), which is not served: it only keeps
// the registered cloud-game handler.
package com.netease.mpay.bridge;

public final class MPayBridge {
    private static final MPayBridge INSTANCE = new MPayBridge();
    private volatile MpayCloudGameHandler cloudGameHandler;

    private MPayBridge() {
    }

    public static MPayBridge getInstance() {
        return INSTANCE;
    }

    public void registerMpayCloudGameHandler(MpayCloudGameHandler handler) {
        this.cloudGameHandler = handler;
    }
}
