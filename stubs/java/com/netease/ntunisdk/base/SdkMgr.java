// Stand-in for the platform sign-in SDK (com.netease.ntunisdk.base), which is not served; holds only
// the members this app calls. It loads no channel module: the one instance is a local channel whose
// init finishes at once and whose login and logout report code 0 to the listener given to ntInit.
// Login signs in one local SDK user (a guest id kept for the process) with a fresh session, and
// leaves the sign-in data in the properties the app hands to the game API's login (UIN, SESSION,
// SAUTH_JSON); logout drops the session.
package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.UUID;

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
            String uin = getPropStr("UIN");
            if (uin == null || uin.isEmpty()) {
                uin = "guest" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000_000L);
                setPropStr("UIN", uin);
            }
            String session = UUID.randomUUID().toString();
            setPropStr("SESSION", session);
            setPropStr("SAUTH_JSON", "{\"sdkuid\":\"" + uin + "\",\"sessionid\":\"" + session
                    + "\",\"login_channel\":\"" + getChannel() + "\"}");
            loginDone(0);
        }

        @Override
        public void logout() {
            setPropStr("SESSION", null);
            setPropStr("SAUTH_JSON", null);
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
