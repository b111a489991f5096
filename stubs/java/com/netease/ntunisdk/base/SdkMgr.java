// Stand-in for the platform sign-in SDK (com.netease.ntunisdk.base), which is not served; holds only
// the members this app calls. It loads no channel module: the one instance is a local channel whose
// init finishes at once and whose login and logout report code 0 to the listener given to ntInit.
package com.netease.ntunisdk.base;

import android.content.Context;

public final class SdkMgr {
    private static volatile SdkBase inst;

    private SdkMgr() {
    }

    public static synchronized void init(Context context) {
        if (inst == null) {
            inst = new LocalChannel(context == null ? null : context.getApplicationContext());
        }
    }

    public static GamerInterface getInst() {
        if (inst == null) {
            init(null);
        }
        return inst;
    }

    public static synchronized void destroyInst() {
        if (inst != null) {
            inst.exit();
            inst = null;
        }
    }

    private static final class LocalChannel extends SdkBase {
        LocalChannel(Context ctx) {
            super(ctx);
        }

        @Override
        public String getChannel() {
            String channel = getPropStr("APP_CHANNEL");
            return channel == null ? "" : channel;
        }

        @Override
        public String getSDKVersion() {
            return "0";
        }

        @Override
        public void init(OnFinishInitListener listener) {
            if (listener != null) {
                listener.finishInit(0);
            }
        }

        @Override
        public void login() {
            loginDone(0);
        }

        @Override
        public void logout() {
            logoutDone(0);
        }

        @Override
        public void checkOrder(OrderInfo info) {
        }

        @Override
        public void openManager() {
        }

        @Override
        public void upLoadUserInfo() {
        }
    }
}
